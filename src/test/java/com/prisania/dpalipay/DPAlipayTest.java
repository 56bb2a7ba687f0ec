/*
 * Checks that DPAlipay and AliPayHelper agree that the Alipay app is missing on a fresh device,
 * and present once an activity that views the alipays scheme is registered.
 */
package com.prisania.dpalipay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.prisania.dpola.AliPayHelper;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DPAlipayTest {

    @Test
    public void isAliPayAppInstalledFollowsTheDevice() throws Exception {
        // Both checks read the device through this activity's package manager.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(DPAlipay.IsAliPayAppInstalled());
        assertFalse(AliPayHelper.IsAliPayAppInstalled());

        // Registers an activity whose filter accepts VIEW intents in the DEFAULT category with the
        // alipays scheme. After that, both checks turn true.
        ComponentName alipay = new ComponentName("com.eg.android.AlipayGphone", "com.alipay.Launcher");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(Uri.parse("alipays://platformapi/startApp").getScheme());
        shadowOf(UnityPlayer.currentActivity.getPackageManager()).addActivityIfNotPresent(alipay);
        shadowOf(UnityPlayer.currentActivity.getPackageManager()).addIntentFilterForActivity(alipay, filter);

        assertTrue(DPAlipay.IsAliPayAppInstalled());
        assertTrue(AliPayHelper.IsAliPayAppInstalled());
    }
}
