package com.wellevex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkMainActivityTest extends PageTest {
    @Test
    public void loadsPageAsksPermissionsAndStartsSdkOnAnyAnswer() {
        SdkMainActivity activity = start(SdkMainActivity.class, false).get();
        assertEquals(PAGE, page(activity).getLastLoadedUrl());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                asked.requestedPermissions);
        // Before any answer arrives, the SDK must not have been started.
        assertFalse(sdkLog().contains("init SdkMainActivity"));
        // Both permissions denied still counts as an answer, so the SDK must start.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(sdkLog().contains("init SdkMainActivity"));
    }

    @Test
    public void cancelledAnswerStartsSdkOnceAndOtherRequestCodesDoNot() {
        SdkMainActivity activity = start(SdkMainActivity.class, false).get();
        // Code 1 with empty arrays, as an interrupted request delivers, is expected to start the
        // SDK.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        // Code 7 must leave the init count at one, yet still be forwarded so the stub logs it.
        activity.onRequestPermissionsResult(7, new String[0], new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, Collections.frequency(sdkLog(), "init SdkMainActivity"));
        assertTrue(sdkLog().contains("onRequestPermissionsResult 7"));
    }

    @Test
    public void startsSdkAtOnceWhenGranted() {
        SdkMainActivity activity = start(SdkMainActivity.class, true).get();
        // Null means no request was made, since setup already found both permissions.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(sdkLog().contains("init SdkMainActivity"));
    }

    @Test
    public void pageCallsReachSdk() {
        SdkMainActivity activity = start(SdkMainActivity.class, true).get();
        // The page's INIT is answered with empty text, not the SDK's "init".
        call(activity, "INIT", "{}");
        assertJs(activity, "INIT", true, "");
        call(activity, "LOGIN", "{}");
        assertTrue(page(activity).getLastEvaluatedJavascript().startsWith("app2Js(\"LOGIN\",true,\"{"));
        call(activity, "CREATEROLE", "{\"role\":\"a\"}");
        call(activity, "ROLEUPGRADE", "{\"level\":2}");
        call(activity, "ENTERGAME", "{\"server\":1}");
        call(activity, "PAY", "{\"amount\":6}");
        List<String> log = sdkLog();
        // The stub logs the mapped action, so these lines show CREATEROLE going to CREATE,
        // ROLEUPGRADE to UPDATE and ENTERGAME to ENTER_GAME.
        assertTrue(log.contains("submitRoleInfo CREATE {\"role\":\"a\"}"));
        assertTrue(log.contains("submitRoleInfo UPDATE {\"level\":2}"));
        assertTrue(log.contains("submitRoleInfo ENTER_GAME {\"server\":1}"));
        assertTrue(log.contains("pay {\"amount\":6}"));
        // Moving away first makes the PAGE load proof that LOGOUT reloaded the game.
        activity.openUrl("about:blank");
        call(activity, "LOGOUT", "{}");
        assertEquals(PAGE, page(activity).getLastLoadedUrl());
        call(activity, "EXIT", "{}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownTypeOrBadDataChangesNothing() {
        SdkMainActivity activity = start(SdkMainActivity.class, true).get();
        int logged = sdkLog().size();
        // "JUMP" is not a Js2AppType, "[1]" is an array rather than an object, and "not json" does
        // not parse. Bridge.call drops all three, so no log line appears and nothing finishes.
        call(activity, "JUMP", "{}");
        call(activity, "EXIT", "[1]");
        call(activity, "EXIT", "not json");
        assertEquals(logged, sdkLog().size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backGoesToSdkExitWhichDecidesKeyDown() {
        SdkMainActivity activity = start(SdkMainActivity.class, true).get();
        // The stub's onKeyDown returns its isSuper argument, so these results show what the
        // activity passed: true for back, false for other keys. Neither call may finish the
        // activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertFalse(activity.isFinishing());
        // Back must reach the stub's exit, which logs "exit" and finishes the attached activity.
        activity.onBackPressed();
        assertTrue(sdkLog().contains("exit"));
        assertTrue(activity.isFinishing());
    }

    @Override
    Class<SdkMainActivity> type() {
        return SdkMainActivity.class;
    }
}
