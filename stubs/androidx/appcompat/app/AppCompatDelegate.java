/*
 * Stand-in for AndroidX AppCompat's AppCompatDelegate: the default night mode, applied to the
 * configuration of every AppCompatActivity.
 */
package androidx.appcompat.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.List;

public class AppCompatDelegate {
    public static final int MODE_NIGHT_FOLLOW_SYSTEM = -1;
    public static final int MODE_NIGHT_NO = 1;
    public static final int MODE_NIGHT_YES = 2;
    public static final int MODE_NIGHT_AUTO_BATTERY = 3;

    /**
     * Starts at MODE_NIGHT_FOLLOW_SYSTEM, so getDefaultNightMode gives -1 before any set, where
     * AppCompat starts at MODE_NIGHT_UNSPECIFIED.
     */
    private static int sDefaultNightMode = MODE_NIGHT_FOLLOW_SYSTEM;
    static final List<Activity> activities = new ArrayList<>();

    public static int getDefaultNightMode() {
        return sDefaultNightMode;
    }

    /**
     * Sets the default night mode and recreates the running activities whose night state it
     * changes.
     */
    public static void setDefaultNightMode(int mode) {
        // Any int is stored here; an unknown mode falls through to the system night bits, where
        // AppCompat ignores modes it does not know.
        sDefaultNightMode = mode;
        for (Activity activity : new ArrayList<>(activities)) {
            int uiMode = activity.getResources().getConfiguration().uiMode;
            if ((uiMode & Configuration.UI_MODE_NIGHT_MASK) != nightModeConfiguration(activity).uiMode) {
                activity.recreate();
            }
        }
    }

    /**
     * The configuration that the current mode lays over the context's own: just its night bits.
     */
    static Configuration nightModeConfiguration(Context context) {
        int night;
        if (sDefaultNightMode == MODE_NIGHT_NO) {
            night = Configuration.UI_MODE_NIGHT_NO;
        } else if (sDefaultNightMode == MODE_NIGHT_YES) {
            night = Configuration.UI_MODE_NIGHT_YES;
        } else if (sDefaultNightMode == MODE_NIGHT_AUTO_BATTERY) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            night = powerManager != null && powerManager.isPowerSaveMode()
                    ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO;
        } else {
            night = Resources.getSystem().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        }
        Configuration configuration = new Configuration();
        configuration.uiMode = night;
        return configuration;
    }
}
