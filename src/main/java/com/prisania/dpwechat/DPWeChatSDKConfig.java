/*
 * Holds the plugin's settings and the shared request state for the WeChat bridge.
 * InitializeSDKConfig parses a flat JSON object into a string map, and each accessor returns one
 * key's value, or null when that key is absent. Calling an accessor before InitializeSDKConfig
 * throws NullPointerException, because the map is still unset. The public request and response
 * constants label which WeChat call is in flight. The three public static fields are mutable state
 * that DPWeChatSDKHelper writes when a request starts and reads when control returns from WeChat.
 */
package com.prisania.dpwechat;

import java.util.HashMap;

public class DPWeChatSDKConfig {

    //Config Keys
    private static final String AppIDKey = "AppID";
    /**
     * Key names must match the JSON property names exactly, including case, because lookups are
     * plain HashMap gets. For example, {"AppID":"x"} makes AppID() return "x", while a property
     * named "appid" leaves it null.
     */
    private static final String TemplateIDKey = "TemplateID";
    private static final String UnityGameObjectNameKey = "UnityGameObjectName";
    private static final String LogMethodNameKey = "LogMethodName";
    /**
     * The callback keys name methods on the Unity GameObject given by UnityGameObjectName.
     * DPWeChatSDKUtils passes both names to UnitySendMessage.
     */
    private static final String OnOneTimeSubscriptionMessageConfirmedCallbackMethodNameKey = "OnOneTimeSubscriptionMessageConfirmedCallbackMethodName";
    private static final String OnOneTimeSubscriptionMessageCancelledCallbackMethodNameKey = "OnOneTimeSubscriptionMessageCancelledCallbackMethodName";
    private static final String OnAuthLoginAcceptedCallbackMethodNameKey = "OnAuthLoginAcceptedCallbackMethodName";
    private static final String OnAuthLoginCancelledCallbackMethodNameKey = "OnAuthLoginCancelledCallbackMethodName";
    private static final String OnAuthLoginDeniedCallbackMethodNameKey = "OnAuthLoginDeniedCallbackMethodName";
    private static final String OnOpenAppFromWeChatCallbackMethodNameKey = "OnOpenAppFromWeChatCallbackMethodName";
    private static final String OnShareSucceedCallbackMethodNameKey = "OnShareSucceedCallbackMethodName";
    private static final String OnOpenWeChatMiniProgramCallbackMethodNameKey = "OnOpenWeChatMiniProgramCallbackMethodName";
    private static final String OnPaymentSucceedCallbackMethodNameKey = "OnPaymentSucceedCallbackMethodName";
    private static final String OnPaymentCancelledCallbackMethodNameKey = "OnPaymentCancelledCallbackMethodName";
    private static final String OnPaymentFailedCallbackMethodNameKey = "OnPaymentFailedCallbackMethodName";

    // Request and Response Types
    public static final String OneTimeSubscriptionMessageRequestType = "OneTimeSubscriptionMessageRequestType";
    /**
     * Request types are stored in CurrentRequestType when a call is sent.
     * CheckActionBackFromWeChatApp then compares CurrentResponseType against these response types
     * with ==, so a match needs the constant field itself to be assigned.
     */
    public static final String OneTimeSubscriptionMessageConfirmedResponseType = "OneTimeSubscriptionMessageConfirmedResponseType";
    public static final String AuthLoginRequestType = "AuthLoginRequestType";
    public static final String AuthLoginAcceptedResponseType = "AuthLoginAcceptedResponseType";
    public static final String AuthLoginCancelledResponseType = "AuthLoginCancelledResponseType";
    public static final String AuthLoginDeniedResponseType = "AuthLoginDeniedResponseType";
    public static final String ShareToFriendRequestType = "ShareToFriendRequestType";
    public static final String ShareToFriendResponseType = "ShareToFriendResponseType";
    public static final String ShareToMomentsRequestType = "ShareToMomentsRequestType";
    public static final String ShareToMomentsResponseType = "ShareToMomentsResponseType";
    public static final String OpenWeChatMiniProgramRequestType = "OpenWeChatMiniProgramRequestType";
    public static final String OpenWeChatMiniProgramResponseType = "OpenWeChatMiniProgramResponseType";
    public static final String PayRequestType = "PayRequestType";
    public static final String PayResponseType = "PayResponseType";

