/*
 * Stand-in for the Youzan shop SDK, which no registry serves. Only the members that the
 * com.prisania.dpyouzan bridge calls.
 */
package com.youzan.androidsdk;

import android.content.Context;
import android.util.Log;

import com.tencent.smtt.sdk.CookieManager;
import com.youzan.androidsdkx5.YouZanSDKX5Adapter;

/**
 * Keeps the client id and the login token; the token's cookie is set on each page a
 * YouzanBrowser loads.
 */
public class YouzanSDK {

    private static final String TAG = "YouzanSDK";

    private static String clientId;
    private static YouZanSDKX5Adapter adapter;
    private static YouzanToken token;

    public static void init(Context context, String clientId, YouZanSDKX5Adapter adapter) {
        YouzanSDK.clientId = clientId;
        YouzanSDK.adapter = adapter;
        Log.i(TAG, "init with client id " + clientId);
    }

    public static void sync(Context context, YouzanToken token) {
        YouzanSDK.token = token;
    }

    public static YouzanToken getToken() {
        return token;
    }

    public static void userLogout(Context context) {
        token = null;
        CookieManager.getInstance().removeAllCookie();
        Log.i(TAG, "user logged out");
    }
}
