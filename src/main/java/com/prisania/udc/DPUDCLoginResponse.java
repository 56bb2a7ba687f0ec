/*
 * JSON payload holding a TokenResp's code and notice, sent to Unity.
 */
package com.prisania.udc;

public class DPUDCLoginResponse {
    public String LoginCode;
    public int NoticeCode;
    public String NoticeMessage;
}
