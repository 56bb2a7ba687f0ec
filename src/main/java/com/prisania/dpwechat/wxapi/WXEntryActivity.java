/*
 * Receives WeChat's answers and show-message requests as intents, turns each into a Unity message
 * and closes at once. onCreate and onNewIntent both pass the intent to the WeChat API's
 * handleIntent, which calls onReq or onResp on this activity; finish follows either way. onResp
 * sets DPWeChatSDKConfig.HasResponse and then, by answer type, records CurrentResponseType and
 * sends the callback whose method name the config holds. The share answer reads CurrentRequestType
 * to tell a moments share from a friend share.
 */
package com.prisania.dpwechat.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.prisania.dpwechat.DPWeChatSDKConfig;
import com.prisania.dpwechat.DPWeChatSDKHelper;
import com.prisania.dpwechat.DPWeChatSDKUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

/**
 * WeChat starts this activity with its answer to a request, or to open the app. The answer is
 * recorded in DPWeChatSDKConfig and sent to Unity through the callback the config names.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        HandleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would keep returning the first intent this instance was
        // started with.
        setIntent(intent);
        HandleIntent(intent);
    }

    private void HandleIntent(Intent intent)
    {
        // The API is built with the configured AppID, and true asks the SDK to check the sender's
        // signature. handleIntent returns false when the intent holds no WeChat request or answer.
        boolean handled = WXAPIFactory.createWXAPI(this, DPWeChatSDKConfig.AppID(), true).handleIntent(intent, this);
        if (!handled)
        {
            Log.d("WXEntryActivity", "Intent is not an answer from WeChat!");
        }
        // Runs whether or not the intent was handled, so the activity never stays open. onReq or
        // onResp have already run inside handleIntent, which the tests rely on when they read
        // Unity's last message right after setup.
        finish();
    }

    @Override
    public void onReq(BaseReq req)
    {
        // Only show-message requests are used. Their messageExt becomes launch data, which
        // HasNewWeChatLaunchAppData reports once, as the helper test shows.
        if (req.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX)
        {
            ShowMessageFromWX.Req showMessageReq = (ShowMessageFromWX.Req) req;
            if (showMessageReq.message != null)
            {
                DPWeChatSDKHelper.SetWeChatOpenLaunchAppData(showMessageReq.message.messageExt);
            }
        }
    }

    @Override
    public void onResp(BaseResp resp)
    {
        // Set before the type switch, so even an unhandled answer type counts as a response. After
        // an answer, CheckActionBackFromWeChatApp sends no cancel, as
        // checkActionBackSendsCancelOnlyWithoutAnAnswer shows.
        DPWeChatSDKConfig.HasResponse = true;

        switch (resp.getType())
        {
            case ConstantsAPI.COMMAND_SENDAUTH:
                OnAuthLoginResp((SendAuth.Resp) resp);
                break;
            case ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE:
                OnSubscribeMessageResp((SubscribeMessage.Resp) resp);
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                OnShareResp(resp);
                break;
            case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM:
                DPWeChatSDKConfig.CurrentResponseType = DPWeChatSDKConfig.OpenWeChatMiniProgramResponseType;
                DPWeChatSDKUtils.SendMessageToUnity(DPWeChatSDKConfig.OnOpenWeChatMiniProgramCallbackMethodName(), ((WXLaunchMiniProgram.Resp) resp).extMsg);
                break;
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                OnPayResp(resp);
                break;
            default:
                Log.d("WXEntryActivity", "Unhandled WeChat response type: " + resp.getType());
                break;
        }
    }

    /**
     * Only three error codes produce a Unity message. Any other errCode leaves CurrentResponseType
     * unchanged and sends nothing.
     */
    private void OnAuthLoginResp(SendAuth.Resp resp)
    {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK)
        {
            DPWeChatSDKConfig.CurrentResponseType = DPWeChatSDKConfig.AuthLoginAcceptedResponseType;
            DPWeChatSDKUtils.SendMessageToUnity(DPWeChatSDKConfig.OnAuthLoginAcceptedCallbackMethodName(), resp.code);
        }
        else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL)
        {
            DPWeChatSDKConfig.CurrentResponseType = DPWeChatSDKConfig.AuthLoginCancelledResponseType;
            DPWeChatSDKUtils.SendMessageToUnity(DPWeChatSDKConfig.OnAuthLoginCancelledCallbackMethodName(), "");
        }
        else if (resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED)
        {
            DPWeChatSDKConfig.CurrentResponseType = DPWeChatSDKConfig.AuthLoginDeniedResponseType;
            // The denied case sends the numeric errCode, while the cancel case sends an empty
            // argument.
            DPWeChatSDKUtils.SendMessageToUnity(DPWeChatSDKConfig.OnAuthLoginDeniedCallbackMethodName(), resp.errCode);
        }
    }

    private void OnSubscribeMessageResp(SubscribeMessage.Resp resp)
    {
        // Any action other than "confirm" is treated as a cancel, and then CurrentResponseType is
        // not changed.
        if ("confirm".equals(resp.action))
        {
            DPWeChatSDKConfig.CurrentResponseType = DPWeChatSDKConfig.OneTimeSubscriptionMessageConfirmedResponseType;

            HashMap<String, Object> result = new HashMap<String, Object>();
            result.put("openId", resp.openId);
            result.put("templateID", resp.templateID);
            result.put("scene", resp.scene);
            result.put("reserved", resp.reserved);
            DPWeChatSDKUtils.SendMessageToUnity(DPWeChatSDKConfig.OnOneTimeSubscriptionMessageConfirmedCallbackMethodName(), DPWeChatSDKUtils.ConvertHashMapToJsonString(result));
        }
        else
        {
            DPWeChatSDKUtils.SendMessageToUnity(DPWeChatSDKConfig.OnOneTimeSubscriptionMessageCancelledCallbackMethodName(), "");
        }
    }

    private void OnShareResp(BaseResp resp)
    {
        // The scene starts as the friend chat and switches to the timeline only when the last
        // request was a moments share. It reaches Unity as an int: after ShareUrlToMoments the
        // helper test sees OnShared(1).
        int scene = SendMessageToWX.Req.WXSceneSession;
        DPWeChatSDKConfig.CurrentResponseType = DPWeChatSDKConfig.ShareToFriendResponseType;
        if (DPWeChatSDKConfig.CurrentRequestType == DPWeChatSDKConfig.ShareToMomentsRequestType)
        {
            scene = SendMessageToWX.Req.WXSceneTimeline;
            DPWeChatSDKConfig.CurrentResponseType = DPWeChatSDKConfig.ShareToMomentsResponseType;
        }

        // A failed or cancelled share still records its response type but sends nothing to Unity.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK)
        {
            DPWeChatSDKUtils.SendMessageToUnity(DPWeChatSDKConfig.OnShareSucceedCallbackMethodName(), scene);
        }
    }

    /**
     * Every pay answer records PayResponseType. The error code picks the callback, and a failure
     * sends the code itself: ERR_COMM arrives as OnPayFailed(-1).
     */
    private void OnPayResp(BaseResp resp)
    {
        DPWeChatSDKConfig.CurrentResponseType = DPWeChatSDKConfig.PayResponseType;

        if (resp.errCode == BaseResp.ErrCode.ERR_OK)
        {
            DPWeChatSDKUtils.SendMessageToUnity(DPWeChatSDKConfig.OnPaymentSucceedCallbackMethodName(), "");
        }
        else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL)
        {
            DPWeChatSDKUtils.SendMessageToUnity(DPWeChatSDKConfig.OnPaymentCancelledCallbackMethodName(), "");
        }
        else
        {
            DPWeChatSDKUtils.SendMessageToUnity(DPWeChatSDKConfig.OnPaymentFailedCallbackMethodName(), resp.errCode);
        }
    }
}
