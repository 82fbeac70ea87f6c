/*
 * Walks the app as a launcher would, under Robolectric. It asks the package manager for the
 * package's MAIN/LAUNCHER activities, builds each through full setup, and prints what is on
 * screen. An entry that is not a WebViewActivity is treated as a screen that hands over: after a
 * real 1.5 s wait, the runner opens the activity it started. For a WebViewActivity, open reports
 * the loaded address and the button state. If permissions were requested, it grants them and
 * delivers the answer, then prints the last script the page received.
 */
package com.wellevex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.wellevex.tools.web.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: opens each launcher entry of the manifest as the system would and prints what is on
 * screen. Not a test (mvn test leaves it out); run it with mvn test -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (ResolveInfo entry : pm.queryIntentActivities(main, 0)) {
            // Copies main so the action and category stay, then names the resolved activity so the
            // intent is explicit; open needs that to find the class.
            Intent intent = new Intent(main).setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
            System.out.println("== launcher entry " + entry.activityInfo.name);
            Activity activity = open(intent);
            if (!(activity instanceof WebViewActivity)) {
                // A real-time wait for the entry to start its next screen. Only that first
                // follow-on screen is opened; a screen it starts in turn is not followed.
                Thread.sleep(1500);
                Intent next = shadowOf(activity).getNextStartedActivity();
                System.out.println("after 1.5 s: finished=" + activity.isFinishing() + ", opens " + next.getComponent().getClassName());
                activity = open(next);
            }
        }
    }

    private static Activity open(Intent intent) throws Exception {
        // Loads the class by the component's name. setup() drives create, start and resume, so the
        // screen is shown in its resumed state.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        System.out.println("on screen: " + activity.getLocalClassName());
        if (activity instanceof WebViewActivity) {
            WebViewActivity web = (WebViewActivity) activity;
            System.out.println("page loaded: " + PageTest.page(web).getLastLoadedUrl());
            System.out.println("login button shows: " + (web.loginButton.getVisibility() == View.VISIBLE));
            // Null when the activity made no permission request during setup.
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            if (asked == null) {
                System.out.println("permissions asked: none (granted before)");
            } else {
                System.out.println("permissions asked: " + String.join(", ", asked.requestedPermissions));
                System.out.println("user taps Allow");
                // Grants in the shadow application first, so later permission checks also see the
                // permissions as granted, not just this one answer.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                // A new int array is all zeros, and PERMISSION_GRANTED is 0, so every entry reads
                // as granted.
                int[] results = new int[asked.requestedPermissions.length];
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
                System.out.println("page got: " + PageTest.page(web).getLastEvaluatedJavascript());
            }
        }
        return activity;
    }
}