    // Public Variables
    public static boolean HasResponse = false;
    /**
     * CurrentRequestType and CurrentResponseType start empty and are reset to empty after each
     * return check, and an empty request type matches no branch. Each request method in
     * DPWeChatSDKHelper sets HasResponse back to false before sending.
     */
    public static String CurrentRequestType = "";
    public static String CurrentResponseType = "";

    // Private Variables
    private static HashMap<String, String> configDataHashMap;

    /**
     * Replaces the whole map on each call, so keys from an earlier config are dropped. If the JSON
     * cannot be parsed, the map is empty and every accessor returns null.
     */
    public static void InitializeSDKConfig(String sdkConfigJsonString)
    {
        configDataHashMap = DPWeChatSDKUtils.ConvertJsonStringToHashMap(sdkConfigJsonString);
    }

    /**
     * Accessors read the map live, so a later InitializeSDKConfig changes their results
     * immediately.
     */
    public static String AppID()
    {
        return configDataHashMap.get(AppIDKey);
    }

    public static String TemplateID()
    {
        return configDataHashMap.get(TemplateIDKey);
    }

    /**
     * This value is also passed to DPWeChatSDKUtils.Initialize. An empty value there leaves Unity
     * messaging disabled, and a missing key (null) makes that call throw NullPointerException.
     */
    public static String UnityGameObjectName()
    {
        return configDataHashMap.get(UnityGameObjectNameKey);
    }

    public static String LogMethodName()
    {
        return configDataHashMap.get(LogMethodNameKey);
    }

    public static String OnOneTimeSubscriptionMessageConfirmedCallbackMethodName()
    {
        return configDataHashMap.get(OnOneTimeSubscriptionMessageConfirmedCallbackMethodNameKey);
    }

    public static String OnOneTimeSubscriptionMessageCancelledCallbackMethodName()
    {
        return configDataHashMap.get(OnOneTimeSubscriptionMessageCancelledCallbackMethodNameKey);
    }

    public static String OnAuthLoginAcceptedCallbackMethodName()
    {
        return configDataHashMap.get(OnAuthLoginAcceptedCallbackMethodNameKey);
    }

    public static String OnAuthLoginCancelledCallbackMethodName()
    {
        return configDataHashMap.get(OnAuthLoginCancelledCallbackMethodNameKey);
    }

    public static String OnAuthLoginDeniedCallbackMethodName()
    {
        return configDataHashMap.get(OnAuthLoginDeniedCallbackMethodNameKey);
    }

    public static String OnOpenAppFromWeChatCallbackMethodName()
    {
        return configDataHashMap.get(OnOpenAppFromWeChatCallbackMethodNameKey);
    }

    public static String OnShareSucceedCallbackMethodName()
    {
        return configDataHashMap.get(OnShareSucceedCallbackMethodNameKey);
    }

    public static String OnOpenWeChatMiniProgramCallbackMethodName()
    {
        return configDataHashMap.get(OnOpenWeChatMiniProgramCallbackMethodNameKey);
    }

    public static String OnPaymentSucceedCallbackMethodName()
    {
        return configDataHashMap.get(OnPaymentSucceedCallbackMethodNameKey);
    }

    public static String OnPaymentCancelledCallbackMethodName()
    {
        return configDataHashMap.get(OnPaymentCancelledCallbackMethodNameKey);
    }

    public static String OnPaymentFailedCallbackMethodName()
    {
        return configDataHashMap.get(OnPaymentFailedCallbackMethodNameKey);
    }
}
