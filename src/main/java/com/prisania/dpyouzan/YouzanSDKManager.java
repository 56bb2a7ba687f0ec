/*
 * Unity calls these entry points to set up the Youzan SDK and open the store web view. Initialize
 * loads the config, starts the Unity messaging helper and then the SDK. The other methods do
 * nothing until Initialize has run. The cookie stored by SetCookie is passed to each web view
 * opened after it.
 */
package com.prisania.dpyouzan;

import android.content.Intent;

import com.unity3d.player.UnityPlayer;
import com.youzan.androidsdk.YouzanSDK;
import com.youzan.androidsdkx5.YouZanSDKX5Adapter;
import com.youzan.androidsdkx5.YouzanPreloader;
import com.youzan.spiderman.html.HtmlCacheStrategy;

public class YouzanSDKManager {

    private static boolean _isInitialized;

    private static String _cookieKey;
    private static String _cookieValue;

    public static void Initialize(String configDataJson) {

        // This has to come first, because the next two lines read their names and client ID from
        // this config.
        YouzanSDKConfig.InitializeSDKConfig(configDataJson);

        YouzanSDKUtils.Initialize(YouzanSDKConfig.UnityGameObjectName(), YouzanSDKConfig.LogMethodName());

        YouzanSDK.init(UnityPlayer.currentActivity, YouzanSDKConfig.ClientID(), new YouZanSDKX5Adapter());
        // The cache validity value is 3,600,000, which is one hour if read as milliseconds.
        YouzanPreloader.setHtmlCacheStrategy(new HtmlCacheStrategy.Builder().htmlCacheValidTime(60 * 60 * 1000).htmlCacheEnable(true).build());

        // This is set even when YouzanSDKUtils rejected empty names. In that case the web view
        // still opens but messages to Unity are dropped.
        _isInitialized = true;
    }

    public static void SetCookie(String cookieKey, String cookieValue) {
        if (!_isInitialized) return;
        _cookieKey = cookieKey;
        _cookieValue = cookieValue;
    }

    public static void OpenWebView(String aliasUrl) {
        if (!_isInitialized) return;
        Intent intent = new Intent(UnityPlayer.currentActivity, YouzanSDKWebView.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", aliasUrl);
        // Both cookie extras are null if SetCookie was never called.
        intent.putExtra("cookieKey", _cookieKey);
        intent.putExtra("cookieValue", _cookieValue);
        UnityPlayer.currentActivity.startActivity(intent);
        UnityPlayer.currentActivity.overridePendingTransition(R.anim.activity_slide_from_bottom, R.anim.activity_stay);
    }

    public static void Logout()
    {
        if (!_isInitialized) return;
        YouzanSDK.userLogout(UnityPlayer.currentActivity);
    }


}
