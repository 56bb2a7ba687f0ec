/*
 * Wraps the Sensors Analytics SDK in static methods that Unity calls. Initialize configures and
 * starts the SDK. It then registers the app name, platform and channel as properties added to
 * every event, and tracks an install event. Every other method forwards to the shared SDK instance
 * that Initialize starts. Methods that take JSON property text parse it first; if the text cannot
 * be parsed, the stack trace is printed and the SDK call is skipped.
 */
package com.prisania.sensorsdata;

import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsAnalyticsAutoTrackEventType;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataDynamicSuperProperties;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class DPAnalyticsSensorsData {

    public static void Initialize(String appName, String prodInfo, String sensorsDataServerUrl, String prodChannel, boolean isDebug)
    {
        // Events go to the given server URL. The JavaScript bridge is on, app start and app end
        // are tracked automatically, crashes are tracked, and SDK logging is on only when isDebug
        // is true.
        SAConfigOptions configOptions = new SAConfigOptions(sensorsDataServerUrl);
        // 打开自动打通功能
        configOptions.enableJavaScriptBridge(true);
        // auto-track event type flags
        configOptions.setAutoTrackEventType(SensorsAnalyticsAutoTrackEventType.APP_START | SensorsAnalyticsAutoTrackEventType.APP_END).enableLog(isDebug).enableTrackAppCrash();

        // 初始化 SDK
        SensorsDataAPI.startWithConfigOptions(UnityPlayer.currentActivity, configOptions);

        // 上传SDK配置数据
        SetExtraProperties(appName, prodInfo, prodChannel);
    }

    public static void DisableSDK()
    {
        // 关闭 SDK
        SensorsDataAPI.disableSDK();
    }


    /**
     * 数据采集
     */

    private static void SetExtraProperties(String appName, String prodInfo, String prodChannel)
    {
        try {
            // Any exception while building or registering these properties is printed, and the
            // install event below is then not tracked.
            JSONObject properties = new JSONObject();
            properties.put("app_name", appName);
            properties.put("platform", prodInfo);
            properties.put("release_channel", prodChannel);
            // These are registered as super properties, so "app_name", "platform" and
            // "release_channel" are attached to each later tracked event.
            SensorsDataAPI.sharedInstance().registerSuperProperties(properties);

            // 用户首次安装时触发此事件，设置一些只需一次的事件属性，例如渠道号等
            JSONObject installProperties = new JSONObject();
            installProperties.put("SensorsDataReleaseChannel", prodChannel);
            // The channel is sent again, under "SensorsDataReleaseChannel", with the "AppInstall"
            // event.
            SensorsDataAPI.sharedInstance().trackInstallation("AppInstall", installProperties);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void Track(String eventName)
    {
        SensorsDataAPI.sharedInstance().track(eventName);
    }

    public static void TrackWithProperties(String eventName, String propertiesJson)
    {
        try
        {
            // propertiesJson must be a JSON object, e.g. {"level":3}. Other text fails here and
            // the event is not tracked.
            JSONObject properties = new JSONObject(propertiesJson);
            SensorsDataAPI.sharedInstance().track(eventName, properties);

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public static void StartTimeTrackingEvent(String eventName)
    {
        // Starts a timer under eventName; StopTimeTrackingEvent with the same name ends it.
        SensorsDataAPI.sharedInstance().trackTimerStart(eventName);
    }

    public static void StopTimeTrackingEvent(String eventName)
    {
        SensorsDataAPI.sharedInstance().trackTimerEnd(eventName);
    }

    public static void StopTimeTrackingEventWithProperties(String eventName, String propertiesJson)
    {
        try
        {
            JSONObject properties = new JSONObject(propertiesJson);
            // Ends the timer started under the same name and adds these properties to that event.
            SensorsDataAPI.sharedInstance().trackTimerEnd(eventName, properties);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public static void Login(String loginId)
    {
        // 在用户注册或登录的时候设置
        SensorsDataAPI.sharedInstance().login(loginId);
    }

    public static void LoginWithProperties(String loginId, String propertiesJson)
    {
        // 在用户注册或登录的时候设置
        try
        {
            JSONObject properties = new JSONObject(propertiesJson);
            SensorsDataAPI.sharedInstance().login(loginId, properties);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public static void SetProfileOnce(String propertiesJson)
    {
        try {
            JSONObject properties = new JSONObject(propertiesJson);
            SensorsDataAPI.sharedInstance().profileSetOnce(properties);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public static void SetProfile(String propertiesJson)
    {
        try {
            JSONObject properties = new JSONObject(propertiesJson);
            SensorsDataAPI.sharedInstance().profileSet(properties);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    // propertiesJson为JSON键值对数据，每次track打点都会自动补充此属性
    public static void SetDynamicSuperProperties(String propertiesJson)
    {
        try
        {
            // Parsed only once. The same object is returned for every later event, so new values
            // need another call to this method.
            final JSONObject properties = new JSONObject(propertiesJson);
            SensorsDataAPI.sharedInstance().registerDynamicSuperProperties(new SensorsDataDynamicSuperProperties() {
                @Override
                public JSONObject getDynamicSuperProperties() {
                    try {
                        return properties;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return null;
                    }
                }
            });
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public static void Logout()
    {
        // Clears the login set by Login or LoginWithProperties.
        SensorsDataAPI.sharedInstance().logout();
    }

    public static String GetDistinctId()
    {
        return SensorsDataAPI.sharedInstance().getDistinctId();
    }

    public static String GetAnonymousId()
    {
        return SensorsDataAPI.sharedInstance().getAnonymousId();
    }
}
