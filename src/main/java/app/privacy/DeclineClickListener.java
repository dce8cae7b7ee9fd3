/*
 * Handles the decline button: onDeclined fires only if no earlier response was counted, and
 * nothing is stored. It then increments the shared promptCount, so a following dismiss does not
 * report again.
 */
package app.privacy;

import android.content.DialogInterface;

public class DeclineClickListener implements DialogInterface.OnClickListener {

    public final PrivacyConsent consent;

    public DeclineClickListener(PrivacyConsent consent) {
        this.consent = consent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (consent.promptCount == 0) {
            PrivacyCallback callback = consent.listener;
            if (callback != null) {
                callback.onDeclined();
            }
        }
        consent.promptCount++;
    }
}
