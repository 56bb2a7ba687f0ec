/*
 * Stand-in for the account sign-in SDK (com.garrora.user.fusion), a sign-in service that is not
 * served. Only the members that DPUDCSDKHelper calls; it answers from what it is given.
 */
package com.garrora.user.fusion.entity;

public class TalAccReq {

    public static class SendSmsCodeReq {
        public final String phone;
        public final String countryCode;
        public final String type;

        public SendSmsCodeReq(String phone, String countryCode, String type) {
            this.phone = phone;
            this.countryCode = countryCode;
            this.type = type;
        }
    }

    public static class LoginByCodeReq {
        public final String phone;
        public final String countryCode;
        public final String smsCode;

        public LoginByCodeReq(String phone, String countryCode, String smsCode) {
            this.phone = phone;
            this.countryCode = countryCode;
            this.smsCode = smsCode;
        }
    }
}
