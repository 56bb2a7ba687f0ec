package com.garrora.speech.speechrecognizer;

/**
 * Values the SDK's caller sets before the evaluator runs: the evaluation language (0 Chinese,
 * any other value English) and the keys of the app.
 */
public class TalConstants {

    private static int paramLanguageType = 0;
    private static String appKey;
    private static String appSecret;
    private static String authKey;

    public static int getParamLanguageType() {
        return paramLanguageType;
    }

    public static void setParamLanguageType(int languageType) {
        paramLanguageType = languageType;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static String getAppSecret() {
        return appSecret;
    }

    public static void setAppSecret(String secret) {
        appSecret = secret;
    }

    public static String getAuthKey() {
        return authKey;
    }

    public static void setAuthKey(String key) {
        authKey = key;
    }
}
