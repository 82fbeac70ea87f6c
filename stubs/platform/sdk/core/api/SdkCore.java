// Stand-in for the channel SDK (not the real one): keeps the game's callback and answers payments unpaid,
// as there is no billing here.
package platform.sdk.core.api;

import android.app.Activity;

public class SdkCore {
    public enum RoleAction { CREATE, UPDATE, ENTER_GAME }

    /** The callback of the last init; SdkManager answers through it. */
    public static SdkCallback callback;

    public static void init(Activity activity, SdkCallback sdkCallback) {
        LogUtil.log("init " + activity.getLocalClassName());
        callback = sdkCallback;
        callback.onInit(true, "init");
    }

    public static void pay(GameParams params) {
        LogUtil.log("pay " + params.jsonObject);
        callback.onPay(false, "unpaid: no billing in this stand-in");
    }
}
