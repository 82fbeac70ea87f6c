/*
 * Shared base for the two main-activity test classes. Static helpers start an activity with or
 * without the two permissions, reach its WebView shadow, call the bridge as the page would, read
 * the SDK log and compare the last script. The inherited lifecycle test runs in each subclass
 * against the activity that type() names.
 */
package com.wellevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.wellevex.tools.web.WebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.stream.Collectors;

import platform.sdk.core.api.LogUtil;

/** What the tests of both main activities share: the start, the page's side of the bridge, the lifecycle. */
abstract class PageTest {
    /**
     * The address both main activities are expected to load first.
     */
    static final String PAGE = "http://localhost:8080/index.html";

    static <T extends WebViewActivity> ActivityController<T> start(Class<T> type, boolean granted) {
        // Granting before the activity is built means its permission check during setup already
        // sees both permissions; with false, both stay ungranted.
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return Robolectric.buildActivity(type).setup();
    }

    static ShadowWebView page(WebViewActivity activity) {
        // Uses the same view id that WebViewActivity.onCreate looks up.
        return shadowOf((WebView) activity.findViewById(R.id.web_view));
    }

    /** As the page calls: window.AppBridge.call(type, json). */
    static void call(WebViewActivity activity, String type, String json) {
        ((WebViewActivity.Bridge) page(activity).getJavascriptInterface(WebViewActivity.BRIDGE_NAME)).call(type, json);
    }

    static List<String> sdkLog() {
        // Keeps only the messages logged under the stub's tag, in logging order, for the whole
        // test so far.
        return ShadowLog.getLogsForTag(LogUtil.TAG).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /**
     * Each subclass returns its activity class, so lifecycleReachesSdk runs once for each
     * activity.
     */
    abstract Class<? extends WebViewActivity> type();

    @Test
    public void lifecycleReachesSdk() {
        ActivityController<? extends WebViewActivity> controller = start(type(), true);
        WebViewActivity activity = controller.get();
        // Drives each lifecycle step once; newIntent delivers onNewIntent.
        controller.pause().stop().restart().start().resume().newIntent(new Intent());
        // Switching to landscape sets orientation 2 (ORIENTATION_LANDSCAPE), which is why the log
        // line expected is "onConfigurationChanged 2".
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        Intent request = new Intent(Intent.ACTION_PICK);
        activity.startActivityForResult(request, 3);
        // RESULT_OK is -1, giving "onActivityResult 3 -1".
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
        activity.onRequestPermissionsResult(10, new String[0], new int[]{PackageManager.PERMISSION_GRANTED});
        controller.destroy();
        List<String> log = sdkLog();
        for (String call : new String[]{"attach", "onStart", "onResume", "onPause", "onStop", "onRestart", "onDestroy",
                "onNewIntent", "onConfigurationChanged 2", "onActivityResult 3 -1", "onRequestPermissionsResult 10"}) {
            // Uses startsWith because some lines carry more after the name, such as the class name
            // after "attach" or the intent's text after "onNewIntent".
            assertTrue(call, log.stream().anyMatch(line -> line.startsWith(call)));
        }
    }

    static void assertJs(WebViewActivity activity, String type, boolean status, String text) {
        // Rebuilds the exact script that sendToJs produces. The type is placed between quotes
        // without escaping, so only plain type names compare correctly.
        assertEquals("app2Js(\"" + type + "\"," + status + "," + JSONObject.quote(text) + ")", page(activity).getLastEvaluatedJavascript());
    }
}
