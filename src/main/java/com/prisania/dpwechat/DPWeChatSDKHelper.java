/*
 * Bridges Unity calls to the WeChat OpenSDK. Initialize must run first: it loads the JSON config,
 * enables Unity messaging, and creates and registers the shared IWXAPI instance that every later
 * call uses. Each request method records its kind in DPWeChatSDKConfig.CurrentRequestType, clears
 * HasResponse and sends one request. CheckActionBackFromWeChatApp compares the recorded request
 * with CurrentResponseType, sends Unity a fallback callback when no matching response type was
 * recorded, then resets both fields. Launch data from WeChat sits in a one-slot buffer with a
 * new-data flag that Unity polls.
 */
package com.prisania.dpwechat;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

public class DPWeChatSDKHelper {

    /**
     * Null until Initialize, so any method that uses it before then throws NullPointerException.
     */
    private static IWXAPI _iWXAPI;

    private static String _weChatLaunchAppData = "";
    /**
     * Set by SetWeChatOpenLaunchAppData and cleared by GetWeChatLaunchAppData, so it marks data
     * that has not yet been read.
     */
    private static boolean _hasNewWeChatLaunchAppData = false;

    public static void Initialize(String sdkConfigString)
    {
        // The order matters: the config map must be loaded before its accessors feed the utils and
        // the API, or they throw.
        DPWeChatSDKConfig.InitializeSDKConfig(sdkConfigString);
        DPWeChatSDKUtils.Initialize(DPWeChatSDKConfig.UnityGameObjectName(), DPWeChatSDKConfig.LogMethodName());

        // The third argument asks the SDK to check the WeChat app's signature. registerApp then
        // registers the configured AppID with WeChat.
        _iWXAPI = WXAPIFactory.createWXAPI(UnityPlayer.currentActivity, DPWeChatSDKConfig.AppID(), true);
        _iWXAPI.registerApp(DPWeChatSDKConfig.AppID());
    }

    public static void OneTimeSubscriptionMessage()
    {
        DPWeChatSDKConfig.CurrentRequestType = DPWeChatSDKConfig.OneTimeSubscriptionMessageRequestType;
        DPWeChatSDKConfig.HasResponse = false;

        // Minimum WeChat API level that supports subscription messages
        if (_iWXAPI.getWXAppSupportAPI() >= Build.SUBSCRIBE_MESSAGE_SUPPORTED_SDK_INT) {
            final SubscribeMessage.Req req = new SubscribeMessage.Req();

            // scene is a random value from 0 to 254, and reserved is a random 100-character mix of
            // letters and digits, both from DPWeChatSDKUtils.
            req.scene = DPWeChatSDKUtils.GetRandomInteger(255);
            req.templateID = DPWeChatSDKConfig.TemplateID();
            req.reserved = DPWeChatSDKUtils.GetRandomIntegerAndLetter(100);

            _iWXAPI.sendReq(req);
        } else {
            // On an older WeChat nothing is sent and the return check runs at once. With no
            // confirmed response recorded, it sends the OnOpenAppFromWeChat callback and clears
            // the request type.
            CheckActionBackFromWeChatApp();
        }
    }

    public static void AuthLogin()
    {
        DPWeChatSDKConfig.CurrentRequestType = DPWeChatSDKConfig.AuthLoginRequestType;
        DPWeChatSDKConfig.HasResponse = false;

        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // state is the package name followed by a number from 0 to 254; for example,
        // "com.example.game" and 37 give "com.example.game37".
        req.state = UnityPlayer.currentActivity.getPackageName() + DPWeChatSDKUtils.GetRandomInteger(255);

        _iWXAPI.sendReq(req);
    }

