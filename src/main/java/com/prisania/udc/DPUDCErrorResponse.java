/*
 * JSON error payload built from a TalAccErrorMsg and sent to Unity.
 */
package com.prisania.udc;

public class DPUDCErrorResponse {
    public int ErrorCode;
    public String ErrorMessage;
    public boolean IsBusinessError;
}
