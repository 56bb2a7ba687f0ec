/*
 * Stand-in for the Youzan shop SDK, which no registry serves. Only the members that the
 * com.prisania.dpyouzan bridge calls.
 */
package com.youzan.androidsdk.event;

import android.content.Context;

import com.youzan.androidsdk.model.goods.GoodsOfCartModel;

/** Billing side: the stand-in never sends this by itself. */
public abstract class AbsBuyNowEvent {

    public abstract void call(Context context, GoodsOfCartModel goodsOfCartModel);
}
