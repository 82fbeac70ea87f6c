// Stand-in for the channel SDK (not the real one): screen orientation from the configuration.
package platform.sdk.core.api;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenUtil {
    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
