/*
 * Checks SdkSplashActivity. The window must be full screen, the loading image must match the
 * orientation, and the image must fade in over one second. After a real 2000 ms wait,
 * SdkMainActivity must be started and the splash must be finishing. A second test checks that
 * rotating or leaving during the wait still leads to exactly one start.
 */
package com.wellevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class SdkSplashActivityTest {
    private static View image(SdkSplashActivity activity) {
        // The view whose background and animation the tests read.
        return activity.findViewById(R.id.cz_activity_loading_ll_p);
    }

    @Test
    public void fadesInPortraitImageThenOpensMainScreen() throws Exception {
        // Only create runs, enough for the layout and the animation to exist.
        SdkSplashActivity activity = Robolectric.buildActivity(SdkSplashActivity.class).create().get();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(R.drawable.cz_loading_p, shadowOf(image(activity).getBackground()).getCreatedFromResId());
        assertEquals(1000, image(activity).getAnimation().getDuration());
        // Nothing may be started right after create; the handover waits.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        Thread.sleep(2000);
        assertEquals(SdkMainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rotatingOrLeavingDuringWaitOpensMainOnlyFromScreenShown() throws Exception {
        // One splash is recreated as on rotation, while another is fully torn down as when the
        // user leaves.
        Robolectric.buildActivity(SdkSplashActivity.class).setup().recreate();
        Robolectric.buildActivity(SdkSplashActivity.class).setup().pause().stop().destroy();
        Thread.sleep(2000);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // getNextStartedActivity removes each intent it returns, so a second null shows that
        // exactly one start happened across both splashes.
        assertNotNull(app.getNextStartedActivity());
        assertNull(app.getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "land")
    public void showsLandscapeImageInLandscape() {
        SdkSplashActivity activity = Robolectric.setupActivity(SdkSplashActivity.class);
        assertEquals(R.drawable.cz_loading_l, shadowOf(image(activity).getBackground()).getCreatedFromResId());
    }
}
