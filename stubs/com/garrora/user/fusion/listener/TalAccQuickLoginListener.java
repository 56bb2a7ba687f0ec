/*
 * Stand-in for the account sign-in SDK (com.garrora.user.fusion), a sign-in service that is not
 * served. Only the members that DPUDCSDKHelper calls; it answers from what it is given.
 */
package com.garrora.user.fusion.listener;

import com.garrora.user.fusion.entity.TalAccErrorMsg;
import com.garrora.user.fusion.entity.TalAccResp;

public interface TalAccQuickLoginListener {

    void onLoginSuccess(TalAccResp.TokenResp tokenResp);

    void onLoginFail(TalAccErrorMsg errorMsg);
}
