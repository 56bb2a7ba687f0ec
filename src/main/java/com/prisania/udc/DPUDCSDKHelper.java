/*
 * Connects a Unity game to the TalAcc account SDK on Android: Unity calls the public methods on
 * the singleton, and each SDK callback becomes a UnitySendMessage to one configured GameObject.
 * Initialize must run before any other method, because it parses both JSON configs and fetches the
 * session API that later methods read. Successful outcomes send either an empty string or a Gson
 * JSON payload (DPUDCLoginResponse or DPUDCMaskPhoneInfo). Failures send DPUDCErrorResponse JSON,
 * each to the method named by its key in the listener config.
 */
package com.prisania.udc;

import android.graphics.Color;

import com.google.gson.Gson;
import com.garrora.user.fusion.config.TalAccSdkConfig;
import com.garrora.user.fusion.config.TalAccShareLoginConfig;
import com.garrora.user.fusion.entity.TalAccErrorMsg;
import com.garrora.user.fusion.entity.TalAccReq;
import com.garrora.user.fusion.entity.TalAccResp;
import com.garrora.user.fusion.http.TalAccApiCallBack;
import com.garrora.user.fusion.listener.TalAccQuickLoginInitListener;
import com.garrora.user.fusion.listener.TalAccQuickLoginListener;
import com.garrora.user.fusion.manager.ITalAccSessionApi;
import com.garrora.user.fusion.manager.TalAccApiFactory;
import com.garrora.user.fusion.manager.TalAccSdk;
import com.garrora.user.fusion.util.TalDeviceUtils;
import com.unity3d.player.UnityPlayer;

public class DPUDCSDKHelper {
    /**
     * Single shared instance, created on the first GetInstance call.
     */
    private static DPUDCSDKHelper _instance = null;
    /**
     * Fetched in Initialize; used by the login-status, token and logout methods.
     */
    private ITalAccSessionApi _talAccSessionApi;
    /**
     * Parsed in Initialize; holds the Unity listener object name and every callback method name.
     */
    private DPUDCListenerCallbackConfigData _listenerCallbackConfigData;
    /**
     * Parsed in Initialize; read by GetTalSdkConfig and by the share-login request.
     */
    private DPUDCInitializeConfigData _initializeConfigData;

    /**
     * Private, so the only instance is the one GetInstance creates.
     */
    private DPUDCSDKHelper() {
    }

    public static DPUDCSDKHelper GetInstance() {
        if (DPUDCSDKHelper._instance == null)
            DPUDCSDKHelper._instance = new DPUDCSDKHelper();
        return DPUDCSDKHelper._instance;
    }

    /**
     * Both arguments are JSON strings that Gson maps onto the two config classes by field name;
     * fields missing from the JSON keep their defaults (null, or false for EnableTestMode).
     */
    public void Initialize(String listenerCallbackConfigJson, String initializeConfigJson) {
        Gson gson = new Gson();
        _listenerCallbackConfigData = gson.fromJson(listenerCallbackConfigJson, DPUDCListenerCallbackConfigData.class);
        _initializeConfigData = gson.fromJson(initializeConfigJson, DPUDCInitializeConfigData.class);

        _talAccSessionApi = TalAccApiFactory.getTalAccSession();
        // Registered before init is called, so it is in place whenever init reports success; it
        // notifies Unity with an empty payload.
        TalAccSdk.getInstance().setTalAccQuickLoginInitListener(new TalAccQuickLoginInitListener() {
            @Override
            public void onInitSuccess() {
                SendMessageToUnityUDCListener(_listenerCallbackConfigData.OneClickLoginInitializedCallbackKey);
            }
        });
        // Passes the application of Unity's current activity, not the activity itself, plus the
        // debug/log settings built from EnableTestMode.
        TalAccSdk.getInstance().init(_initializeConfigData.ClientId, UnityPlayer.currentActivity.getApplication(), this.GetTalSdkConfig());
    }

