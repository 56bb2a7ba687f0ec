package com.garrora.speech.asr;

import android.util.Log;

/**
 * The speech SDK's log.
 */
public class TalSpeechLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
