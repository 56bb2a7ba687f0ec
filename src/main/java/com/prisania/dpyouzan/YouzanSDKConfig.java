/*
 * Holds the plugin's settings as a string map parsed from a JSON object, with one static getter
 * for each known key. InitializeSDKConfig must run before any getter, because until then the map
 * is null and every getter throws NullPointerException.
 */
package com.prisania.dpyouzan;

import java.util.HashMap;

public class YouzanSDKConfig {

    private static HashMap<String, String> configDataHashMap;

    // Config Keys
    private static String ClientIDKey = "ClientID";
    private static String UnityGameObjectNameKey = "UnityGameObjectName";
    private static String LogMethodNameKey = "LogMethodName";
    private static String OnWebViewClosedCallbackMethodNameKey = "OnWebViewClosedCallbackMethodName";
    private static String OnWebViewPurchaseButtonTappedCallbackMethodNameKey = "OnWebViewPurchaseButtonTappedCallbackMethodName";

    public static void InitializeSDKConfig(String configDataJson)
    {
        // Each call replaces the whole map. Text that is not a JSON object leaves an empty map,
        // and every getter then returns null.
        configDataHashMap = YouzanSDKUtils.ConvertJsonStringToHashMap(configDataJson);
    }

    public static String ClientID() { return configDataHashMap.get(ClientIDKey); }

    public static String UnityGameObjectName() { return configDataHashMap.get(UnityGameObjectNameKey); }

    public static String LogMethodName() { return configDataHashMap.get(LogMethodNameKey); }

    public static String OnWebViewClosedCallbackMethodName() { return configDataHashMap.get(OnWebViewClosedCallbackMethodNameKey); }

    public static String OnWebViewPurchaseButtonTappedCallbackMethodName() { return configDataHashMap.get(OnWebViewPurchaseButtonTappedCallbackMethodNameKey); }
}
