/*
 * Drives MainActivity through the AppHost rule, and reads dialogs from ShadowAlertDialog, started
 * intents from the activity's shadow and choices from shared preferences. Each test checks both
 * sides of a choice: what the app shows next and what it stores. Preference getters use defaults
 * that differ from the expected value, so a passing assert proves the write happened. Tests that
 * open links first call AppHost.installBrowser, because without a handler the app starts nothing.
 */
package eu.lanlazo.slownikanagramatorliteraki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.Menu;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDelegate;

import app.ids.NightModeIds;
import app.privacy.AcceptClickListener;
import app.privacy.DeclineClickListener;
import app.privacy.DismissListener;
import app.privacy.PrivacyCallback;
import app.privacy.PrivacyConsent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Privacy consent, the fan-page invitation, the quit dialog and the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MenusDialogsTest {
    @Rule
    public final AppHost host = new AppHost();
    /**
     * The test Application, whose preferences are the ones the activity reads and writes.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Returns and removes the oldest intent the activity started, or null when there is none.
     */
    private Intent nextStarted() {
        return shadowOf(host.activity).getNextStartedActivity();
    }

    @Test
    public void consentShowsUntilAcceptedThenFanpageInvitationUntilAnswered() {
        AppHost.installBrowser();
        // start idles, so the consent dialog is already built and is the latest dialog when read.
        host.start();
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.privacyutils_alert_title), shadowOf(consent).getTitle());
        assertTrue(shadowOf(consent).getMessage().toString().contains("Example Studio"));
        // Pausing and resuming without an answer shows the consent again.
        host.controller.pause().resume();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.privacyutils_alert_title), shadowOf(again).getTitle());

        // Accepts on the dialog shown after the resume.
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
        assertTrue(prefs("PrivacyUtils").getLong("SigningDate", 0) > 0);
        // The fan-page invitation follows acceptance in the same run, with no restart.
        AlertDialog invitation = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.facebook_fanpage_title), shadowOf(invitation).getTitle());
        // The visit button sits inside the dialog's own layout; its link resolves only because a
        // browser was installed.
        invitation.findViewById(R.id.buttonVisitFacebookFanpage).performClick();
        assertEquals(context.getString(R.string.facebook_fanpage_uri), nextStarted().getDataString());
        // Either invitation button stores Version 36; here the positive one is used.
        invitation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
        assertEquals(36, prefs("FacebookUtils").getInt("Version", 0));

        host.controller.pause().resume();
        // Once both dialogs are answered, a resume shows no new dialog, so the latest is still the
        // invitation.
        assertSame(invitation, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void signedConsentShowsNoDialogAndAcceptsAtOnce() {
        // A stored SigningDate of 1 is enough to count as signed.
        prefs("PrivacyUtils").edit().putLong("SigningDate", 1).apply();
        host.start();
        // With consent already signed, the first dialog after start is the invitation.
        AlertDialog invitation = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.facebook_fanpage_title), shadowOf(invitation).getTitle());
        // The negative button stores the same Version 36 as the positive one.
        invitation.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.idle();
        assertEquals(36, prefs("FacebookUtils").getInt("Version", 0));
    }

    /**
     * Counts each callback, so a test can prove that a second response was swallowed.
     */
    private static class Responses implements PrivacyCallback {
        int accepted;
        int declined;

        public void onAccepted() {
            accepted++;
        }

        public void onDeclined() {
            declined++;
        }
    }

    @Test
    public void consentListenersReportOnlyTheFirstResponse() {
        Responses responses = new Responses();
        // Empty title, message and label do no harm, since no dialog is built; the listeners are
        // called by hand.
        PrivacyConsent consent = new PrivacyConsent(context, "", "", "", responses);
        // Dismissing first answers as a decline; the later accept is not reported but still signs
        // the consent.
        new DismissListener(consent).onDismiss(null);
        new AcceptClickListener(consent).onClick(null, 0);
        assertEquals(1, responses.declined);
        assertEquals(0, responses.accepted);
        assertTrue(consent.hasSigned());

        Responses signed = new Responses();
        // This consent reads the preferences just signed, so it starts out signed.
        consent = new PrivacyConsent(context, "", "", "", signed);
        // On a signed consent the dismiss reports accepted, and the decline that follows is
        // swallowed.
        new DismissListener(consent).onDismiss(null);
        new DeclineClickListener(consent).onClick(null, 0);
        assertEquals(1, signed.accepted);
        assertEquals(0, signed.declined);
    }

    @Test
    public void backAsksBeforeQuitting() {
        AppHost.installBrowser();
        MainActivity activity = host.start();
        // Back opens the quit dialog instead of finishing.
        activity.onBackPressed();
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.quit_message), shadowOf(quit).getMessage().toString());
        // Negative closes the dialog and keeps the activity running.
        quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.idle();
        assertFalse(quit.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // Neutral opens this package's store page through a market: link.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        host.idle();
        assertEquals("market://details?id=" + context.getPackageName(), nextStarted().getDataString());

        activity.onBackPressed();
        // Positive finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Builds a fresh menu on each call, so item visibility and checks reflect the state at that
     * moment.
     */
    private Menu preparedMenu() {
        MainActivity activity = host.controller.get();
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    @Test
    public void keepScreenOnItemsSetTheFlagStoreItAndShowTheOtherItem() {
        MainActivity activity = host.start();
        // Keep-screen-on starts enabled, with the off item offered.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(preparedMenu().findItem(R.id.action_keep_screen_off).isVisible());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_keep_screen_off));
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertFalse(prefs("Main").getBoolean("KeepScreenOn", true));
        // Only the item that would flip the current state is visible.
        assertTrue(preparedMenu().findItem(R.id.action_keep_screen_on).isVisible());
        assertFalse(preparedMenu().findItem(R.id.action_keep_screen_off).isVisible());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_keep_screen_on));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(prefs("Main").getBoolean("KeepScreenOn", false));
        assertFalse(preparedMenu().findItem(R.id.action_keep_screen_on).isVisible());
        assertTrue(preparedMenu().findItem(R.id.action_keep_screen_off).isVisible());
    }

    @Test
    public void nightModeItemsStoreApplyAndCheckTheirMode() {
        // Stores mode 2 and calls Application.onCreate again, since the app was created before
        // this write and must read the stored mode at start.
        prefs("NightUtils").edit().putInt("NightMode", 2).apply();
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(2, AppCompatDelegate.getDefaultNightMode());
        MainActivity activity = host.start();
        int night = activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        assertEquals(Configuration.UI_MODE_NIGHT_YES, night);

        int[] ids = {NightModeIds.action_night_mode_no, NightModeIds.action_night_mode_yes,
                NightModeIds.action_night_mode_auto_battery, NightModeIds.action_night_mode_follow_system};
        // The values of AppCompatDelegate's MODE_NIGHT_NO, MODE_NIGHT_YES, MODE_NIGHT_AUTO_BATTERY
        // and MODE_NIGHT_FOLLOW_SYSTEM, in the same order as ids.
        int[] modes = {1, 2, 3, -1};
        // The test expects day for auto-battery and follow-system in this environment.
        int[] nights = {Configuration.UI_MODE_NIGHT_NO, Configuration.UI_MODE_NIGHT_YES,
                Configuration.UI_MODE_NIGHT_NO, Configuration.UI_MODE_NIGHT_NO};
        for (int chosen = 0; chosen < ids.length; chosen++) {
            host.controller.get().onOptionsItemSelected(new RoboMenuItem(ids[chosen]));
            // idle lets any configuration change started by the new mode finish before the checks
            // run.
            host.idle();
            // Each choice is both stored and applied as the default night mode.
            assertEquals(modes[chosen], prefs("NightUtils").getInt("NightMode", 0));
            assertEquals(modes[chosen], AppCompatDelegate.getDefaultNightMode());
            night = host.controller.get().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            assertEquals(nights[chosen], night);
            Menu menu = preparedMenu();
            for (int item = 0; item < ids.length; item++) {
                // Exactly the chosen item is checked, so the four act as a single-choice group.
                assertEquals(item == chosen, menu.findItem(ids[item]).isChecked());
            }
        }
    }

    @Test
    public void menuOpensFanpageStoreRatingAndAbout() {
        MainActivity activity = host.start();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_rate_this_app));
        // With no browser installed, the rating link resolves to nothing and no intent starts.
        assertNull(nextStarted());

        AppHost.installBrowser();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_share_on_facebook));
        // The share item opens the fan-page link.
        assertEquals(context.getString(R.string.facebook_fanpage_uri), nextStarted().getDataString());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_rate_this_app));
        assertEquals("market://details?id=" + context.getPackageName(), nextStarted().getDataString());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_about));
        // About starts AboutActivity through an explicit intent, checked by class name.
        assertEquals(AboutActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
