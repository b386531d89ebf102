/*
 * Switches the status-bar icon style of an activity's window by toggling one system UI flag.
 */
package co.torderex.cyz.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public class LightStatusBarUtils {

    /**
     * Dark status-bar icons on a light bar, light icons otherwise (API 23 and up).
     */
    public static void setLightStatusBar(Activity activity, boolean light) {
        // Below API 23 the flag does not exist, so the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            // Reading the current flags first keeps any other system UI flags set.
            int flags = decorView.getSystemUiVisibility();
            if (light) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }
}
