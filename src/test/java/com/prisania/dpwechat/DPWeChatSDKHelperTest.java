/*
 * Runs DPWeChatSDKHelper's requests and WXEntryActivity's answer handling end to end under
 * Robolectric. WeChat's side is played by the package manager, a content provider and intents
 * built with the WeChat SDK. installWeChat registers a package that the SDK accepts as WeChat and
 * initializes the helper. sentToWeChat reads the next request started from the game activity, and
 * answer and fromWeChat deliver a reply by starting an entry activity. Unity assertions read the
 * newest message from UnityLog in the form object.method(argument).
 */
package com.prisania.dpwechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.prisania.UnityLog;
import com.prisania.dpwechat.wxapi.WXEntryActivity;
import com.prisania.dpwechat.wxapi.WXPayEntryActivity;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DPWeChatSDKHelperTest {

    /**
     * Only the callbacks listed here have a method name, and the assertions are built on them. For
     * example, OnAuthLoginAcceptedCallbackMethodName gives WeChat.OnAuthAccepted(auth-code-1).
     */
    private static final String CONFIG = "{\"AppID\":\"wx0123\",\"TemplateID\":\"tmpl\",\"UnityGameObjectName\":\"WeChat\","
            + "\"LogMethodName\":\"OnLog\",\"OnAuthLoginAcceptedCallbackMethodName\":\"OnAuthAccepted\","
            + "\"OnAuthLoginCancelledCallbackMethodName\":\"OnAuthCancelled\",\"OnShareSucceedCallbackMethodName\":\"OnShared\","
            + "\"OnOpenWeChatMiniProgramCallbackMethodName\":\"OnMiniProgram\",\"OnPaymentSucceedCallbackMethodName\":\"OnPaid\","
            + "\"OnPaymentFailedCallbackMethodName\":\"OnPayFailed\"}";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The request and response types are static, so they are cleared before every test.
        // checkActionBackSendsCancelOnlyWithoutAnAnswer asserts that they return to empty.
        DPWeChatSDKConfig.CurrentRequestType = "";
        DPWeChatSDKConfig.CurrentResponseType = "";
        // sentToWeChat and openWeChatAppStartsItsLauncher read the intents started from this
        // activity.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void installWeChat() throws Exception {
        // The signature the SDK itself expects, read through reflection, so the installed package
        // passes the check requested by createWXAPI with true.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[] {new Signature((String) signature.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000);
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        IntentFilter launch = new IntentFilter(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, launch);
        // Initialize runs after the package is registered. isWeChatAppInstalledFollowsTheDevice
        // shows that calling it a second time is accepted.
        DPWeChatSDKHelper.Initialize(CONFIG);
    }

    /** The request the bridge last sent to WeChat. */
    private Bundle sentToWeChat() {
        // getNextStartedActivity removes the intent it returns, so successive calls see successive
        // requests. When nothing was started it returns null and the test fails.
        Intent intent = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        return intent.getExtras();
    }

    /** WeChat starts the app's entry activity with an answer, as the real app does. */
    private void fromWeChat(Class<? extends Activity> entryClass, Bundle bundle) {
        // Only the package name is overridden, so the answer is sent as com.tencent.mm while
        // activities still start through the real application.
        Context weChat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entryClass.getName();
        // The appid in content matches CONFIG's AppID.
        args.content = "weixin://sendresp?appid=wx0123";
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(weChat, args));
        // send starts the entry activity through the application, so the intent is read from the
        // app's shadow. It is then used to build the activity, whose onCreate handles it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(entryClass, intent).setup();
    }

    private void answer(Class<? extends Activity> entryClass, BaseResp resp) {
        Bundle bundle = new Bundle();
        // toBundle writes the response's type and fields, which handleIntent reads back in the
        // entry activity.
        resp.toBundle(bundle);
        fromWeChat(entryClass, bundle);
    }

    private void authAnswer(int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        // On ERR_OK, OnAuthLoginResp sends this code to Unity.
        resp.code = "auth-code-1";
        answer(WXEntryActivity.class, resp);
    }

    @Test
    public void isWeChatAppInstalledFollowsTheDevice() throws Exception {
        DPWeChatSDKHelper.Initialize(CONFIG);
        // False after Initialize alone; true only once the signed package is registered.
        assertFalse(DPWeChatSDKHelper.IsWeChatAppInstalled());
        installWeChat();
        assertTrue(DPWeChatSDKHelper.IsWeChatAppInstalled());
    }

    @Test
    public void authLoginAnswersReachUnity() throws Exception {
        installWeChat();
        DPWeChatSDKHelper.AuthLogin();
        // _wxapi_command_type in the request's extras identifies the command that AuthLogin sent.
        assertEquals(ConstantsAPI.COMMAND_SENDAUTH, sentToWeChat().getInt("_wxapi_command_type"));
        authAnswer(BaseResp.ErrCode.ERR_OK);
        assertEquals("WeChat.OnAuthAccepted(auth-code-1)", UnityLog.last());
        // onResp sets this for any answer type.
        assertTrue(DPWeChatSDKConfig.HasResponse);

        DPWeChatSDKHelper.AuthLogin();
        // A second login in the same test, answered with cancel, gets the cancel callback with an
        // empty argument.
        authAnswer(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("WeChat.OnAuthCancelled()", UnityLog.last());
    }

    @Test
    public void checkActionBackSendsCancelOnlyWithoutAnAnswer() throws Exception {
        installWeChat();
        DPWeChatSDKHelper.AuthLogin();
        // No answer arrived, so checking back reports a cancel and clears CurrentRequestType.
        DPWeChatSDKHelper.CheckActionBackFromWeChatApp();
        assertEquals("WeChat.OnAuthCancelled()", UnityLog.last());
        assertEquals("", DPWeChatSDKConfig.CurrentRequestType);

        DPWeChatSDKHelper.AuthLogin();
        authAnswer(BaseResp.ErrCode.ERR_OK);
        // After a real answer, checking back adds no message and only resets CurrentResponseType
        // to empty.
        int sent = UnityLog.messages().size();
        DPWeChatSDKHelper.CheckActionBackFromWeChatApp();
        assertEquals(sent, UnityLog.messages().size());
        assertEquals("", DPWeChatSDKConfig.CurrentResponseType);
    }

    @Test
    public void sharesReachWeChatWithTheirScene() throws Exception {
        installWeChat();
        // A 200 by 200 single-color PNG, base64 encoded for ShareImageToFriend.
        Bitmap image = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xFF3366CC);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);

        DPWeChatSDKHelper.ShareImageToFriend(Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        Bundle friend = sentToWeChat();
        assertEquals(SendMessageToWX.Req.WXSceneSession, friend.getInt("_wxapi_sendmessagetowx_req_scene"));
        // The thumbnail bytes must be present in the request bundle.
        assertNotNull(friend.getByteArray("_wxobject_thumbdata"));

        // Serves the same PNG on a local port for the thumbnail URL. The server stops right after
        // the call, so the thumbnail must be fetched before ShareUrlToMoments returns.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/thumb.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        server.start();
        try {
            DPWeChatSDKHelper.ShareUrlToMoments("Title", "Text", "https://example.com/page",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/thumb.png");
        } finally {
            server.stop(0);
        }
        Bundle moments = sentToWeChat();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.getInt("_wxapi_sendmessagetowx_req_scene"));
        assertNotNull(moments.getByteArray("_wxobject_thumbdata"));

        // The response carries no scene. OnShareResp derives it from CurrentRequestType, which the
        // moments share left set, so Unity gets 1 (WXSceneTimeline).
        answer(WXEntryActivity.class, new SendMessageToWX.Resp());
        assertEquals("WeChat.OnShared(1)", UnityLog.last());
    }

    @Test
    public void miniProgramAndPayAnswersReachUnity() throws Exception {
        installWeChat();
        // The mini-program launch is checked through the query this provider records, not through
        // a started intent.
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
        DPWeChatSDKHelper.OpenWeChatMiniProgram("gh_shop", "pages/index");
        assertEquals("/launchWXMiniprogram", WeChatProvider.query.getPath());
        // The second selection argument carries the first argument given to OpenWeChatMiniProgram.
        assertEquals("gh_shop", WeChatProvider.args[1]);
        WXLaunchMiniProgram.Resp opened = new WXLaunchMiniProgram.Resp();
        opened.extMsg = "from-mini";
        answer(WXEntryActivity.class, opened);
        assertEquals("WeChat.OnMiniProgram(from-mini)", UnityLog.last());

        DPWeChatSDKHelper.Pay("partner", "prepay", "nonce", "sign", "1700000000", "Sign=WXPay");
        assertEquals(ConstantsAPI.COMMAND_PAY_BY_WX, sentToWeChat().getInt("_wxapi_command_type"));
        // The pay answer goes to WXPayEntryActivity, which handles it as WXEntryActivity does. A
        // new PayResp has errCode 0, which is ERR_OK.
        answer(WXPayEntryActivity.class, new PayResp());
        assertEquals("WeChat.OnPaid()", UnityLog.last());
        PayResp failed = new PayResp();
        failed.errCode = BaseResp.ErrCode.ERR_COMM;
        answer(WXPayEntryActivity.class, failed);
        // ERR_COMM is -1, and Unity gets it as a number.
        assertEquals("WeChat.OnPayFailed(-1)", UnityLog.last());
    }

    @Test
    public void openWeChatAppStartsItsLauncher() {
        // No installWeChat here: the launcher intent is started even though no WeChat package is
        // registered.
        DPWeChatSDKHelper.OpenWeChatApp();
        Intent intent = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.LauncherUI", intent.getComponent().getClassName());
    }

    @Test
    public void showMessageFromWeChatSetsLaunchDataOnce() throws Exception {
        installWeChat();
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage();
        req.message.messageExt = "room=42";
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        // A show-message request reaches the entry activity the same way answers do, and onReq
        // keeps its messageExt.
        fromWeChat(WXEntryActivity.class, bundle);

        assertTrue(DPWeChatSDKHelper.HasNewWeChatLaunchAppData());
        assertEquals("room=42", DPWeChatSDKHelper.GetWeChatLaunchAppData());
        // Reading the data clears the new-data flag, so the second check is false.
        assertFalse(DPWeChatSDKHelper.HasNewWeChatLaunchAppData());
    }

    /** WeChat's provider, which takes the requests that are not sent as intents. */
    public static class WeChatProvider extends ContentProvider {
        /**
         * Static so the test can read what the provider instance created by Robolectric received.
         */
        static Uri query;
        static String[] args;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            query = uri;
            args = selectionArgs;
            // The test checks only the recorded uri and arguments, so no cursor is returned.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
