/*
 * Stand-in for the Play Billing library's logger (under its shrunk name): writes to the Android
 * log.
 */
package b.b.a.a.a.a;

import android.util.Log;

public final class a_2 {
    public static void b(String tag, String message) {
        Log.w(tag, message);
    }
}
