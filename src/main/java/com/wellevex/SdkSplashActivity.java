/*
 * Shows a full-screen loading image that fades in over one second. After 1.2 s it opens
 * SdkMainActivity and finishes itself. The wait runs on a background thread held in timer so that
 * onDestroy can cancel it.
 */
package com.wellevex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import platform.sdk.core.api.ScreenUtil;

/**
 * 调用 Sdk的闪屏页面
 */
public class SdkSplashActivity extends Activity {
    // The splash wait; interrupted in onDestroy, so a rotated or left splash opens nothing.
    private Thread timer;

    public void openSdkMainActivity() {
        startActivity(new Intent(this, SdkMainActivity.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window calls come before setContentView, which Android requires for window
        // features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_loading);
        LinearLayout ivLoading = findViewById(R.id.cz_activity_loading_ll_p);
        // The image matches the orientation read once at creation.
        if (ScreenUtil.isPortrait(this)) {
            ivLoading.setBackgroundResource(R.drawable.cz_loading_p);
        } else {
            ivLoading.setBackgroundResource(R.drawable.cz_loading_l);
        }
        ivLoading.setVisibility(View.VISIBLE);
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(1000);
        ivLoading.startAnimation(anim);
        timer = new Thread() {
            @Override
            public void run() {
                // An interrupt during the sleep throws into the catch, so openSdkMainActivity is
                // skipped.
                try {
                    Thread.sleep(1200);
                    // Runs on the timer thread; finish removes the splash so back does not return
                    // to it.
                    openSdkMainActivity();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        timer.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.interrupt();
    }
}
