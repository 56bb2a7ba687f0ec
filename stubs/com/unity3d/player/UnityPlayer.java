/*
 * Stand-in for the Unity engine's com.unity3d.player.UnityPlayer, the host that loads these
 * plugins (not served by any registry). It holds only what the plugins call: the game's activity
 * and UnitySendMessage, which logs each message under the tag "Unity" so a run shows it and a test
 * reads it.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static final String TAG = "Unity";

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message)
    {
        Log.i(TAG, gameObject + "." + methodName + "(" + message + ")");
    }
}
