/*
 * Parsed from Unity JSON; supplies client id, protocol URLs and debug flags.
 */
package com.prisania.udc;

public class DPUDCInitializeConfigData {
    public String ClientId;
    public String TermsOfService;
    public String PrivacyPolicy;
    public boolean EnableTestMode;
}
