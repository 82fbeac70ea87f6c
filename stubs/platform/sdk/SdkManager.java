// Stand-in for the channel SDK (not the real one): sign-in, role reports, payment and exit answered
// through the callback given to SdkCore.init; the lifecycle calls only log.
package platform.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.KeyEvent;

import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;

import platform.sdk.core.api.GameParams;
import platform.sdk.core.api.LogUtil;
import platform.sdk.core.api.SdkCore;

/**
 * Answers each request at once, on the calling thread, through the callback that SdkCore.init
 * stored, so init must run before login, logout, submitRoleInfo, payByJson or exit; exit and
 * onBackPressed also need attach to have stored the activity that they finish.
 */
public class SdkManager {
    private static Activity activity;

    public static void attach(Activity act) {
        activity = act;
        LogUtil.log("attach " + act.getClass().getSimpleName());
    }

    /** The page address: the manifest's meta-data game_url. */
    public static String getGameUrl(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("game_url");
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void login() {
        LogUtil.log("login");
        String uid = UUID.randomUUID().toString().substring(0, 8);
        SdkCore.callback.onLogin(true, new JSONObject(Map.of("uid", uid, "token", UUID.randomUUID().toString())));
    }

    public static void logout() {
        LogUtil.log("logout");
        SdkCore.callback.onLogout(false, "");
    }

    public static void submitRoleInfo(SdkCore.RoleAction action, GameParams params) {
        String report = params.jsonObject.toString();
        LogUtil.log("submitRoleInfo " + action + " " + report);
        switch (action) {
            case CREATE:
                SdkCore.callback.onCreateRole(true, report);
                break;
            case UPDATE:
                SdkCore.callback.onRoleUpgrade(true, report);
                break;
            default:
                SdkCore.callback.onEnterGame(true, report);
                break;
        }
    }

    public static void payByJson(JSONObject jsonObject) {
        SdkCore.pay(new GameParams(jsonObject));
    }

    public static void exit() {
        LogUtil.log("exit");
        SdkCore.callback.onExit(true, "exit");
        activity.finish();
    }

    public static void onBackPressed() {
        exit();
    }

    public static boolean onKeyDown(int keyCode, KeyEvent event, boolean isSuper) {
        return isSuper;
    }

    public static void onStart() {
        LogUtil.log("onStart");
    }

    public static void onResume() {
        LogUtil.log("onResume");
    }

    public static void onPause() {
        LogUtil.log("onPause");
    }

    public static void onStop() {
        LogUtil.log("onStop");
    }

    public static void onRestart() {
        LogUtil.log("onRestart");
    }

    public static void onDestroy() {
        LogUtil.log("onDestroy");
    }

    public static void onNewIntent(Intent intent) {
        LogUtil.log("onNewIntent " + intent);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        LogUtil.log("onConfigurationChanged " + newConfig.orientation);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.log("onActivityResult " + requestCode + " " + resultCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.log("onRequestPermissionsResult " + requestCode);
    }
}
