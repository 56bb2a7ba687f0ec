/*
 * Drives YouzanSDKManager the way Unity would and checks both the page it opens, YouzanSDKWebView,
 * and the callbacks it sends back, read through UnityLog.last(). setUp resets the manager's
 * private static _isInitialized flag by reflection and gives UnityPlayer a fresh host activity, so
 * every test starts uninitialized. open() runs Initialize, SetCookie and OpenWebView in that
 * order, takes the intent the host activity started and builds the page from it. Tests fetch the
 * browser's subscribed events through subscribed() and call them directly with model objects built
 * in the test.
 */
package com.prisania.dpyouzan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.widget.Button;

import com.prisania.UnityLog;
import com.unity3d.player.UnityPlayer;
import com.youzan.androidsdk.event.AbsBuyNowEvent;
import com.youzan.androidsdk.event.AbsPaymentFinishedEvent;
import com.youzan.androidsdk.model.goods.GoodsOfCartModel;
import com.youzan.androidsdk.model.trade.TradePayFinishedModel;
import com.youzan.androidsdkx5.YouzanBrowser;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class YouzanSDKManagerTest {

    private static final String URL = "https://shop.example.com/goods/1";

    private ActivityController<YouzanSDKWebView> page;
    private YouzanBrowser browser;

    @Before
    public void setUp() throws Exception {
        // The flag is static, so without this reset a manager initialized by an earlier test in
        // the same JVM would stay initialized, and the check that OpenWebView starts nothing
        // before Initialize could not hold.
        Field initialized = YouzanSDKManager.class.getDeclaredField("_isInitialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        // OpenWebView starts its page from UnityPlayer.currentActivity, so started intents and
        // transition animations are read from this activity's shadow.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Unity's calls up to the page being open. */
    private Intent open() {
        // Names the Unity object "Shop" and its callback methods; UnityLog entries then read as
        // object.method(argument), for example "Shop.OnClosed(-1)".
        YouzanSDKManager.Initialize("{\"ClientID\":\"client-1\",\"UnityGameObjectName\":\"Shop\",\"LogMethodName\":\"OnLog\","
                + "\"OnWebViewClosedCallbackMethodName\":\"OnClosed\",\"OnWebViewPurchaseButtonTappedCallbackMethodName\":\"OnBuy\"}");
        YouzanSDKManager.SetCookie("session", "abc123");
        YouzanSDKManager.OpenWebView(URL);
        // getNextStartedActivity takes the intent off the queue, so a later call on the same
        // shadow sees only activities started afterwards, which the relaunch test relies on.
        Intent intent = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
        page = Robolectric.buildActivity(YouzanSDKWebView.class, intent).setup();
        browser = page.get().findViewById(R.id.youzan_webview);
        return intent;
    }

    /**
     * Returns the first subscribed event that is an instance of type, and fails the test when none
     * matches.
     */
    private <T> T subscribed(Class<T> type) {
        for (Object event : browser.getSubscribedEvents()) {
            if (type.isInstance(event)) {
                return type.cast(event);
            }
        }
        throw new AssertionError("not subscribed: " + type);
    }

    @Test
    public void openWebViewStartsThePageWhichLoadsTheUrlWithTheCookie() {
        Intent intent = open();
        assertEquals(YouzanSDKWebView.class.getName(), intent.getComponent().getClassName());
        assertEquals("abc123", intent.getStringExtra("cookieValue"));
        assertEquals(R.anim.activity_slide_from_bottom, shadowOf(UnityPlayer.currentActivity).getPendingTransitionEnterAnimationResourceId());
        // The browser's view is cast to android.webkit.WebView here, so its Robolectric shadow
        // records the URL the page loaded.
        assertEquals(URL, shadowOf((android.webkit.WebView) browser.getView()).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie(URL).contains("session=abc123"));
        assertEquals("Close", ((Button) page.get().findViewById(R.id.close_button)).getText().toString());
    }

    @Test
    public void closeButtonClosesWithNoPurchase() {
        open();
        page.get().findViewById(R.id.close_button).performClick();
        assertTrue(page.get().isFinishing());
        assertEquals(R.anim.activity_slide_to_bottom, shadowOf(page.get()).getPendingTransitionExitAnimationResourceId());
        // Closing by the button with no purchase event reports status -1.
        assertEquals("Shop.OnClosed(-1)", UnityLog.last());
    }

    @Test
    public void buyNowIsReportedAndThenClosesWithPendingPurchase() {
        open();
        // A buy-now event reports OnBuy with no argument and changes the status the later close
        // sends from -1 to 2.
        subscribed(AbsBuyNowEvent.class).call(page.get(), new GoodsOfCartModel());
        assertEquals("Shop.OnBuy()", UnityLog.last());
        page.get().onBackPressed();
        assertEquals("Shop.OnClosed(2)", UnityLog.last());
    }

    @Test
    public void paymentFinishedClosesWithItsStatus() {
        open();
        TradePayFinishedModel paid = new TradePayFinishedModel();
        // The payment status, 1 here, is passed through unchanged as the close argument, and the
        // page finishes with no button or back press.
        paid.setStatus(1);
        subscribed(AbsPaymentFinishedEvent.class).call(page.get(), paid);
        assertTrue(page.get().isFinishing());
        assertEquals("Shop.OnClosed(1)", UnityLog.last());
    }

    @Test
    public void backGoesBackInHistoryBeforeClosing() {
        open();
        // Two history entries let the back press step back one page instead of finishing;
        // afterwards one entry is left, so canGoBack is false.
        shadowOf((android.webkit.WebView) browser.getView()).pushEntryToHistory(URL);
        shadowOf((android.webkit.WebView) browser.getView()).pushEntryToHistory(URL + "/detail");
        page.get().onBackPressed();
        assertFalse(page.get().isFinishing());
        assertFalse(browser.canGoBack());
    }

    @Test
    public void destroyWithoutClosingRelaunchesThePage() {
        Intent first = open();
        // Destroying the page without closing it makes the manager start it again, carrying the
        // same url and cookieKey extras.
        page.pause().stop().destroy();
        Intent relaunch = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
        assertEquals(URL, relaunch.getStringExtra("url"));
        assertEquals(first.getStringExtra("cookieKey"), relaunch.getStringExtra("cookieKey"));
    }

    @Test
    public void logoutClearsTheLoginAndNothingOpensBeforeInitialize() {
        YouzanSDKManager.OpenWebView(URL);
        assertNull(shadowOf(UnityPlayer.currentActivity).getNextStartedActivity());
        open();
        YouzanSDKManager.Logout();
        assertNull(CookieManager.getInstance().getCookie(URL));
    }

    @Test
    public void hashMapToJsonKeepsQuotesBackslashesAndBreaks() throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        // The key and value hold a quote, a backslash and a newline; parsing the produced string
        // back with JSONObject shows each was escaped and survives the round trip.
        map.put("say \"hi\"", "a\\b\nc");
        assertEquals("a\\b\nc", new JSONObject(YouzanSDKUtils.ConvertHashMapToJsonString(map)).getString("say \"hi\""));
    }
}
