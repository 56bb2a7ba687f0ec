/*
 * Parsed from JSON in Initialize: ListenerNameKey names the Unity GameObject, and each other key
 * names the method that UnitySendMessage calls on it for one success or failure outcome.
 */
package com.prisania.udc;

public class DPUDCListenerCallbackConfigData {
    public String ListenerNameKey;
    public String LoginWithValidationCodeSucceedCallbackKey;
    public String LoginWithValidationCodeFailedCallbackKey;
    public String GetValidationCodeSucceedCallbackKey;
    public String GetValidationCodeFailedCallbackKey;
    public String OneClickLoginInitializedCallbackKey;
    public String GetMaskPhoneInfoSucceedCallbackKey;
    public String GetMaskPhoneInfoFailedCallbackKey;
    public String ComAuthLogInSucceedCallbackKey;
    public String ComAuthLogInFailedCallbackKey;
}
