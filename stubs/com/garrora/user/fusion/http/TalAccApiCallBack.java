/*
 * Stand-in for the account sign-in SDK (com.garrora.user.fusion), a sign-in service that is not
 * served. Only the members that DPUDCSDKHelper calls; it answers from what it is given.
 */
package com.garrora.user.fusion.http;

import android.util.Log;

import com.garrora.user.fusion.entity.TalAccErrorMsg;

public abstract class TalAccApiCallBack<T> {

    public abstract void onSuccess(T result);

    public void onError(TalAccErrorMsg errorMsg) {
        Log.w("TalAccSdk", "request failed: " + errorMsg.getCode() + " " + errorMsg.getMsg());
    }
}
