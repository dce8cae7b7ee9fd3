/*
 * AppUtils.showPrivacyPolicy takes one of these, and also accepts null.
 */
package app.privacy;

/**
 * Told once whether the user accepted or declined the privacy policy.
 */
public interface PrivacyCallback {
    void onAccepted();

    void onDeclined();
}
