/*
 * Reports an outcome when the dialog closes without a counted button response, taking a stored
 * signing date as acceptance and anything else as a decline. After a button click promptCount is
 * already above zero, so this only increments it.
 */
package app.privacy;

import android.content.DialogInterface;

public class DismissListener implements DialogInterface.OnDismissListener {

    public final PrivacyConsent consent;

    public DismissListener(PrivacyConsent consent) {
        this.consent = consent;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // hasSigned reads the stored preference, so a date saved in an earlier session also counts
        // as accepted here.
        if (consent.hasSigned()) {
            if (consent.promptCount == 0) {
                PrivacyCallback callback = consent.listener;
                if (callback != null) {
                    callback.onAccepted();
                }
            }
            consent.promptCount++;
        } else {
            if (consent.promptCount == 0) {
                PrivacyCallback callback = consent.listener;
                if (callback != null) {
                    callback.onDeclined();
                }
            }
            consent.promptCount++;
        }
    }

}
