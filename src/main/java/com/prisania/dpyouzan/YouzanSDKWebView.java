/*
 * Runs a full-screen activity that shows a Youzan store page with the login cookie from its intent
 * and reports purchase events back to Unity. onCreate reads the url and cookie extras, syncs the
 * token to the SDK and to the browser, subscribes to the buy-now and payment-finished events, then
 * loads the page. _purchaseStatus holds the latest event's value and is sent to Unity when
 * CloseWebView runs. If the activity is destroyed without going through CloseWebView, onDestroy
 * starts a new copy with the same url and cookie.
 */
package com.prisania.dpyouzan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.unity3d.player.UnityPlayer;
import com.youzan.androidsdk.YouzanSDK;
import com.youzan.androidsdk.YouzanToken;
import com.youzan.androidsdk.event.AbsBuyNowEvent;
import com.youzan.androidsdk.event.AbsPaymentFinishedEvent;
import com.youzan.androidsdk.model.goods.GoodsOfCartModel;
import com.youzan.androidsdk.model.trade.TradePayFinishedModel;
import com.youzan.androidsdkx5.YouzanBrowser;

public class YouzanSDKWebView extends Activity {

    // WebView related
    private YouzanBrowser _youzanBrowser;
    private String _url;
    private YouzanToken _youzanToken;

    // WebView status related
    private boolean _isWebViewClosedNormally;
    /**
     * Stored in _purchaseStatus when the buy-now button fires. "-1" stays in place when neither
     * purchase event has fired.
     */
    private final String PurchaseStatus_PendingPurchase = "2";

    // WebView behavior tracking data
    private String _purchaseStatus = "-1";

    //#region WebView Lifecycle
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youzan_webview);

        // Hides the status and navigation bars. Immersive sticky lets a swipe show them briefly
        // before they hide again.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        this.getWindow().getDecorView().setSystemUiVisibility(uiOptions);

        RegisterButtonsListener();

        /**
         * 建议在 Activity 的 onCreate 方法中进行初始化的同步操作
         */
        _isWebViewClosedNormally = false;
        // Both values start fresh for each created instance, including one restarted by onDestroy.
        _purchaseStatus = "-1";

        // 页面链接地址
        _url = getIntent().getStringExtra("url");

        // 配置登录态并同步到 H5 页面
        _youzanToken = new YouzanToken();
        _youzanToken.setCookieKey(getIntent().getStringExtra("cookieKey"));
        _youzanToken.setCookieValue(getIntent().getStringExtra("cookieValue"));

        YouzanSDK.sync(getApplicationContext(), _youzanToken);

        // 有赞webView
        _youzanBrowser = findViewById(R.id.youzan_webview);

        // 配置登录态并同步到 H5 页面
        _youzanBrowser.sync(_youzanToken);

        // 注册WebView的回调监听
        RegisterYouzanWebViewEvents();

        // 打开有赞商品页面
        _youzanBrowser.loadUrl(_url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only CloseWebView sets this flag. Any other destruction of the activity starts a new one
        // with the same url and cookie, launched from the Unity activity as a new task.
        if (!_isWebViewClosedNormally) {
            Intent intent = new Intent(UnityPlayer.currentActivity, YouzanSDKWebView.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("url", _url);
            intent.putExtra("cookieKey", _youzanToken.getCookieKey());
            intent.putExtra("cookieValue", _youzanToken.getCookieValue());
            UnityPlayer.currentActivity.startActivity(intent);
        }

    }

    /**
     * Activity 被系统杀死时被调用.
     * 例如：设备配置改变时 或者 Activity 切入后台并长时间不被使用时，会调用
     * <p>
     * onSaveInstanceState 调用之后，Activity 有可能被销毁，所以应该保存当前 Activity 的状态，以便系统能为你重建
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 拦截用户物理返回按键, 优先用于 WebView 的返回操作
     * <p>
     * 仅在用户点击物理返回按键时被调用，点击导航或标题栏返回键、代码调用 finish 函数不被调用。
     * 通常在 onBackPressed 方法中实现页面返回或页面关闭相关逻辑
     */
    @Override
    public void onBackPressed() {
        // With no browser neither branch runs, so the key does nothing. On the first page of the
        // history the key closes the view, the same as the close button.
        if (null != _youzanBrowser && _youzanBrowser.canGoBack()) {
            _youzanBrowser.pageGoBack();
        } else if (null != _youzanBrowser && !_youzanBrowser.canGoBack()) {
            CloseWebView();
        }
    }
    //#endregion

    //#region WebView Helper Functions
    private void RegisterButtonsListener() {
        // Close Button
        Button closeButton = findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CloseWebView();
            }
        });

        // Back Button
        Button backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the hardware back key, this button never closes the view. On the first
                // page it does nothing.
                if(_youzanBrowser.canGoBack()) {
                    _youzanBrowser.pageGoBack();
                }
            }
        });
    }

    private void RegisterYouzanWebViewEvents() {
        /**
         * 监听页面跳转并打开新页面的事件
         */
        _youzanBrowser.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
            }

        });

        /**
         * 订阅立即购买事件
         * 覆盖立即购买事件的处理逻辑，接管立即购买事件
         * 例如当“立即购买”按钮被点击时进行埋点统计
         */
        _youzanBrowser.subscribe(new AbsBuyNowEvent() {
            @Override
            public void call(Context context, GoodsOfCartModel goodsOfCartModel) {
                // Marks a pending purchase and tells Unity the button was tapped, sending an empty
                // message. The view stays open.
                _purchaseStatus = PurchaseStatus_PendingPurchase;
                YouzanSDKUtils.SendMessageToUnity(YouzanSDKConfig.OnWebViewPurchaseButtonTappedCallbackMethodName(), "");
            }
        });
        /**
         * 订阅支付完成事件
         * 进行支付完成后的逻辑处理，例如埋点统计或关闭页面和购物车
         */
        _youzanBrowser.subscribe(new AbsPaymentFinishedEvent() {
            @Override
            public void call(Context context, TradePayFinishedModel tradePayFinishedModel) {
                // 支付完成回调

                _purchaseStatus = String.valueOf(tradePayFinishedModel.getStatus());

                // The SDK's numeric trade status replaces any earlier value. It is logged to Unity
                // and becomes the message sent when the view closes just after.
                YouzanSDKUtils.Log("PaymentFinished: purchase status:" + _purchaseStatus);

                CloseWebView();
            }
        });
    }

    private void CloseWebView() {

        // Set before finish so that onDestroy, which runs later, does not reopen the view.
        _isWebViewClosedNormally = true;

        overridePendingTransition(R.anim.activity_stay, R.anim.activity_slide_to_bottom);
        finish();

        // Unity receives the last recorded status, e.g. "2" after buy-now without a finished
        // payment.
        YouzanSDKUtils.SendMessageToUnity(YouzanSDKConfig.OnWebViewClosedCallbackMethodName(), _purchaseStatus);
    }
    //#endregion

}
