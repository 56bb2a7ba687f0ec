/*
 * Stand-in for the account sign-in SDK (com.garrora.user.fusion), a sign-in service that is not
 * served. Only the members that DPUDCSDKHelper calls; it answers from what it is given.
 */
package com.garrora.user.fusion.manager;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.garrora.user.fusion.config.TalAccSdkConfig;
import com.garrora.user.fusion.config.TalAccShareLoginConfig;
import com.garrora.user.fusion.entity.TalAccErrorMsg;
import com.garrora.user.fusion.entity.TalAccReq;
import com.garrora.user.fusion.entity.TalAccResp;
import com.garrora.user.fusion.http.TalAccApiCallBack;
import com.garrora.user.fusion.listener.TalAccQuickLoginInitListener;
import com.garrora.user.fusion.listener.TalAccQuickLoginListener;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The session, the SMS requests and the one-click login of the stand-in, all answered at once on
 * the calling thread.
 */
public class TalAccSdk implements ITalAccSessionApi {

    public static final String TAG = "TalAccSdk";
    public static final int ERROR_NOT_INITIALIZED = 1000;
    public static final int ERROR_EMPTY_PHONE = 1001;
    public static final int ERROR_WRONG_CODE = 1002;
    public static final int ERROR_NO_PHONE_ON_DEVICE = 2001;

    private static final TalAccSdk instance = new TalAccSdk();

    private final Map<String, String> sentCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private TalAccQuickLoginInitListener quickLoginInitListener;
    private String clientId;
    private Application application;
    private TalAccSdkConfig config;
    private String token;

    public static TalAccSdk getInstance() {
        return instance;
    }

    public void setTalAccQuickLoginInitListener(TalAccQuickLoginInitListener listener) {
        quickLoginInitListener = listener;
    }

    public void init(String clientId, Application application, TalAccSdkConfig config) {
        if (TextUtils.isEmpty(clientId)) {
            Log.e(TAG, "init failed: no client id");
            return;
        }
        this.clientId = clientId;
        this.application = application;
        this.config = config;
        if (quickLoginInitListener != null) {
            quickLoginInitListener.onInitSuccess();
        }
    }

    public void sendSmsCode(Context context, TalAccReq.SendSmsCodeReq req, TalAccApiCallBack<TalAccResp.StringResp> callBack) {
        if (clientId == null) {
            callBack.onError(new TalAccErrorMsg(ERROR_NOT_INITIALIZED, "SDK is not initialized", false));
        } else if (TextUtils.isEmpty(req.phone)) {
            callBack.onError(new TalAccErrorMsg(ERROR_EMPTY_PHONE, "phone number is empty", true));
        } else {
            String code = String.format("%06d", random.nextInt(1000000));
            sentCodes.put(req.countryCode + req.phone, code);
            Log.i(TAG, "SMS to +" + req.countryCode + " " + req.phone + ": your validation code is " + code);
            TalAccResp.StringResp resp = new TalAccResp.StringResp();
            resp.data = req.phone;
            callBack.onSuccess(resp);
        }
    }

    public void loginByCode(Context context, TalAccReq.LoginByCodeReq req, int btnLoginColor, int btnLoginRadius, TalAccApiCallBack<TalAccResp.TokenResp> callBack) {
        String sentCode = sentCodes.get(req.countryCode + req.phone);
        if (sentCode == null || !sentCode.equals(req.smsCode)) {
            callBack.onError(new TalAccErrorMsg(ERROR_WRONG_CODE, "validation code is wrong", true));
            return;
        }
        sentCodes.remove(req.countryCode + req.phone);
        callBack.onSuccess(logIn(req.phone));
    }

    public void checkPhoneNumberLoginAvailable(Context context, TalAccApiCallBack<TalAccResp.CheckPhoneNumberLogin> callBack) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String number = devicePhoneNumber(telephony);
        if (number == null) {
            callBack.onError(noPhoneNumber());
            return;
        }
        callBack.onSuccess(new TalAccResp.CheckPhoneNumberLogin(mask(number), telephony.getSimOperator(),
                telephony.getSimOperatorName(), null));
    }

    public void phoneNumberLogin(Context context, TalAccShareLoginConfig loginConfig, TalAccQuickLoginListener listener) {
        String number = devicePhoneNumber((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        if (number == null) {
            listener.onLoginFail(noPhoneNumber());
            return;
        }
        listener.onLoginSuccess(logIn(number));
    }

    @Override
    public int getLoginStatus() {
        return token != null ? 1 : 0;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public boolean setModifiedToken(String token) {
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        this.token = token;
        return true;
    }

    @Override
    public void logout(int reason) {
        Log.i(TAG, "logout, reason " + reason);
        token = null;
    }

    private TalAccResp.TokenResp logIn(String phone) {
        token = UUID.randomUUID().toString();
        TalAccResp.TokenResp resp = new TalAccResp.TokenResp();
        resp.code = UUID.randomUUID().toString().replace("-", "");
        resp.notice = new TalAccResp.Notice();
        resp.notice.code = 0;
        resp.notice.msg = "logged in as " + mask(phone);
        return resp;
    }

    private static String devicePhoneNumber(TelephonyManager telephony) {
        try {
            String number = telephony == null ? null : telephony.getLine1Number();
            return TextUtils.isEmpty(number) ? null : number;
        } catch (SecurityException e) {
            Log.w(TAG, "no permission to read the phone number: " + e);
            return null;
        }
    }

    private static TalAccErrorMsg noPhoneNumber() {
        return new TalAccErrorMsg(ERROR_NO_PHONE_ON_DEVICE, "no phone number on this device", false);
    }

    private static String mask(String phone) {
        if (phone.length() < 7) {
            return "****";
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }
}
