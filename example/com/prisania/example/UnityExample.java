/*
 * Calls each plugin once from a single Robolectric test, as the game's scripts would, and prints
 * every result to standard output. A plain Activity built by Robolectric is put into
 * UnityPlayer.currentActivity before any plugin is called. Each section then calls one plugin and
 * prints its return value or what it started. Plugin messages to Unity are logged under
 * UnityPlayer.TAG, and printUnityMessages prints only the ones logged since its last call. Local
 * analytics and flow-data servers are started for the sections that send HTTP and stopped when
 * those sections end.
 */
package com.prisania.example;

import android.app.Activity;
import android.content.Intent;

import com.garrora.speech.Interface.TalHttpCallbackListener;
import com.garrora.speech.network.TalFlowClient;
import com.garrora.speech.speechrecognizer.TalConstants;
import com.garrora.speech.speechrecognizer.TalEnvConfig;
import com.prisania.dpalipay.DPAlipay;
import com.prisania.dpwechat.DPWeChatSDKHelper;
import com.prisania.dpyouzan.R;
import com.prisania.dpyouzan.YouzanSDKManager;
import com.prisania.dpyouzan.YouzanSDKWebView;
import com.prisania.sensorsdata.DPAnalyticsSensorsData;
import com.prisania.stubs.AnalyticsServer;
import com.prisania.stubs.FlowDataServer;
import com.prisania.udc.DPUDCSDKHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.unity3d.player.UnityPlayer;
import com.youzan.androidsdkx5.YouzanBrowser;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays Unity's part: builds the game's activity under Robolectric, starts the replacement
 * servers and calls each plugin the way Unity's C# scripts do, printing what comes back.
 * Run with: mvn -B -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    /**
     * Index of the first entry under UnityPlayer.TAG not yet printed. It only grows, so each
     * message is printed once across the whole run.
     */
    private int printed;

    /** Prints what the plugins sent to Unity since the last call. */
    private void printUnityMessages() {
        // ShadowLog keeps every entry since the test began, so the list is read again each time
        // and printing resumes from printed rather than from zero.
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(UnityPlayer.TAG);
        for (; printed < items.size(); printed++) {
            System.out.println("  UnitySendMessage " + items.get(printed).msg);
        }
    }

    @Test
    public void run() throws Exception {
        // Set before any plugin call. The Youzan section later reads the intents started from this
        // same activity through shadowOf.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

        System.out.println("== Alipay");
        System.out.println("  DPAlipay.IsAliPayAppInstalled() = " + DPAlipay.IsAliPayAppInstalled());

        System.out.println("== WeChat (no WeChat app on this device)");
        // Only the cancel callback is named among the login answers. printUnityMessages then shows
        // whatever the AuthLogin and CheckActionBackFromWeChatApp pair sent to Unity.
        DPWeChatSDKHelper.Initialize("{\"AppID\":\"wx0123\",\"UnityGameObjectName\":\"WeChatListener\",\"LogMethodName\":\"OnLog\","
                + "\"OnAuthLoginCancelledCallbackMethodName\":\"OnAuthLoginCancelled\"}");
        System.out.println("  DPWeChatSDKHelper.IsWeChatAppInstalled() = " + DPWeChatSDKHelper.IsWeChatAppInstalled());
        DPWeChatSDKHelper.AuthLogin();
        DPWeChatSDKHelper.CheckActionBackFromWeChatApp();
        printUnityMessages();

        System.out.println("== Youzan shop");
        YouzanSDKManager.Initialize("{\"ClientID\":\"client-1\",\"UnityGameObjectName\":\"ShopListener\",\"LogMethodName\":\"OnLog\","
                + "\"OnWebViewClosedCallbackMethodName\":\"OnWebViewClosed\",\"OnWebViewPurchaseButtonTappedCallbackMethodName\":\"OnBuy\"}");
        YouzanSDKManager.SetCookie("session", "abc123");
        YouzanSDKManager.OpenWebView("https://shop.example.com/goods/1");
        // OpenWebView returns nothing, so the Intent it started is taken from the activity's
        // shadow. Its url and cookie extras show what SetCookie and OpenWebView passed on.
        Intent page = org.robolectric.Shadows.shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
        System.out.println("  started " + page.getComponent().getShortClassName() + " url=" + page.getStringExtra("url")
                + " cookie=" + page.getStringExtra("cookieKey") + "=" + page.getStringExtra("cookieValue"));
        // The page activity is built from that same Intent, so it gets those extras.
        YouzanSDKWebView shop = Robolectric.buildActivity(YouzanSDKWebView.class, page).setup().get();
        System.out.println("  page loaded " + ((YouzanBrowser) shop.findViewById(R.id.youzan_webview)).getUrl());
        // Tapping close lets the printUnityMessages call that follows show what closing the page
        // sent to Unity.
        shop.findViewById(R.id.close_button).performClick();
        printUnityMessages();

        System.out.println("== Sensors analytics");
        AnalyticsServer analytics = new AnalyticsServer();
        // The database is opened and closed once so that it exists before Initialize runs.
        UnityPlayer.currentActivity.openOrCreateDatabase("sensorsdata", 0, null).close();
        DPAnalyticsSensorsData.Initialize("Game", "android", analytics.url(), "store-1", false);
        DPAnalyticsSensorsData.Track("ExampleStarted");
        SensorsDataAPI.sharedInstance().flush();
        // Drains the server's event queue. poll returns null after 5 seconds with nothing new,
        // which ends the loop, so this section always takes at least 5 seconds.
        for (JSONObject event; (event = analytics.events.poll(5, TimeUnit.SECONDS)) != null; ) {
            System.out.println("  analytics server received " + event.optString("type") + " " + event.optString("event")
                    + " " + event.getJSONObject("properties").optString("release_channel"));
        }
        analytics.stop();

        System.out.println("== Account sign-in");
        DPUDCSDKHelper.GetInstance().Initialize("{\"ListenerNameKey\":\"UdcListener\",\"OneClickLoginInitializedCallbackKey\":\"OnInitialized\","
                        + "\"GetValidationCodeSucceedCallbackKey\":\"OnCodeSent\",\"GetValidationCodeFailedCallbackKey\":\"OnCodeFailed\"}",
                "{\"ClientId\":\"client-1\"}");
        // The two requests differ only in the phone number, the second being empty.
        // printUnityMessages shows what each one sent to Unity.
        DPUDCSDKHelper.GetInstance().SendValidationCodeRequest("86", "13800138000");
        DPUDCSDKHelper.GetInstance().SendValidationCodeRequest("86", "");
        printUnityMessages();

        System.out.println("== Speech flow data");
        // Client and server get the same key and secret. With a different secret the server
        // answers BAD_SIGNATURE_CODE, as TalFlowClientTest checks.
        FlowDataServer flow = new FlowDataServer("key-1", "secret-1");
        TalEnvConfig.setFlowServerUrl(flow.url());
        TalConstants.setAppKey("key-1");
        TalConstants.setAppSecret("secret-1");
        TalConstants.setAuthKey("auth-1");
        // postFlowData answers through the listener asynchronously, so the latch holds the test
        // until onFinish or onError has run, for at most 10 seconds.
        CountDownLatch done = new CountDownLatch(1);
        TalFlowClient.postFlowData(TalFlowClient.buildEvalMap("你好", "{\"score\":90}", ""), new TalHttpCallbackListener() {
            @Override
            public void onFinish(int code) {
                System.out.println("  postFlowData onFinish(" + code + ")");
                done.countDown();
            }

            @Override
            public void onError(Exception e) {
                System.out.println("  postFlowData onError(" + e + ")");
                done.countDown();
            }
        });
        done.await(10, TimeUnit.SECONDS);
        // The received body is printed only after the callback. poll still waits up to 5 seconds
        // and prints null if nothing arrived.
        System.out.println("  flow server received " + flow.dataBodies.poll(5, TimeUnit.SECONDS));
        flow.stop();
    }
}
