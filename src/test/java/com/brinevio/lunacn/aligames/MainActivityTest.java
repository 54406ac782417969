/*
 * Drives MainActivity under Robolectric against the SDK and Unity stubs, and checks results only
 * through log output. Messages to C# are read back from the "Unity" tag, role and pay requests
 * from "UCGameSdk", and SDK callbacks from "NineYouMainActivity". Each test gets a freshly set-up
 * activity and calls it the way C# would. It idles the main looper whenever the SDK stub must
 * deliver a posted event, and clicks dialog buttons through Launch.clickButton.
 */
package com.brinevio.lunacn.aligames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.uc.gamesdk.UCGameSdk;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void end() {
        controller.destroy();
    }

    private void init() {
        // The pay test expects this key to show up at the end of the signed string as "secret",
        // without the "&".
        activity.InitSdk(1001, "se&cret");
        activity.OnPrivacyAgreed();
        // Init results arrive as events the stub posts to the main looper, so nothing is reported
        // until this idle.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(String text) {
        // The button text is the assertion message, so a failed click names the button that was
        // missing.
        assertTrue(text, Launch.clickButton(text));
        idle();
    }

    private static List<ShadowLog.LogItem> logs(String tag) {
        return ShadowLog.getLogsForTag(tag);
    }

    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> items = logs(tag);
        // If nothing was logged under the tag, this throws IndexOutOfBoundsException rather than
        // failing an assertion.
        return items.get(items.size() - 1).msg;
    }

    /** The JSON messages that reached C# under the given method of NativePlatformBridge, in order. */
    private static List<String> sentAll(String method) {
        // The trailing space keeps the prefix exact, so a line such as
        // "NativePlatformBridge.OnLoginResult {…}" yields just the JSON text.
        String prefix = "NativePlatformBridge." + method + " ";
        return logs("Unity").stream().filter(i -> i.msg.startsWith(prefix))
            .map(i -> i.msg.substring(prefix.length())).collect(Collectors.toList());
    }

    private static JSONObject sent(String method) throws Exception {
        List<String> all = sentAll(method);
        // Parses only the newest message and throws if none was sent.
        return new JSONObject(all.get(all.size() - 1));
    }

    @Test
    public void appStartsAndInitReachesOnInitSucc() {
        // Confirms that Robolectric started the application class the manifest names.
        assertTrue(RuntimeEnvironment.getApplication() instanceof NineYouApplication);
        init();
        assertEquals("onInitSucc", lastLog("NineYouMainActivity"));
    }

    @Test
    public void initWaitsForPrivacyConsentAndGameIdZeroFails() throws Exception {
        activity.InitSdk(1001, "k");
        // Without privacy consent there is no init, so the Login just below is answered at once,
        // with no idle, as ENOT_INIT.
        idle();
        activity.Login();
        assertEquals("ENOT_INIT", sent("OnLoginResult").getString("errorCode"));

        activity.InitSdk(0, "k");
        activity.OnPrivacyAgreed();
        idle();
        assertTrue(lastLog("NineYouMainActivity").startsWith("onInitFailed"));
        activity.Login();
        // A count of two shows that each Login before a successful init sends exactly one answer,
        // even after a failed init.
        assertEquals(2, sentAll("OnLoginResult").size());
        assertEquals("ENOT_INIT", sent("OnLoginResult").getString("errorCode"));
    }

    @Test
    public void loginConfirmedPassesSidAndCanceledFails() throws Exception {
        init();
        activity.Login();
        // The stub's positive button posts event 4 with a new UUID as the session, and the
        // activity passes it on as both userId and token.
        click("登录");
        JSONObject result = sent("OnLoginResult");
        assertTrue(result.getBoolean("success"));
        assertFalse(result.getString("userId").isEmpty());
        assertEquals(result.getString("userId"), result.getString("token"));

        activity.Login();
        // The negative button posts event 5, which the activity reports as ELOGIN_FAIL.
        click("取消");
        result = sent("OnLoginResult");
        assertFalse(result.getBoolean("success"));
        assertEquals("ELOGIN_FAIL", result.getString("errorCode"));
    }

    @Test
    public void logoutIsSentAtOnceBeforeInitAndThroughTheSdkAfterLogin() {
        activity.Logout();
        // Before init, Logout answers without the SDK and without waiting for an idle.
        assertEquals(1, sentAll("OnLogoutResult").size());

        init();
        activity.Login();
        click("登录");
        // The stub's session is set by the login above, so logout posts event 13, which the
        // activity logs as onLogoutSucc.
        activity.Logout();
        idle();
        assertEquals("onLogoutSucc", lastLog("NineYouMainActivity"));
        assertEquals(2, sentAll("OnLogoutResult").size());
    }

    @Test
    public void reportRoleSendsRoleDataWithParsedLevel() {
        init();
        // submitRoleData logs at once, and no idle is needed. The stub prints a TreeMap, so the
        // entries appear sorted as "key=value" separated by commas.
        activity.ReportRole("r1", "Hero", "12", "s1", "Zone1");
        String data = lastLog("UCGameSdk");
        for (String part : new String[] {"roleId=r1", "roleName=Hero", "roleLevel=12", "zoneId=s1", "zoneName=Zone1", "roleCTime="}) {
            assertTrue(data, data.contains(part));
        }
        activity.ReportRole("r1", "Hero", "max", "s1", "Zone1");
        // "max" doesn't parse, so the level falls back to 1. The comma makes sure the value is
        // exactly 1 and not, say, 12.
        assertTrue(lastLog("UCGameSdk").contains("roleLevel=1,"));
    }

    @Test
    public void paySignsOrPassesSignAndAnswersByPaidState() throws Exception {
        // Before init, Pay answers at once with ENOT_INIT and still echoes the transactionId.
        activity.Pay("acc1", "T100", "6.00", "", "sid", "s1");
        assertEquals("ENOT_INIT", sent("OnPayResult").getString("errorCode"));
        assertEquals("T100", sent("OnPayResult").getString("transactionId"));

        init();
        activity.Pay("acc1", "T100", "6.00", "", "sid", "s1");
        idle();
        byte[] md5 = MessageDigest.getInstance("MD5")
            .digest("accountId=acc1amount=6.00cpOrderId=T100secret".getBytes(StandardCharsets.UTF_8));
        assertTrue(lastLog("UCGameSdk").contains("sign=" + String.format("%032x", new BigInteger(1, md5))));
        // paid is false, so the stub posts event 8, which the activity reports as ECANCEL.
        assertEquals("ECANCEL", sent("OnPayResult").getString("errorCode"));

        // A sign that isn't empty goes to the SDK unchanged. This pay's ECANCEL stays queued until
        // the idle at 295 and is delivered before T102's answer, so sent() still ends on T102.
        activity.Pay("acc1", "T101", "6.00", "SERVER_SIGN", "sid", "s1");
        assertTrue(lastLog("UCGameSdk").contains("sign=SERVER_SIGN"));

        UCGameSdk.paid = true;
        try {
            activity.Pay("acc1", "T102", "6.00", "", "sid", "s1");
            idle();
        } finally {
            // paid is static, so it is reset even if Pay throws, and tests run later in the same
            // JVM stay unpaid.
            UCGameSdk.paid = false;
        }
        JSONObject result = sent("OnPayResult");
        assertTrue(result.getBoolean("success"));
        assertFalse(result.getString("orderId").isEmpty());
        // The orderId is the stub's generated UUID, and the activity repeats it inside extra.
        assertEquals(result.getString("orderId"), result.getJSONObject("extra").getString("orderId"));
    }

    @Test
    public void exitConfirmsBeforeInitAndFollowsTheDialogAfter() throws Exception {
        activity.NotifyExit();
        // Before init, exit is confirmed at once without any dialog.
        assertTrue(sent("OnExitDialogResult").getBoolean("confirmed"));

        init();
        activity.NotifyExit();
        // Cancel posts event 16, reported as confirmed false; "退出" posts event 15, reported as
        // true.
        click("取消");
        assertFalse(sent("OnExitDialogResult").getBoolean("confirmed"));
        activity.NotifyExit();
        click("退出");
        assertTrue(sent("OnExitDialogResult").getBoolean("confirmed"));
    }
}
