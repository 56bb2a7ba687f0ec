/*
 * Stand-in for the Youzan shop SDK, which no registry serves. Only the members that the
 * com.prisania.dpyouzan bridge calls.
 */
package com.youzan.androidsdkx5;

import com.youzan.spiderman.html.HtmlCacheStrategy;

public class YouzanPreloader {

    private static HtmlCacheStrategy htmlCacheStrategy;

    public static void setHtmlCacheStrategy(HtmlCacheStrategy strategy) {
        htmlCacheStrategy = strategy;
    }
}