    public void SendValidationCodeRequest(String countryCode, String phoneNumber) {
        // Phone number comes before country code here, the reverse of this method's parameter
        // order.
        TalAccReq.SendSmsCodeReq req = new TalAccReq.SendSmsCodeReq(phoneNumber, countryCode, "0");
        TalAccApiFactory.getTalAccRequestApi().sendSmsCode(UnityPlayer.currentActivity, req, new TalAccApiCallBack<TalAccResp.StringResp>() {
            @Override
            public void onSuccess(TalAccResp.StringResp result) {
                SendMessageToUnityUDCListener(_listenerCallbackConfigData.GetValidationCodeSucceedCallbackKey);
            }

            @Override
            public void onError(TalAccErrorMsg errorMsg) {
                // Base-class handling runs first here, unlike the other error callbacks, and then
                // the error JSON goes to Unity.
                super.onError(errorMsg);
                SendErrorCallBack(_listenerCallbackConfigData.GetValidationCodeFailedCallbackKey, errorMsg);
            }
        });
    }

    /**
     * On success Unity receives a DPUDCLoginResponse JSON; on failure it receives the error JSON
     * under the failed key.
     */
    public void SendValidationCodeLoginRequest(String countryCode, String phoneNumber, String validationCode) {
        int btnLoginColor = Color.parseColor("#f13232");
        // 24 dp is converted to pixels for the current activity's screen density, so the button
        // rounding scales with the device.
        int btnLoginRadius = TalDeviceUtils.Dp2Px(UnityPlayer.currentActivity, 24f);

        // As in the SMS request, the phone number precedes the country code.
        TalAccReq.LoginByCodeReq req = new TalAccReq.LoginByCodeReq(phoneNumber, countryCode, validationCode);
        TalAccApiFactory.getTalAccRequestApi().loginByCode(UnityPlayer.currentActivity,
                req,
                btnLoginColor,
                btnLoginRadius,
                new TalAccApiCallBack<TalAccResp.TokenResp>() {
                    @Override
                    public void onError(TalAccErrorMsg errorMsg) {
                        SendErrorCallBack(_listenerCallbackConfigData.LoginWithValidationCodeFailedCallbackKey,
                                errorMsg);
                    }

                    @Override
                    public void onSuccess(TalAccResp.TokenResp tokenResp) {
                        Gson gson = new Gson();
                        DPUDCLoginResponse response = new DPUDCLoginResponse();
                        response.LoginCode = tokenResp.code;
                        response.NoticeCode = tokenResp.notice.code;
                        response.NoticeMessage = tokenResp.notice.msg;
                        String json = gson.toJson(response);
                        SendMessageToUnityUDCListener(_listenerCallbackConfigData.LoginWithValidationCodeSucceedCallbackKey, json);
                    }
                });
    }

    /**
     * Only a status of exactly 1 counts as logged in; every other value gives false.
     */
    public boolean IsUserLoggedIn() {
        return this._talAccSessionApi.getLoginStatus() == 1;
    }

    public String GetToken() {
        return this._talAccSessionApi.getToken();
    }

    /**
     * Returns whatever boolean the session API reports for storing the given token.
     */
    public boolean SetToken(String token) {
        return this._talAccSessionApi.setModifiedToken(token);
    }

    public void LogOut() {
        this._talAccSessionApi.logout(0);
    }

    /**
     * Asks the SDK whether phone-number login is possible on this device; on success Unity gets
     * the number, vendor and protocol details as DPUDCMaskPhoneInfo JSON.
     */
    public void SendGetMaskPhoneInfoRequest() {
        TalAccApiFactory.getTalAccQuickLoginApi().checkPhoneNumberLoginAvailable(UnityPlayer.currentActivity, new TalAccApiCallBack<TalAccResp.CheckPhoneNumberLogin>() {
            @Override
            public void onSuccess(TalAccResp.CheckPhoneNumberLogin checkPhoneNumberLogin) {
                Gson gson = new Gson();
                DPUDCMaskPhoneInfo maskPhoneInfo = new DPUDCMaskPhoneInfo();
                maskPhoneInfo.Number = checkPhoneNumberLogin.getPhoneNumber();
                // The SDK's vendor value is exposed to Unity as OperatorId, and the protocol name
                // and URL as PrivacyName and PrivacyUrl.
                maskPhoneInfo.OperatorId = checkPhoneNumberLogin.getVendor();
                maskPhoneInfo.PrivacyName = checkPhoneNumberLogin.getProtocolName();
                maskPhoneInfo.PrivacyUrl = checkPhoneNumberLogin.getProtocolUrl();
                String json = gson.toJson(maskPhoneInfo);
                SendMessageToUnityUDCListener(_listenerCallbackConfigData.GetMaskPhoneInfoSucceedCallbackKey, json);
            }

            @Override
            public void onError(TalAccErrorMsg errorMsg) {
                SendErrorCallBack(_listenerCallbackConfigData.GetMaskPhoneInfoFailedCallbackKey, errorMsg);
            }
        });
    }

