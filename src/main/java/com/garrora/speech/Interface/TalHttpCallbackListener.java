package com.garrora.speech.Interface;

/**
 * Result of an SDK http request: onFinish gets the "code" field of the server's answer, onError
 * any failure on the way.
 */
public interface TalHttpCallbackListener {

    void onFinish(int code);

    void onError(Exception e);
}
