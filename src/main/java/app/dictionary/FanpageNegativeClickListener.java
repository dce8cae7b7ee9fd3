/*
 * Handles a dialog click with one preference write and nothing else. It neither dismisses the
 * dialog nor reads which button fired, so every button it is attached to has the same effect.
 */
package app.dictionary;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Writes Version 36 to the "FacebookUtils" preferences, whichever dialog button is pressed.
 */
public final class FanpageNegativeClickListener implements DialogInterface.OnClickListener {
    public final Context context;

    public FanpageNegativeClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // apply() writes to disk asynchronously.
        SharedPreferences.Editor editor = this.context.getSharedPreferences("FacebookUtils", Context.MODE_PRIVATE).edit();
        // Overwrites any earlier value, so repeated clicks store the same 36.
        editor.putInt("Version", 36);
        editor.apply();
    }
}
