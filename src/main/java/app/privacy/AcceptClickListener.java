/*
 * Handles the accept button by storing the signing time and then notifying onAccepted only if no
 * earlier response was counted. promptCount is shared on the consent object and incremented by all
 * three listeners.
 */
package app.privacy;

import android.content.DialogInterface;

public class AcceptClickListener implements DialogInterface.OnClickListener {

    public final PrivacyConsent consent;

    public AcceptClickListener(PrivacyConsent consent) {
        this.consent = consent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Saving first means hasSigned already reports true when the dialog's dismiss handler
        // runs.
        consent.saveSigningDate();
        // Only the first response reaches the callback
        if (consent.promptCount == 0) {
            PrivacyCallback callback = consent.listener;
            if (callback != null) {
                callback.onAccepted();
            }
        }
        consent.promptCount++;
    }
}
