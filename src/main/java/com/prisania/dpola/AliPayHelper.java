/*
 * Checks whether the device has an activity able to open the alipays startApp URI.
 */
package com.prisania.dpola;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

public class AliPayHelper {

    private static final String AliPayUri = "alipays://platformapi/startApp";

    public static boolean IsAliPayAppInstalled() {
        Uri uri = Uri.parse(AliPayUri);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Uses the current Unity activity's package manager; a null result means nothing can
        // handle the view intent.
        ComponentName componentName = intent.resolveActivity(UnityPlayer.currentActivity.getPackageManager());
        return componentName != null;
    }
}
