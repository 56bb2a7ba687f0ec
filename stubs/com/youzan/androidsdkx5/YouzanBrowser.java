/*
 * Stand-in for the Youzan shop SDK, which no registry serves. Only the members that the
 * com.prisania.dpyouzan bridge calls.
 */
package com.youzan.androidsdkx5;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;
import com.youzan.androidsdk.YouzanSDK;
import com.youzan.androidsdk.YouzanToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The shop's browser: an X5 WebView that sets the login token's cookie on each page it loads and
 * keeps the events subscribed to it.
 */
public class YouzanBrowser extends WebView {

    private final List<Object> subscribedEvents = new ArrayList<>();
    private YouzanToken token;

    public YouzanBrowser(Context context) {
        super(context);
    }

    public YouzanBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void sync(YouzanToken token) {
        this.token = token;
    }

    public void subscribe(Object event) {
        subscribedEvents.add(event);
    }

    public List<Object> getSubscribedEvents() {
        return subscribedEvents;
    }

    public boolean pageGoBack() {
        if (!canGoBack()) {
            return false;
        }
        goBack();
        return true;
    }

    @Override
    public void loadUrl(String url) {
        YouzanToken loginToken = token != null ? token : YouzanSDK.getToken();
        if (url != null && loginToken != null && loginToken.getCookieKey() != null) {
            CookieManager.getInstance().setCookie(url, loginToken.getCookieKey() + "=" + loginToken.getCookieValue());
        }
        super.loadUrl(url);
    }
}
