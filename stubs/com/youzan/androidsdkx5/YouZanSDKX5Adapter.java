/*
 * Stand-in for the Youzan shop SDK, which no registry serves. Only the members that the
 * com.prisania.dpyouzan bridge calls.
 */
package com.youzan.androidsdkx5;

/** Tells YouzanSDK.init that pages are shown in the X5 browser (YouzanBrowser). */
public class YouZanSDKX5Adapter {
}
