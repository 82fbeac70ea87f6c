/*
 * Hosts the game page in the inherited web view and passes only the login result from the SDK back
 * to the page. Its SDK callback forwards onLogin and leaves every other event empty. setup stores
 * the game URL, and the phone-state check either starts the SDK at once or leaves that to
 * onRequestPermissionsResult. Page requests in onJsCall become SDK calls without any throttling.
 * Lifecycle, key, intent, activity-result and permission events are handed to SdkManager.
 */
package com.wellevex;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.KeyEvent;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import platform.sdk.SdkManager;
import platform.sdk.core.api.GameParams;
import platform.sdk.core.api.LogUtil;
import platform.sdk.core.api.SdkCallback;
import platform.sdk.core.api.SdkCore;

import com.wellevex.tools.web.WebViewActivity;

import org.json.JSONObject;

public class SdkMainActivity extends WebViewActivity {
    /**
     * Request code matched in onRequestPermissionsResult; results carrying other codes only reach
     * the SDK.
     */
    private static final int REQUEST_PHONE_PERMISSIONS = 1;
    // 在 UI 线程把结果回传给页面
    private void showResultOnUiThread(final Js2AppType js2AppType, final boolean status, final String str) {
        // Posting makes sendToJs run on the UI thread whichever thread the SDK used, and failures
        // are sent to the page as well as successes.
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
    private void initSdk() {
        // 初始化SDK
        SdkCore.init(this, new SdkCallback() {
            // Every callback except onLogin is empty, so role, pay, exit, init and logout results
            // never reach the page.
            @Override
            public void onRoleUpgrade(boolean status, String str) {
            }


            @Override
            public void onEnterGame(boolean status, String str) {

            }

            // 返回退出结果
            @Override
            public void onExit(boolean isSuccess, String str) {
            }

            @Override
            public void onInit(boolean success, String str) {
            }

            @Override
            public void onCreateRole(boolean status, String str) {

            }

            @Override
            public void onLogout(boolean showSplash, String splashView) {
            }

            @Override
            public void onPay(boolean isSuccess, String str) {

            }

            @Override
            public void onLogin(boolean loginSucc, JSONObject jsonObject) {
                // Both success and failure reach the page, with the SDK's JSON passed as text.
                showResultOnUiThread(Js2AppType.LOGIN, loginSucc, jsonObject.toString());
            }

        });
    }

    private void requestPhonePermissions(Context act  ) {
        // Below API 23 no runtime check is needed. Otherwise READ_PHONE_STATE alone decides
        // whether both permissions are requested.
        boolean hasPermission = Integer.parseInt(android.os.Build.VERSION.SDK) < android.os.Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(act,
                android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        if (!hasPermission) {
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
        super.onResume();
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
        // The base class handles the key first, and the SDK receives that answer; the SDK's return
        // value decides whether the key counts as consumed.
        boolean isSuper = super.onKeyDown(keyCode, event);
        return SdkManager.onKeyDown(keyCode, event, isSuper);
    }

    @Override
    public void onBackPressed() {
        // The base implementation is skipped, so back presses reaching here do not close the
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
        // The SDK sees the result before initSdk runs.
        SdkManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // initSdk runs, for this screen's own request only, whether the permission was granted,
        // denied or the dialog cancelled (empty grantResults).
        if (requestCode != REQUEST_PHONE_PERMISSIONS) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initSdk();
        } else {
            initSdk();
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
        switch (js2AppType) {
            case INIT:
                // Answered at once with an empty success; the SDK is not initialised again.
                showResultOnUiThread(Js2AppType.INIT, true, "");
                break;
            case LOGIN:
                // No throttle here, so each page request starts a login.
                SdkManager.login();
                break;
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
                // The page's JSON goes to the SDK as it is, without being wrapped in GameParams.
                SdkManager.payByJson(jsonObject);
                break;
            case LOGOUT:
                // Logout only resets the web view; no SDK logout call is made.
                resetWebView();
                break;
            case EXIT:

                SdkManager.exit();
                break;
            default:
                break;
        }
    }

    @Override
    public void setup() {
        // gameUrl is set before the SDK can start.
        gameUrl = SdkManager.getGameUrl(this);
        requestPhonePermissions(this);
    }

    @Override
    public void onPageLoaded() {}
}
