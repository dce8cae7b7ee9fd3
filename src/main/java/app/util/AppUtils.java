/*
 * Groups static helpers that read or write platform state through the Context they are given. They
 * cover the package manager's install time, a view intent for the fan page, the stored night mode,
 * a zip walk that buffers each accepted entry in memory, and the consent dialog. The dialog's
 * three listeners share one PrivacyConsent, which reports back to the caller's callback. No helper
 * keeps state between calls; night mode persists in shared preferences.
 */
package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.appcompat.app.AppCompatDelegate;

import app.privacy.AcceptClickListener;
import app.privacy.DeclineClickListener;
import app.privacy.DismissListener;
import app.privacy.PrivacyCallback;
import app.privacy.PrivacyConsent;
import app.zip.ZipEntryCallback;

import eu.lanlazo.slownikanagramatorliteraki.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Static helpers shared by the app: clock, install time, links, night mode, zip reading and the
 * privacy consent dialog.
 */
public final class AppUtils {

    /**
     * Now, in milliseconds since the epoch.
     */
    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * When the app was first installed, in milliseconds. The trial runs from here. An app that
     * the package manager does not know gives 0, so its trial has long expired.
     */
    public static long getInstallTime(Context context) {
        try {
            // Flag 0 asks for no extra package details; only firstInstallTime is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Opens the Facebook fan page, when some app can show it.
     */
    public static void openFacebookFanpage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.facebook_fanpage_uri)));
        // resolveActivity returns null when no installed activity handles the intent, and starting
        // it then would throw ActivityNotFoundException, so the link is dropped instead.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Stores the night mode where MyApplication reads it at start, and applies it now.
     */
    public static void setNightMode(Context context, int mode) {
        // Written with apply(), which updates the in-memory preferences at once, so a read later
        // in this process sees the new mode before the disk write ends.
        context.getSharedPreferences("NightUtils", Context.MODE_PRIVATE).edit().putInt("NightMode", mode).apply();
        // Changing the default night mode can recreate running AppCompat activities.
        AppCompatDelegate.setDefaultNightMode(mode);
    }

    /**
     * Reads a zip and hands the whole content of each entry that the callback accepts to
     * parseWords, until parseWords returns false. The stream is left open.
     */
    public static void readZip(InputStream input, int bufferSize, ZipEntryCallback callback) throws IOException {
        ZipInputStream zip = new ZipInputStream(input);
        // One buffer serves every entry; bufferSize also sets each entry's starting output size,
        // which grows as needed.
        byte[] buffer = new byte[bufferSize];
        for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
            // Rejected entries are never read; getNextEntry skips past their data.
            if (!callback.accepts(entry)) {
                continue;
            }
            ByteArrayOutputStream content = new ByteArrayOutputStream(bufferSize);
            // read returns -1 at the end of the current entry, not of the whole zip, so this loop
            // collects exactly one entry.
            for (int read = zip.read(buffer); read > 0; read = zip.read(buffer)) {
                content.write(buffer, 0, read);
            }
            // Example: with entries a, b and c all accepted, parseWords returning false for b
            // means c is never read.
            if (!callback.parseWords(entry, content.toByteArray())) {
                break;
            }
        }
    }

    /**
     * Shows the privacy policy of studio, published on websiteUri and dated policyDate, until the
     * user accepts it. Once signed, and unless alwaysShow, no dialog shows and the callback hears
     * onAccepted at once.
     */
    public static void showPrivacyPolicy(Context context, String studio, String websiteUri, String policyDate,
                                         boolean alwaysShow, PrivacyCallback callback) {
        PrivacyConsent consent = new PrivacyConsent(context,
                context.getString(R.string.privacyutils_alert_title),
                context.getString(R.string.privacyutils_alert_message, studio, websiteUri, policyDate),
                context.getString(R.string.privacyutils_alert_positive_button),
                callback);
        // With alwaysShow, a user who has signed still gets the dialog, and the callback hears
        // only through the dialog's listeners.
        if (consent.hasSigned() && !alwaysShow) {
            // A null callback is allowed; the early return still skips the dialog.
            if (callback != null) {
                callback.onAccepted();
            }
            return;
        }
        // Accept, decline and dismiss share one consent, which reports only the first response, so
        // a button click followed by the dismiss it causes gives a single answer.
        new AlertDialog.Builder(context)
                .setTitle(consent.title)
                .setMessage(consent.message)
                .setPositiveButton(consent.positiveLabel, new AcceptClickListener(consent))
                .setNegativeButton(R.string.privacyutils_alert_negative_button, new DeclineClickListener(consent))
                .setOnDismissListener(new DismissListener(consent))
                .show();
    }
}
