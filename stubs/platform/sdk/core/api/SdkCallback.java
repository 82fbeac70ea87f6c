// Stand-in for the channel SDK (not the real one): the answers that SdkCore and SdkManager give.
package platform.sdk.core.api;

import org.json.JSONObject;

public interface SdkCallback {
    void onInit(boolean success, String str);

    void onLogin(boolean loginSucc, JSONObject jsonObject);

    void onLogout(boolean showSplash, String splashView);

    void onCreateRole(boolean status, String str);

    void onRoleUpgrade(boolean status, String str);

    void onEnterGame(boolean status, String str);

    void onPay(boolean isSuccess, String str);

    void onExit(boolean isSuccess, String str);
}
