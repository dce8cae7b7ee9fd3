/*
 * Stand-in for AndroidX AppCompat's night-mode delegate (AppCompatDelegate under its shrunk name):
 * the default night mode, applied to the configuration of every AppCompatActivity.
 */
package a.b.k;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.List;

public class m {
    /**
     * -1 follows the system, 1 is never night, 2 always night, 3 night while saving battery.
     */
    public static int b_4 = -1;
    public static final List<Activity> activities = new ArrayList<>();

    /**
     * Sets the default night mode and recreates the running activities whose night state it
     * changes.
     */
    public static void c(int mode) {
        b_4 = mode;
        for (Activity activity : new ArrayList<>(activities)) {
            int uiMode = activity.getResources().getConfiguration().uiMode;
            if ((uiMode & Configuration.UI_MODE_NIGHT_MASK) != a(activity).uiMode) {
                activity.recreate();
            }
        }
    }

    /**
     * The configuration that the current mode lays over the context's own: just its night bits.
     */
    public static Configuration a(Context context) {
        int night;
        if (b_4 == 1) {
            night = Configuration.UI_MODE_NIGHT_NO;
        } else if (b_4 == 2) {
            night = Configuration.UI_MODE_NIGHT_YES;
        } else if (b_4 == 3) {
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
