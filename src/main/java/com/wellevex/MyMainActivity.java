/*
 * Hosts the game page in the inherited web view and connects it to the platform SDK. setup stores
 * the game URL and checks the phone-state permission. initSdk runs either at once or when the
 * permission dialog returns, and registers a callback. Most callback results reach the page
 * through showResult, while a successful login can instead reload the page at a built URL. Page
 * requests arrive in onJsCall and become SDK calls, with login throttled by a static one-second
 * gate. Lifecycle, configuration, intent and activity-result events go to the base class first and
 * then to SdkManager.
 */
package com.wellevex;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import platform.sdk.SdkManager;
import platform.sdk.core.api.GameParams;
import platform.sdk.core.api.LogUtil;
import platform.sdk.core.api.SdkCallback;
import platform.sdk.core.api.SdkCore;

import com.wellevex.tools.web.WebViewActivity;

import org.json.JSONObject;

public class MyMainActivity extends WebViewActivity {

    // 定义最小间隔时间（毫秒）和上一次调用时间
    public static final int MIN_INTERVAL_MS = 1000;
    private static final int REQUEST_PHONE_PERMISSIONS = 10;
    /**
     * Static, so the throttle is shared by every instance of this activity. Starting at 0 lets the
     * first check pass, because the current epoch time is far above 1000 ms.
     */
    public static long lastCallTime = 0;
    public Boolean loginRequested = false;

