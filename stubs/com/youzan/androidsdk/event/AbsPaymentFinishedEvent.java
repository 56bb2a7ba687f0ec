/*
 * Stand-in for the Youzan shop SDK, which no registry serves. Only the members that the
 * com.prisania.dpyouzan bridge calls.
 */
package com.youzan.androidsdk.event;

import android.content.Context;

import com.youzan.androidsdk.model.trade.TradePayFinishedModel;

/** Billing side: the stand-in never sends this by itself. */
public abstract class AbsPaymentFinishedEvent {

    public abstract void call(Context context, TradePayFinishedModel tradePayFinishedModel);
}
