package com.garrora.speech.speechrecognizer;

/**
 * Where the speech data platform is. The server's base URL is a setting given by the SDK's
 * caller; until it is set the URLs are not valid and requests fail through onError.
 */
public class TalEnvConfig {

    private static String flowServerUrl = "";

    public static void setFlowServerUrl(String serverUrl) {
        flowServerUrl = serverUrl;
    }

    public static String getFlowDataUrl() {
        return flowServerUrl + "/flow/data";
    }

    public static String getFlowFileUrl() {
        return flowServerUrl + "/flow/file";
    }
}
