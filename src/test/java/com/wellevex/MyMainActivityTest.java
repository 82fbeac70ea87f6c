package com.wellevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import platform.sdk.core.api.SdkCore;

@RunWith(RobolectricTestRunner.class)
public class MyMainActivityTest extends PageTest {
    @Before
    public void clock() {
        // lastCallTime is static, so it would otherwise carry over from an earlier test and could
        // drop the first login here.
        MyMainActivity.lastCallTime = 0;
        // Starting at 5000 ms puts the first login 5000 ms after the reset lastCallTime, well
        // outside the 1000 ms window.
        SystemClock.setCurrentTimeMillis(5000);
    }

    private static int logins() {
        // Counts the "login" lines that SdkManager.login writes to the log, one per login that
        // reached the SDK.
        return Collections.frequency(sdkLog(), "login");
    }

    @Test
    public void startsSdkOnlyOnAnswerToRequestCode10() {
        MyMainActivity activity = start(MyMainActivity.class, false).get();
        assertEquals(PAGE, page(activity).getLastLoadedUrl());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(10, asked.requestCode);
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // An answer with code 1 must leave the page without any script; only code 10 counts.
        activity.onRequestPermissionsResult(1, asked.requestedPermissions, denied);
        assertNull(page(activity).getLastEvaluatedJavascript());
        // Even with both permissions denied, code 10 is expected to start the SDK, and the page
        // then gets INIT true "init".
        activity.onRequestPermissionsResult(10, asked.requestedPermissions, denied);
        assertJs(activity, "INIT", true, "init");
        call(activity, "INIT", "{}");
        // A later INIT from the page is answered with empty text.
        assertJs(activity, "INIT", true, "");
    }

    @Test
    public void interruptedAnswerStillStartsSdkAndReachesIt() {
        MyMainActivity activity = start(MyMainActivity.class, false).get();
        // Empty arrays are what Android delivers when the request is interrupted. The SDK is still
        // expected to start, and the answer is still forwarded to it.
        activity.onRequestPermissionsResult(10, new String[0], new int[0]);
        assertJs(activity, "INIT", true, "init");
        assertTrue(sdkLog().contains("onRequestPermissionsResult 10"));
    }

    @Test
    public void loginWithin1000msOfTheLastIsDropped() {
        MyMainActivity activity = start(MyMainActivity.class, true).get();
        call(activity, "LOGIN", "{}");
        SystemClock.setCurrentTimeMillis(5600);
        // 600 ms after the accepted login at 5000, so this call is dropped.
        call(activity, "LOGIN", "{}");
        SystemClock.setCurrentTimeMillis(6400);
        // 1400 ms after the accepted login but only 800 ms after the dropped one at 5600, and the
        // test expects this call dropped too.
        call(activity, "LOGIN", "{}");
        assertEquals(1, logins());
        assertTrue(activity.loginRequested);
    }

    @Test
    public void loginAnswerGoesToPageOrIntoQuickAddress() throws Exception {
        MyMainActivity activity = start(MyMainActivity.class, true).get();
        call(activity, "LOGIN", "{}");
        String js = page(activity).getLastEvaluatedJavascript();
        // The stub's successful login must reach the page as LOGIN true with the JSON text quoted,
        // and the login button must be hidden.
        assertTrue(js, js.startsWith("app2Js(\"LOGIN\",true,\"{") && js.contains("uid"));
        assertEquals(View.GONE, activity.loginButton.getVisibility());

        activity.gameUrl = "http://localhost:8080/quick/index.html";
        // With gameUrl set to this quick address, the login answer is expected to be loaded as a
        // query on that address instead of sent as a script: "a b" becomes a%20b and "x&y" becomes
        // x%26y.
        SdkCore.callback.onLogin(true, new JSONObject("{\"uid\":\"a b\",\"token\":\"x&y\"}"));
        assertEquals(activity.gameUrl + "?uid=a%20b&token=x%26y", page(activity).getLastLoadedUrl());
        assertEquals(js, page(activity).getLastEvaluatedJavascript());
    }

    @Test
    public void failedLoginShowsButtonWhichAsksForLogin() {
        MyMainActivity activity = start(MyMainActivity.class, true).get();
        assertEquals(View.GONE, activity.loginButton.getVisibility());
        SdkCore.callback.onLogin(false, new JSONObject());
        assertEquals(View.VISIBLE, activity.loginButton.getVisibility());
        // After a failed login the last script must still be the INIT answer, so no LOGIN reply
        // was sent.
        assertJs(activity, "INIT", true, "init");
        // The click must ask the SDK to log in exactly once; the stub succeeds, so the button
        // hides again.
        activity.loginButton.performClick();
        assertEquals(1, logins());
        assertEquals(View.GONE, activity.loginButton.getVisibility());
    }

    @Test
    public void roleReportsAnswerPageOrToastOnFailure() {
        MyMainActivity activity = start(MyMainActivity.class, true).get();
        for (String type : new String[]{"CREATEROLE", "ROLEUPGRADE", "ENTERGAME"}) {
            call(activity, type, "{\"role\":\"" + type + "\"}");
            // Each report is expected back under its own type, carrying the page's JSON as the
            // stub echoes it.
            assertJs(activity, type, true, "{\"role\":\"" + type + "\"}");
        }
        // A failed create-role answer is expected only as a toast; the page keeps the ENTERGAME
        // reply.
        SdkCore.callback.onCreateRole(false, "role refused");
        assertEquals("role refused", ShadowToast.getTextOfLatestToast());
        assertJs(activity, "ENTERGAME", true, "{\"role\":\"ENTERGAME\"}");
    }

    @Test
    public void payIsAnsweredUnpaidInToast() {
        MyMainActivity activity = start(MyMainActivity.class, true).get();
        call(activity, "PAY", "{\"amount\":6}");
        assertTrue(sdkLog().contains("pay {\"amount\":6}"));
        // The stub's SdkCore.pay always answers false with text starting "unpaid", and that text
        // must appear as a toast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("unpaid"));
    }

    @Test
    public void logoutReloadsPageAndShowsLoginButton() {
        MyMainActivity activity = start(MyMainActivity.class, true).get();
        // Moving away first means the later PAGE load shows that LOGOUT reloaded the game page.
        activity.openUrl("about:blank");
        call(activity, "LOGOUT", "{}");
        assertEquals(PAGE, page(activity).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.loginButton.getVisibility());
    }

    @Test
    public void onlyFirstBackPressAndExitGoToSdkExit() {
        MyMainActivity activity = start(MyMainActivity.class, true).get();
        // A repeat count of 1 marks a held key's repeat, which must not finish the activity.
        KeyEvent repeat = KeyEvent.changeTimeRepeat(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK), 0, 1);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, repeat);
        assertFalse(activity.isFinishing());
        // A fresh press must be consumed, finish the activity and send EXIT true "exit" from the
        // stub's exit.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
        assertJs(activity, "EXIT", true, "exit");

        MyMainActivity again = start(MyMainActivity.class, true).get();
        call(again, "EXIT", "{}");
        assertTrue(again.isFinishing());
    }

    @Override
    Class<MyMainActivity> type() {
        return MyMainActivity.class;
    }
}