    // 失败时用 Toast 提示，成功时在 UI 线程把结果回传给页面
    private void showResult(Js2AppType js2AppType, boolean status, String str) {
        // Failures never reach the page from here: they are only shown as a short Toast carrying
        // the SDK's message.
        if (!status) {
            // 展示失败结果
            Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
        } else {
            // Posting makes sendToJs run on the UI thread, whichever thread the SDK callback used.
            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // 在这里更新UI
                            sendToJs(js2AppType, status, str);
                        }
                    }
            );
        }
    }

    @Override
    public void setup() {
        // gameUrl is set before the SDK can start, because onLogin builds its reload address from
        // it.
        gameUrl = SdkManager.getGameUrl(this);
        // 申请权限
        requestPhonePermissions(this);
    }
    private void initSdk() {
        // Any exception thrown by init becomes a failed INIT result, which shows as a Toast
        // through showResult.
        try {
            // 初始化SDK
            SdkCore.init(this, new SdkCallback() {
                @Override
                public void onRoleUpgrade(boolean status, String str) {
                    showResult(Js2AppType.ROLEUPGRADE, status, str);
                }


                @Override
                public void onEnterGame(boolean status, String str) {
                    showResult(Js2AppType.ENTERGAME, status, str);
                }

                // 返回退出结果
                @Override
                public void onExit(boolean isSuccess, String str) {
                    showResult(Js2AppType.EXIT, isSuccess, str);
                }

                @Override
                public void onInit(boolean success, String str) {
                    showResult(Js2AppType.INIT, success, str);
                }

                @Override
                public void onCreateRole(boolean status, String str) {
                    showResult(Js2AppType.CREATEROLE, status, str);
                }

                @Override
                public void onLogout(boolean showSplash, String splashView) {
                    // Logout bypasses showResult: the page is reset and the native login button is
                    // shown again.
                    resetWebView();
                    loginButton.setVisibility(View.VISIBLE);

                }

                @Override
                public void onPay(boolean isSuccess, String str) {
                    showResult(Js2AppType.PAY, isSuccess, str);
                }

                @Override
                public void onLogin(boolean loginSucc, JSONObject jsonObject) {
                    // A failed login only brings the login button back; the page is told nothing.
                    if (!loginSucc) {
                        loginButton.setVisibility(View.VISIBLE);
                        return;
                    }
                    // For game URLs containing any of these three substrings, the login data is
                    // appended as a query string and the page is reopened at that address instead
                    // of receiving a LOGIN message.
                    if (gameUrl.contains("quick") || gameUrl.contains("xiwanwd") || gameUrl.contains("hongshouzhi")) {
                        String url = gameUrl + "?" + buildQuery(jsonObject.toString());
                        openUrl(url);
                    } else {
                        showResult(Js2AppType.LOGIN, loginSucc, jsonObject.toString());
                    }
                    // Reached by both successful branches, so the button hides whenever login
                    // succeeds.
                    loginButton.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            final String errorMessage = "error:init failed." + e.getMessage();
            showResult(Js2AppType.INIT, false, errorMessage);
        }
    }
    /**
     * Returns true when at least MIN_INTERVAL_MS has passed since the previous call, and records
     * this call's time either way, so a blocked call also restarts the wait: with the stored time
     * already over a second old, calls at t, t+600 and t+1500 ms give true, false, false, since
     * 1500 - 600 = 900 < 1000.
     */
    public static boolean isIntervalElapsed() {
        long currentTime = System.currentTimeMillis();
        boolean result = (currentTime - lastCallTime) >= MIN_INTERVAL_MS;
        lastCallTime = currentTime;
        return result;
    }
    private void requestPhonePermissions(Context act  ) {
        // Below API 23 there are no runtime permissions, so the check is skipped. Only
        // READ_PHONE_STATE is checked, although both permissions are requested below.
        boolean hasPermission = Integer.parseInt(android.os.Build.VERSION.SDK) < android.os.Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(act,
                android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        if (!hasPermission) {
            // The cast needs an Activity. In this branch the SDK is started later, from
            // onRequestPermissionsResult, not here.
            ActivityCompat.requestPermissions((Activity) act,
                    new String[]{android.Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PHONE_PERMISSIONS);
        } else {
            initSdk();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        SdkManager.onStart();
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        SdkManager.attach(this);
    }

    @Override
    public void onResume() {
        try {
            // An exception from the base onResume is swallowed so that SdkManager.onResume still
            // runs.
            super.onResume();
        } catch (Exception e) {
            e.getMessage();

        }
        SdkManager.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        SdkManager.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SdkManager.onConfigurationChanged(newConfig);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SdkManager.onNewIntent(intent);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        SdkManager.onRestart();
    }

    @Override
    public void onStop() {
        super.onStop();
        SdkManager.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SdkManager.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is consumed and turned into an SDK exit request.
        // Auto-repeat events of a held key, and all other keys, go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 返回键交由SDK处理退出
            SdkManager.exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The base implementation is not called, so back presses reaching here do not finish the
        // activity by themselves.
        SdkManager.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SdkManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any exception from initSdk or from forwarding to the SDK is only printed.
        try {
            // initSdk runs whether or not the permission was granted, also on an interrupted
            // request (empty grantResults).
            if (requestCode == REQUEST_PHONE_PERMISSIONS && grantResults != null) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initSdk();
                } else {
                    initSdk();
                }
            }
            // The SDK gets the result after initSdk has run, and not at all when grantResults is
            // null.
            if (grantResults != null) {
                SdkManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
    /**
     * 统一处理的js=>各个SDK的接口集合
     * @param js2AppType
     * @param jsonObject
     */
    @Override
    public void onJsCall(Js2AppType js2AppType, JSONObject jsonObject) {
        // 根据 js2AppType 调用不同的接口
        LogUtil.log("jsToApp:" + jsonObject.toString() + "\n type: " + js2AppType);
        // Each page request maps to one SDK call, and results come back later through the callback
        // registered in initSdk. INIT is the exception: it is answered at once and does not run
        // initSdk again.
        switch (js2AppType) {
            case INIT:
                showResult(Js2AppType.INIT, true, "");
                break;
            //调用登录
            case LOGIN:
                loginRequested = true;
                // Requests within a second of the previous request are dropped, not queued; see
                // isIntervalElapsed.
                if (isIntervalElapsed()) {
                    SdkManager.login();
                }
                break;
            //上报角色信息
            case CREATEROLE:
                SdkManager.submitRoleInfo(SdkCore.RoleAction.CREATE, new GameParams(jsonObject));
                break;
            case ROLEUPGRADE:
                SdkManager.submitRoleInfo(SdkCore.RoleAction.UPDATE, new GameParams(jsonObject));
                break;
            case ENTERGAME:
                SdkManager.submitRoleInfo(SdkCore.RoleAction.ENTER_GAME, new GameParams(jsonObject));
                break;
            case PAY:
                // Payment goes straight to SdkCore, while the other requests here go through
                // SdkManager.
                SdkCore.pay(new GameParams(jsonObject));
                break;
            case LOGOUT:
                SdkManager.logout();
                break;
            case EXIT:
                SdkManager.exit();
                break;
            default:
                break;
        }
    }

    /**
     * Nothing is done when the page finishes loading.
     */
    @Override
    public void onPageLoaded() {}
}
