/*
 * JSON payload carrying the phone check's number, vendor and protocol fields.
 */
package com.prisania.udc;

class DPUDCMaskPhoneInfo {
    public String Number;
    public String OperatorId;
    public String PrivacyName;
    public String PrivacyUrl;
}
