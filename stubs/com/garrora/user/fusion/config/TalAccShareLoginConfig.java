/*
 * Stand-in for the account sign-in SDK (com.garrora.user.fusion), a sign-in service that is not
 * served. Only the members that DPUDCSDKHelper calls; it answers from what it is given.
 */
package com.garrora.user.fusion.config;

public class TalAccShareLoginConfig {

    public String userProtocolUrl;
    public String privacyProtocolUrl;
    public int btnLoginRadius;
    public int btnLoginColor;

    public TalAccShareLoginConfig setUserProtocolUrl(String userProtocolUrl) {
        this.userProtocolUrl = userProtocolUrl;
        return this;
    }

    public TalAccShareLoginConfig setPrivacyProtocolUrl(String privacyProtocolUrl) {
        this.privacyProtocolUrl = privacyProtocolUrl;
        return this;
    }

    public TalAccShareLoginConfig setBtnLoginRadius(int btnLoginRadius) {
        this.btnLoginRadius = btnLoginRadius;
        return this;
    }

    public TalAccShareLoginConfig setBtnLoginColor(int btnLoginColor) {
        this.btnLoginColor = btnLoginColor;
        return this;
    }
}