    /**
     * Each branch fires its fallback callback only when CurrentResponseType does not hold the
     * response constant that matches the recorded request. For login, any of the three login
     * outcomes suppresses the cancel callback. For sharing, the fallback reports success along
     * with the scene number, and for pay it reports cancellation. A mini-program request matches
     * no branch and is only reset.
     */
    public static void CheckActionBackFromWeChatApp()
    {
        if(DPWeChatSDKConfig.CurrentRequestType == DPWeChatSDKConfig.AuthLoginRequestType)
        {
            if((DPWeChatSDKConfig.CurrentResponseType != DPWeChatSDKConfig.AuthLoginAcceptedResponseType) && (DPWeChatSDKConfig.CurrentResponseType  != DPWeChatSDKConfig.AuthLoginCancelledResponseType) && (DPWeChatSDKConfig.CurrentResponseType  != DPWeChatSDKConfig.AuthLoginDeniedResponseType))
            {
                DPWeChatSDKUtils.SendMessageToUnity(DPWeChatSDKConfig.OnAuthLoginCancelledCallbackMethodName(), "");
            }
        }
        else if (DPWeChatSDKConfig.CurrentRequestType == DPWeChatSDKConfig.OneTimeSubscriptionMessageRequestType)
        {
            if(DPWeChatSDKConfig.CurrentResponseType != DPWeChatSDKConfig.OneTimeSubscriptionMessageConfirmedResponseType)
            {
                DPWeChatSDKUtils.SendMessageToUnity(DPWeChatSDKConfig.OnOpenAppFromWeChatCallbackMethodName(), "");
            }
        }
        else if (DPWeChatSDKConfig.CurrentRequestType == DPWeChatSDKConfig.ShareToFriendRequestType)
        {
            if(DPWeChatSDKConfig.CurrentResponseType != DPWeChatSDKConfig.ShareToFriendResponseType)
            {
                // WXSceneSession is an int, so the int overload sends it to Unity as decimal text.
                DPWeChatSDKUtils.SendMessageToUnity(DPWeChatSDKConfig.OnShareSucceedCallbackMethodName(), SendMessageToWX.Req.WXSceneSession);
            }
        }
        else if (DPWeChatSDKConfig.CurrentRequestType == DPWeChatSDKConfig.ShareToMomentsRequestType)
        {
            if(DPWeChatSDKConfig.CurrentResponseType != DPWeChatSDKConfig.ShareToMomentsResponseType)
            {
                DPWeChatSDKUtils.SendMessageToUnity(DPWeChatSDKConfig.OnShareSucceedCallbackMethodName(), SendMessageToWX.Req.WXSceneTimeline);
            }
        }
        else if (DPWeChatSDKConfig.CurrentRequestType == DPWeChatSDKConfig.PayRequestType)
        {
            if(DPWeChatSDKConfig.CurrentResponseType != DPWeChatSDKConfig.PayResponseType)
            {
                DPWeChatSDKUtils.SendMessageToUnity(DPWeChatSDKConfig.OnPaymentCancelledCallbackMethodName(), "");
            }
        }

        // Both fields are reset after every check, so a second call with no new request sends
        // nothing.
        DPWeChatSDKConfig.CurrentRequestType = "";
        DPWeChatSDKConfig.CurrentResponseType = "";
    }

    public static void ShareImageToFriend(String base64ImageString)
    {
        DPWeChatSDKConfig.CurrentRequestType = DPWeChatSDKConfig.ShareToFriendRequestType;
        // ShareImage clears HasResponse itself, so these image-share wrappers only set the request
        // type.
        ShareImage(base64ImageString, SendMessageToWX.Req.WXSceneSession);
    }

    public static void ShareImageToMoments(String base64ImageString)
    {
        DPWeChatSDKConfig.CurrentRequestType = DPWeChatSDKConfig.ShareToMomentsRequestType;
        ShareImage(base64ImageString, SendMessageToWX.Req.WXSceneTimeline);
    }

    public static void ShareImageUrlToFriend(String imageUrl)
    {
        DPWeChatSDKConfig.CurrentRequestType = DPWeChatSDKConfig.ShareToFriendRequestType;
        ShareImageUrl(imageUrl, SendMessageToWX.Req.WXSceneSession);
    }

    public static void ShareImageUrlToMoments(String imageUrl)
    {
        DPWeChatSDKConfig.CurrentRequestType = DPWeChatSDKConfig.ShareToMomentsRequestType;
        ShareImageUrl(imageUrl, SendMessageToWX.Req.WXSceneTimeline);
    }

    public static void ShareUrlToFriend(String title, String description, String webPageUrl, String thumbImageUrl)
    {
        DPWeChatSDKConfig.CurrentRequestType = DPWeChatSDKConfig.ShareToFriendRequestType;
        DPWeChatSDKConfig.HasResponse = false;
        ShareUrl(title, description, webPageUrl, thumbImageUrl, SendMessageToWX.Req.WXSceneSession);
    }

    public static void ShareUrlToMoments(String title, String description, String webPageUrl, String thumbImageUrl)
    {
        DPWeChatSDKConfig.CurrentRequestType = DPWeChatSDKConfig.ShareToMomentsRequestType;
        DPWeChatSDKConfig.HasResponse = false;
        ShareUrl(title, description, webPageUrl, thumbImageUrl, SendMessageToWX.Req.WXSceneTimeline);
    }

    public static void OpenWeChatMiniProgram(String userName, String path)
    {
        // OpenWeChatMiniProgramRequestType has no branch in CheckActionBackFromWeChatApp, so no
        // fallback callback is sent for it.
        DPWeChatSDKConfig.CurrentRequestType = DPWeChatSDKConfig.OpenWeChatMiniProgramRequestType;
        DPWeChatSDKConfig.HasResponse = false;

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        req.path = path;
        // Always launches the released build of the mini program named by userName, opening path
        // inside it.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;

        _iWXAPI.sendReq(req);
    }

