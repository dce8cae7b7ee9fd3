/*
 * Holds the consent dialog's texts, callback and context, and records acceptance as a timestamp in
 * the "PrivacyUtils" shared preferences. The three listeners read listener and promptCount from
 * one instance, so they must share it for the first-response rule to hold.
 */
package app.privacy;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class PrivacyConsent {

    public Context context;
    public String title;
    public String message;
    public String positiveLabel;
    public PrivacyCallback listener;

    public final boolean hasSigned() {
        SharedPreferences prefs = context.getSharedPreferences("PrivacyUtils", Context.MODE_PRIVATE);

        // The default of 0 means no date was ever saved; a stored 0 would also read as unsigned.
        final long signingMillis = prefs.getLong("SigningDate", 0);
        Date signingDate = signingMillis != 0 ? new Date(signingMillis) : null;

        return (signingDate != null);
    }

    public final void saveSigningDate() {
        Date currentDate = new Date();
        SharedPreferences.Editor prefsEditor = this.context.getSharedPreferences("PrivacyUtils",
                Context.MODE_PRIVATE).edit();
        prefsEditor.putLong("SigningDate", currentDate.getTime());
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // an immediate hasSigned call sees the new date.
        prefsEditor.apply();
    }

    /**
     * Counts responses across all listeners; nothing in this class resets it, so one instance
     * notifies its callback at most once.
     */
    public int promptCount = 0;

    public PrivacyConsent(Context context, String title, String message, String positiveLabel,
                          PrivacyCallback listener) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.positiveLabel = positiveLabel;
        this.listener = listener;
    }

}
