// Stand-in for the channel SDK (not the real one): writes to Android's log.
package platform.sdk.core.api;

import android.util.Log;

public class LogUtil {
    public static final String TAG = "platform.sdk";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