    /**
     * The protocol URLs come from the init config, so Initialize must have supplied TermsOfService
     * and PrivacyPolicy; the button uses the same red as code login but a 23 dp radius instead of
     * 24.
     */
    public void SendComAuthLogInRequest() {
        TalAccShareLoginConfig talAccShareLoginConfig = new TalAccShareLoginConfig()
                .setUserProtocolUrl(_initializeConfigData.TermsOfService)
                .setPrivacyProtocolUrl(_initializeConfigData.PrivacyPolicy)
                .setBtnLoginRadius(TalDeviceUtils.Dp2Px(UnityPlayer.currentActivity,23f))
                .setBtnLoginColor(Color.parseColor("#f13232"));

        TalAccApiFactory.getTalAccQuickLoginApi().phoneNumberLogin(UnityPlayer.currentActivity, talAccShareLoginConfig, new TalAccQuickLoginListener() {
            @Override
            public void onLoginSuccess(TalAccResp.TokenResp tokenResp) {
                Gson gson = new Gson();
                DPUDCLoginResponse response = new DPUDCLoginResponse();
                response.LoginCode = tokenResp.code;
                response.NoticeCode = tokenResp.notice.code;
                response.NoticeMessage = tokenResp.notice.msg;
                String json = gson.toJson(response);
                SendMessageToUnityUDCListener(_listenerCallbackConfigData.ComAuthLogInSucceedCallbackKey, json);
            }

            @Override
            public void onLoginFail(TalAccErrorMsg errorMsg) {
                SendErrorCallBack(_listenerCallbackConfigData.ComAuthLogInFailedCallbackKey, errorMsg);
            }
        });
    }

    /**
     * Wraps every SDK failure in the same JSON shape, so Unity parses all failed callbacks alike.
     */
    private void SendErrorCallBack(String callbackKey, TalAccErrorMsg errorMsg) {
        String errorJson = this.CreateDPUDCErrorResponseJson(errorMsg);
        SendMessageToUnityUDCListener(callbackKey, errorJson);
    }

    private void SendMessageToUnityUDCListener(String callbackKey) {
        // Sends an empty string, because UnitySendMessage always passes a string argument even
        // when there is no data.
        UnityPlayer.UnitySendMessage(_listenerCallbackConfigData.ListenerNameKey, callbackKey, "");
    }

    private void SendMessageToUnityUDCListener(String callbackKey, String jsonData) {
        UnityPlayer.UnitySendMessage(_listenerCallbackConfigData.ListenerNameKey, callbackKey, jsonData);
    }

    /**
     * Copies code, message and business-error flag one to one; for example, code 1001 with message
     * "x" becomes {"ErrorCode":1001,"ErrorMessage":"x","IsBusinessError":...}.
     */
    private String CreateDPUDCErrorResponseJson(TalAccErrorMsg errorMsg) {
        Gson gson = new Gson();
        DPUDCErrorResponse response = new DPUDCErrorResponse();
        response.ErrorCode = errorMsg.getCode();
        response.ErrorMessage = errorMsg.getMsg();
        response.IsBusinessError = errorMsg.isBusinessError();
        return gson.toJson(response);
    }

    /**
     * One flag drives both SDK debug mode and logging, so test mode turns both on and its default
     * of false turns both off.
     */
    private TalAccSdkConfig GetTalSdkConfig() {
        return new TalAccSdkConfig()
                .setDebug(_initializeConfigData.EnableTestMode)
                .setLog(_initializeConfigData.EnableTestMode);
    }
}
