/*
 * Stand-in for the account sign-in SDK (com.garrora.user.fusion), a sign-in service that is not
 * served. Only the members that DPUDCSDKHelper calls; it answers from what it is given.
 */
package com.garrora.user.fusion.entity;

public class TalAccErrorMsg {

    private final int code;
    private final String msg;
    private final boolean businessError;

    public TalAccErrorMsg(int code, String msg, boolean businessError) {
        this.code = code;
        this.msg = msg;
        this.businessError = businessError;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isBusinessError() {
        return businessError;
    }
}
