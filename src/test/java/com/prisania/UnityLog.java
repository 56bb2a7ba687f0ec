/*
 * Reads back the messages sent to Unity from ShadowLog entries under UnityPlayer.TAG, oldest
 * first: all of them or only the newest.
 */
package com.prisania;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/** What the plugins sent to Unity, read from the Unity stand-in's log. */
public class UnityLog {

    public static List<String> messages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    public static String last() {
        List<String> messages = messages();
        // null when nothing has been sent yet.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }
}
