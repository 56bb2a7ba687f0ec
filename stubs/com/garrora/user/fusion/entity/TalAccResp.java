/*
 * Stand-in for the account sign-in SDK (com.garrora.user.fusion), a sign-in service that is not
 * served. Only the members that DPUDCSDKHelper calls; it answers from what it is given.
 */
package com.garrora.user.fusion.entity;

public class TalAccResp {

    public static class StringResp {
        public String data;
    }

    public static class Notice {
        public int code;
        public String msg;
    }

    public static class TokenResp {
        public String code;
        public Notice notice;
    }

    public static class CheckPhoneNumberLogin {
        private final String phoneNumber;
        private final String vendor;
        private final String protocolName;
        private final String protocolUrl;

        public CheckPhoneNumberLogin(String phoneNumber, String vendor, String protocolName, String protocolUrl) {
            this.phoneNumber = phoneNumber;
            this.vendor = vendor;
            this.protocolName = protocolName;
            this.protocolUrl = protocolUrl;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getVendor() {
            return vendor;
        }

        public String getProtocolName() {
            return protocolName;
        }

        public String getProtocolUrl() {
            return protocolUrl;
        }
    }
}
