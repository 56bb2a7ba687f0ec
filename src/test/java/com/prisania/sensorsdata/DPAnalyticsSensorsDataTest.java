/*
 * Runs DPAnalyticsSensorsData end to end against a local AnalyticsServer. received() flushes the
 * SDK and polls the server's event queue until an event with the wanted name or profile type
 * arrives, recording every event name it drains in seen so a later assert can show an event never
 * arrived. The steps depend on each other: Initialize comes first, the anonymous id is read before
 * any login so Logout can be checked against it, and DisableSDK is last because nothing should be
 * sent after it.
 */
package com.prisania.sensorsdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.prisania.stubs.AnalyticsServer;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.unity3d.player.UnityPlayer;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The SDK's singleton can start only once per JVM, so its jobs run in one sequence. */
@RunWith(RobolectricTestRunner.class)
public class DPAnalyticsSensorsDataTest {

    private AnalyticsServer server;
    /**
     * Names of every event drained by received(), including those it passed over on the way to its
     * target.
     */
    private final Set<String> seen = new HashSet<>();

    /** The next event with this name (or profile type) that reaches the server, after a flush. */
    private JSONObject received(String name, int seconds) throws Exception {
        SensorsDataAPI.sharedInstance().flush();
        // Wall-clock deadline; with the default 15 seconds the loop stops about 15000 ms after the
        // flush even while non-matching events keep arriving.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            JSONObject event = server.events.poll(500, TimeUnit.MILLISECONDS);
            if (event == null) {
                continue;
            }
            seen.add(event.optString("event"));
            // Tracked events carry their name in "event" and profile calls such as profile_set
            // carry it in "type", so one name matches either.
            if (name.equals(event.optString("event")) || name.equals(event.optString("type"))) {
                return event;
            }
        }
        return null;
    }

    private JSONObject received(String name) throws Exception {
        return received(name, 15);
    }

    @Test
    public void eventsReachTheServer() throws Exception {
        server = new AnalyticsServer();
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity.openOrCreateDatabase("sensorsdata", 0, null).close();
        DPAnalyticsSensorsData.Initialize("Game", "android", server.url(), "store-1", true);

        // received returns null on timeout, so a missing AppInstall fails here with a
        // NullPointerException rather than an assertion.
        JSONObject install = received("AppInstall").getJSONObject("properties");
        assertEquals("store-1", install.getString("SensorsDataReleaseChannel"));
        assertEquals("Game", install.getString("app_name"));

        DPAnalyticsSensorsData.TrackWithProperties("LevelUp", "{\"level\":3}");
        JSONObject levelUp = received("LevelUp").getJSONObject("properties");
        assertEquals(3, levelUp.getInt("level"));
        // The channel given to Initialize is also added to custom events as release_channel.
        assertEquals("store-1", levelUp.getString("release_channel"));
        DPAnalyticsSensorsData.TrackWithProperties("Broken", "{level");
        DPAnalyticsSensorsData.Track("Plain");
        received("Plain");
        // The malformed JSON must produce no event; Plain was tracked after it and has arrived, so
        // anything Broken sent would have been drained into seen.
        assertFalse(seen.contains("Broken"));

        DPAnalyticsSensorsData.StartTimeTrackingEvent("Lesson");
        Thread.sleep(300);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        DPAnalyticsSensorsData.StopTimeTrackingEventWithProperties("Lesson", "{\"unit\":\"u1\"}");
        JSONObject lesson = received("Lesson").getJSONObject("properties");
        // The 300 ms sleep alone is under the one second checked here; idling the main looper for
        // two more seconds lets the timer run long enough.
        assertTrue(lesson.getDouble("event_duration") >= 1);
        assertEquals("u1", lesson.getString("unit"));

        String anonymous = DPAnalyticsSensorsData.GetAnonymousId();
        DPAnalyticsSensorsData.LoginWithProperties("user-7", "{\"vip\":true}");
        assertEquals("user-7", DPAnalyticsSensorsData.GetDistinctId());
        DPAnalyticsSensorsData.Login("user-8");
        assertEquals("user-8", DPAnalyticsSensorsData.GetDistinctId());
        DPAnalyticsSensorsData.Logout();
        // Logout returns the distinct id to the anonymous id read before the logins.
        assertEquals(anonymous, DPAnalyticsSensorsData.GetDistinctId());

        DPAnalyticsSensorsData.SetProfile("{\"name\":\"Ann\"}");
        assertEquals("Ann", received("profile_set").getJSONObject("properties").getString("name"));
        DPAnalyticsSensorsData.SetProfileOnce("{\"first\":\"2026\"}");
        assertEquals("2026", received("profile_set_once").getJSONObject("properties").getString("first"));

        DPAnalyticsSensorsData.SetDynamicSuperProperties("{\"scene\":\"shop\"}");
        DPAnalyticsSensorsData.Track("Open");
        assertEquals("shop", received("Open").getJSONObject("properties").getString("scene"));

        DPAnalyticsSensorsData.DisableSDK();
        DPAnalyticsSensorsData.Track("AfterDisable");
        // A shorter 4-second wait, since after DisableSDK nothing should arrive and received must
        // time out and return null.
        assertNull(received("AfterDisable", 4));
        server.stop();
    }
}
