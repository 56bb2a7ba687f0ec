/*
 * Checks DPUDCSDKHelper by calling it as Unity would and reading the callbacks it forwards through
 * UnityLog.last(), each written as "Udc.<method>(<json>)". setUp gives UnityPlayer a new host
 * activity, initializes the helper with the callback names and client config, then logs out so no
 * token from an earlier test remains. Validation-code tests read the sent code back from
 * Robolectric's captured log, and the phone-number tests place a number, operator and permissions
 * on the device through TelephonyManager's shadow before calling again.
 */
package com.prisania.udc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.prisania.UnityLog;
import com.unity3d.player.UnityPlayer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DPUDCSDKHelperTest {

    /**
     * Maps each callback key the helper reads to the method name it calls on object "Udc"; the
     * asserts below expect exactly these names.
     */
    private static final String LISTENER = "{\"ListenerNameKey\":\"Udc\",\"LoginWithValidationCodeSucceedCallbackKey\":\"OnCodeLogin\","
            + "\"LoginWithValidationCodeFailedCallbackKey\":\"OnCodeLoginFailed\",\"GetValidationCodeSucceedCallbackKey\":\"OnCodeSent\","
            + "\"GetValidationCodeFailedCallbackKey\":\"OnCodeFailed\",\"OneClickLoginInitializedCallbackKey\":\"OnInitialized\","
            + "\"GetMaskPhoneInfoSucceedCallbackKey\":\"OnMask\",\"GetMaskPhoneInfoFailedCallbackKey\":\"OnMaskFailed\","
            + "\"ComAuthLogInSucceedCallbackKey\":\"OnComAuth\",\"ComAuthLogInFailedCallbackKey\":\"OnComAuthFailed\"}";

    private DPUDCSDKHelper helper;

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        helper = DPUDCSDKHelper.GetInstance();
        helper.Initialize(LISTENER, "{\"ClientId\":\"client-1\",\"TermsOfService\":\"https://t\",\"PrivacyPolicy\":\"https://p\"}");
        // Clears any session left over, so each test starts with IsUserLoggedIn false.
        helper.LogOut();
    }

    private void phoneOnDevice(String number) {
        // Grants the phone permissions first, since reading the line number without them can raise
        // a SecurityException.
        shadowOf(UnityPlayer.currentActivity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_SMS);
        TelephonyManager telephony = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setLine1Number(number);
        shadowOf(telephony).setSimOperator("46000");
        shadowOf(telephony).setSimOperatorName("CMCC");
    }

    /** The code the stand-in's SMS carried. */
    private static String smsCode() {
        // Returns the digits after the first "code is" found among messages logged under this tag;
        // if several codes were sent, the earliest logged one wins.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TalAccSdk")) {
            Matcher matcher = Pattern.compile("code is (\\d+)").matcher(item.msg);
            if (matcher.find()) {
                return matcher.group(1);
            }
        }
        throw new AssertionError("no SMS was sent");
    }

    @Test
    public void initializeSendsTheOneClickInitializedCallback() {
        // Initialize in setUp already fired the init-success listener, so the last entry is the
        // initialized callback with no argument.
        assertEquals("Udc.OnInitialized()", UnityLog.last());
    }

    @Test
    public void validationCodeRequestSucceedsOrSendsTheErrorJson() {
        helper.SendValidationCodeRequest("86", "13800138000");
        assertEquals("Udc.OnCodeSent()", UnityLog.last());
        helper.SendValidationCodeRequest("86", "");
        // The error's code, message and business flag are forwarded as JSON; an empty phone gives
        // ErrorCode 1001 with IsBusinessError true.
        assertEquals("Udc.OnCodeFailed({\"ErrorCode\":1001,\"ErrorMessage\":\"phone number is empty\",\"IsBusinessError\":true})",
                UnityLog.last());
    }

    @Test
    public void validationCodeLoginTakesOnlyTheSentCode() {
        helper.SendValidationCodeRequest("86", "13800138000");
        String code = smsCode();
        // Picks a code that surely differs from the sent one: 000000, or 111111 when the sent code
        // is itself 000000.
        helper.SendValidationCodeLoginRequest("86", "13800138000", code.equals("000000") ? "111111" : "000000");
        // A wrong code gives ErrorCode 1002 and leaves the user logged out.
        assertTrue(UnityLog.last().startsWith("Udc.OnCodeLoginFailed({\"ErrorCode\":1002,"));
        assertFalse(helper.IsUserLoggedIn());

        helper.SendValidationCodeLoginRequest("86", "13800138000", code);
        // Success carries a word-character login code, notice code 0 and the number masked to its
        // first three and last four digits: 13800138000 becomes 138****8000.
        assertTrue(UnityLog.last().matches("Udc\\.OnCodeLogin\\(\\{\"LoginCode\":\"\\w+\",\"NoticeCode\":0,\"NoticeMessage\":\"logged in as 138\\*\\*\\*\\*8000\"}\\)"));
        assertTrue(helper.IsUserLoggedIn());
    }

    @Test
    public void sessionFollowsTokenAndLogOut() {
        // An empty token is refused, returning false and leaving the session logged out.
        assertFalse(helper.SetToken(""));
        assertFalse(helper.IsUserLoggedIn());
        assertTrue(helper.SetToken("token-1"));
        assertEquals("token-1", helper.GetToken());
        assertTrue(helper.IsUserLoggedIn());
        helper.LogOut();
        assertFalse(helper.IsUserLoggedIn());
    }

    @Test
    public void maskPhoneInfoNeedsANumberOnTheDevice() {
        helper.SendGetMaskPhoneInfoRequest();
        // With no number on the device the request fails with ErrorCode 2001.
        assertTrue(UnityLog.last().startsWith("Udc.OnMaskFailed({\"ErrorCode\":2001,"));
        phoneOnDevice("13912345678");
        helper.SendGetMaskPhoneInfoRequest();
        // The mask keeps 3 leading and 4 trailing digits (13912345678 becomes 139****5678), and
        // the operator code and name set in phoneOnDevice come back as OperatorId and PrivacyName.
        assertEquals("Udc.OnMask({\"Number\":\"139****5678\",\"OperatorId\":\"46000\",\"PrivacyName\":\"CMCC\"})", UnityLog.last());
    }

    @Test
    public void comAuthLogInLogsInWithTheDeviceNumber() {
        helper.SendComAuthLogInRequest();
        assertTrue(UnityLog.last().startsWith("Udc.OnComAuthFailed("));
        phoneOnDevice("13912345678");
        helper.SendComAuthLogInRequest();
        assertTrue(UnityLog.last().startsWith("Udc.OnComAuth({\"LoginCode\":"));
        assertTrue(helper.IsUserLoggedIn());
        // A successful one-click login also stores a token, so GetToken no longer returns null.
        assertNotEquals(null, helper.GetToken());
    }
}
