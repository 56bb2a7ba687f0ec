/*
 * Stand-in for the account sign-in SDK (com.garrora.user.fusion), a sign-in service that is not
 * served. Only the members that DPUDCSDKHelper calls; it answers from what it is given.
 */
package com.garrora.user.fusion.config;

public class TalAccSdkConfig {

    public boolean debug;
    public boolean log;

    public TalAccSdkConfig setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public TalAccSdkConfig setLog(boolean log) {
        this.log = log;
        return this;
    }
}