    private static void ShareImage(String base64ImageString, int scene)
    {
        DPWeChatSDKConfig.HasResponse = false;
        // Base64.decode throws IllegalArgumentException on malformed input, and that exception
        // propagates to the caller.
        byte[] imageByteArray = DPWeChatSDKUtils.GetDecodedByteArray(base64ImageString);
        ShareImageBySceneWithByteArray(imageByteArray, scene);
    }

    private static void ShareImageUrl(String imageUrl, int scene)
    {
        DPWeChatSDKConfig.HasResponse = false;
        // The download runs synchronously. A failed or undecodable download yields null, and the
        // share is then skipped with only a debug log, so no request is sent and no callback
        // follows.
        Bitmap bitmap = DPWeChatSDKUtils.GetBitmapByImageUrl(imageUrl);
        if(bitmap != null)
        {
            ShareImageBySceneWithBitmap(bitmap, scene);
        }
        else
        {
            Log.d("DPWeChatSDKHelper", "Share image url bitmap is null!");
        }
    }

    private static void ShareImageBySceneWithByteArray(byte[] imageByteArray, int scene)
    {
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
        ShareImageBySceneWithBitmap(bitmap, scene);
    }

    private static void ShareImageBySceneWithBitmap(Bitmap bitmap, int scene)
    {
        WXImageObject imgObj = new WXImageObject(bitmap);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // The source bitmap is recycled only after the 150x150 thumbnail has been scaled from it.
        // ConvertBitmapToByteArray then encodes the thumbnail to PNG bytes and recycles it as
        // well.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        bitmap.recycle();
        msg.thumbData = DPWeChatSDKUtils.ConvertBitmapToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is the current time in milliseconds, written as decimal text.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;

        _iWXAPI.sendReq(req);
    }

    private static void ShareUrl(String title, String description, String webPageUrl, String thumbImageUrl, int scene)
    {
        Log.d("DPWeChatSDKHelper", "Share url title: " + title + " description: " + description + " webPageUrl: " + webPageUrl + " thumbImageUrl: " + thumbImageUrl);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webPageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);

        msg.title = title;
        msg.description = description;

        // A missing or failed thumbnail does not stop the share; the message is simply sent
        // without thumbData. Thumbnails here are 100x100, smaller than the 150x150 used for image
        // shares.
        Bitmap bitmap = DPWeChatSDKUtils.GetBitmapByImageUrl(thumbImageUrl);
        if(bitmap != null)
        {
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
            bitmap.recycle();
            msg.thumbData = DPWeChatSDKUtils.ConvertBitmapToByteArray(thumbBmp, true);
        }
        else
        {
            Log.d("DPWeChatSDKHelper", "Share url thumb image bitmap is null!");
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;

        _iWXAPI.sendReq(req);
    }

    public static boolean IsWeChatAppInstalled()
    {
        // Requires Initialize to have run first.
        return _iWXAPI.isWXAppInstalled();
    }

    public static void OpenWeChatApp()
    {
        Intent intent = new Intent();
        // Starts WeChat's launcher activity through an explicit component, and
        // FLAG_ACTIVITY_NEW_TASK puts it in its own task. If that activity is absent,
        // startActivityForResult throws ActivityNotFoundException.
        ComponentName cmp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(cmp);
        UnityPlayer.currentActivity.startActivityForResult(intent, 0);
    }

    public static void SetWeChatOpenLaunchAppData(String launchAppData)
    {
        // Null or empty data is ignored, which keeps any earlier unread value and its flag.
        if(launchAppData != null && !launchAppData.isEmpty())
        {
            _weChatLaunchAppData = launchAppData;
            _hasNewWeChatLaunchAppData = true;
        }
    }

    public static String GetWeChatLaunchAppData()
    {
        // Reading clears the flag but keeps the value. For example, Set("a") makes HasNew true;
        // Get then returns "a" and HasNew turns false, and a second Get still returns "a".
        _hasNewWeChatLaunchAppData = false;
        return  _weChatLaunchAppData;
    }

    public static boolean HasNewWeChatLaunchAppData()
    {
        return _hasNewWeChatLaunchAppData;
    }

    public static void Pay(String partnerId, String prepayId, String nonceStr, String sign, String timeStamp, String packageValue)
    {
        DPWeChatSDKConfig.CurrentRequestType = DPWeChatSDKConfig.PayRequestType;
        DPWeChatSDKConfig.HasResponse = false;

        PayReq payReq = new PayReq();
        // appId comes from the config, and every other field is passed through unchanged as given.
        payReq.appId = DPWeChatSDKConfig.AppID();
        payReq.partnerId = partnerId;
        payReq.prepayId = prepayId;
        payReq.nonceStr = nonceStr;
        payReq.sign = sign;
        payReq.timeStamp = timeStamp;
        payReq.packageValue = packageValue;

        _iWXAPI.sendReq(payReq);
    }
}
