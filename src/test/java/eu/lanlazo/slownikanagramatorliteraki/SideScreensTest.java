/*
 * Drives the side screens of the app under Robolectric through the AppHost rule: the about screen,
 * voice input on the keyword field and the ads web view. Each test builds its own activity after
 * setting preferences, shadows or network state, because those values are read when the activity
 * is created. The about screen is checked by clicking the children of its root layout by position.
 * Voice tests take the latest ShadowSpeechRecognizer and fire results and errors on it. The ads
 * tests start the main activity twice, changing the network or passing a saved state between the
 * starts.
 */
package eu.lanlazo.slownikanagramatorliteraki;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import app.dictionary.SettingsStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Voice input, the about screen and the ads view.
 */
@RunWith(RobolectricTestRunner.class)
public class SideScreensTest {
    @Rule
    public final AppHost host = new AppHost();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds and sets up a new AboutActivity on every call, so it reads the settings as they stand
     * at that moment; the version test depends on this to see the label change after setPremium.
     */
    private AboutActivity about() {
        return host.open(Robolectric.buildActivity(AboutActivity.class).setup()).get();
    }

    /**
     * Returns the message as a plain String; the tests check only its ending, where the version
     * label sits.
     */
    private static String message(AboutActivity activity) {
        return activity.<TextView>findViewById(R.id.textViewAboutMessage).getText().toString();
    }

    @Test
    public void aboutShowsVersionWithPremiumOrDemoLabel() {
        // No premium flag has been stored yet, so the demo label is expected; the second about()
        // call reads the flag written on the next line.
        assertTrue(message(about()).endsWith("Wersja 4.6 (wersja próbna)"));
        new SettingsStore(context).setPremium(true);
        assertTrue(message(about()).endsWith("Wersja 4.6 (premium)"));
    }

    @Test
    public void aboutButtonsShowPolicyOpenLinksAndUpFinishes() {
        // Writes the PrivacyUtils preference before the activity is built, so the value is already
        // stored when the about screen starts.
        context.getSharedPreferences("PrivacyUtils", Context.MODE_PRIVATE).edit().putLong("SigningDate", 1).apply();
        AppHost.installBrowser();
        AboutActivity activity = about();
        // The first child of android.R.id.content is the screen's root layout, and children 2 to 5
        // are taken by index, so reordering that layout changes what each click hits.
        ViewGroup screen = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        screen.getChildAt(2).performClick();
        AlertDialog policy = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.privacyutils_alert_title), shadowOf(policy).getTitle());
        assertTrue(policy.isShowing());

        // The array follows the order of children 3, 4 and 5: the store page for this package,
        // then the fan page, then the store page from resources.
        String[] expected = {"market://details?id=" + context.getPackageName(),
                context.getString(R.string.facebook_fanpage_uri),
                context.getString(R.string.about_visit_google_play_store_uri)};
        // getNextStartedActivity removes the intent it returns, so each pass of the loop sees only
        // the intent started by its own click.
        for (int button = 0; button < expected.length; button++) {
            screen.getChildAt(3 + button).performClick();
            assertEquals(expected[button], shadowOf(activity).getNextStartedActivity().getDataString());
        }
        // The home item is passed straight to onOptionsItemSelected rather than clicked in a menu.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void voiceRecordsPolishAndResultsDriveTheSearch() {
        // A voice search that offers language details, as on a device with a recognizer installed.
        ComponentName search = new ComponentName("org.example.voice", "org.example.voice.Search");
        // addActivityIfNotPresent returns the ActivityInfo held by the shadow package manager, so
        // the metaData set on it is what later queries will see.
        ActivityInfo info = shadowOf(context.getPackageManager()).addActivityIfNotPresent(search);
        info.metaData = new Bundle();
        info.metaData.putString(RecognizerIntent.DETAILS_META_DATA, "org.example.voice.Details");
        // The activity answers ACTION_WEB_SEARCH with the default category, which is how the
        // recognizer search is found.
        IntentFilter filter = new IntentFilter(RecognizerIntent.ACTION_WEB_SEARCH);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(search, filter);
        MainActivity activity = host.start();
        // The skip click comes first; the loading screen test shows that it reveals the keyword
        // field.
        activity.skipAdsButton.performClick();
        activity.keywordEditText.findViewById(R.id.buttonRecordVoice).performClick();
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        Intent intent = recognizer.getLastRecognizerIntent();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, intent.getAction());
        // The language preference must be "pl-PL" whatever the default locale of the test is.
        assertEquals("pl-PL", intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE));

        Bundle results = new Bundle();
        // Only the first result is expected to reach the field: "Ko T" becomes "kot", lowered and
        // with the space dropped, as for any non-premium keyword, and "kto" does not appear in the
        // field.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("Ko T", "kto")));
        recognizer.triggerOnResults(results);
        // Runs the posted work so the field and the dictionary page are updated before they are
        // read.
        host.idle();
        assertEquals("kot", activity.keywordEditText.getText().toString());
        // The dictionary page starts at the keyword's own word, one word per line.
        assertTrue(activity.dictionaryView.dictionaryText.getText().toString().startsWith("kot\n"));

        activity.keywordEditText.findViewById(R.id.buttonClear).performClick();
        assertEquals("", activity.keywordEditText.getText().toString());
    }

    @Test
    public void speechErrorsShowToastsAndPermissionDialogLeadsToRequest() {
        MainActivity activity = host.start();
        // recordVoice is called directly instead of through the record button.
        activity.keywordEditText.recordVoice();
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        assertEquals(context.getString(R.string.voiceedittext_speech_error_network), ShadowToast.getTextOfLatestToast());
        // A code with no message of its own falls back to the unknown-error text, then a space and
        // the code, so 42 gives "… 42".
        recognizer.triggerOnError(42);
        assertEquals(context.getString(R.string.voiceedittext_speech_error_unknown) + " 42",
                ShadowToast.getTextOfLatestToast());

        // A missing-permission error opens a dialog instead of a toast.
        recognizer.triggerOnError(SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.voiceedittext_permissions_dialog_title), shadowOf(dialog).getTitle());
        // The positive button leads to a RECORD_AUDIO request, which is only visible after the
        // looper has run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
        assertArrayEquals(new String[] {"android.permission.RECORD_AUDIO"},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    private static WebView webView(MainActivity activity) {
        return activity.adsView.webView;
    }

    @Test
    public void adsViewLoadsAdsUriOnlyWithANetwork() {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        // Keeps the default active network so it can be restored for the second start.
        NetworkInfo mobile = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).clearAllNetworks();
        // Clearing all networks and nulling the active one together leave the app with no
        // connection at all.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = host.start();
        // With no network nothing is loaded, so the last loaded URL stays null.
        assertNull(shadowOf(webView(activity)).getLastLoadedUrl());
        // Stops the first activity so the next start builds a new one that sees the restored
        // network.
        host.stop();

        shadowOf(connectivity).setActiveNetworkInfo(mobile);
        activity = host.start();
        // The query carries p as the package name, v as "1", c and l as the default locale's
        // country and language, and n as "0".
        Uri uri = Uri.parse(shadowOf(webView(activity)).getLastLoadedUrl());
        assertEquals(context.getPackageName(), uri.getQueryParameter("p"));
        assertEquals("1", uri.getQueryParameter("v"));
        assertEquals(Locale.getDefault().getCountry(), uri.getQueryParameter("c"));
        assertEquals(Locale.getDefault().getLanguage(), uri.getQueryParameter("l"));
        assertEquals("0", uri.getQueryParameter("n"));
    }

    @Test
    public void adsWebStateIsSavedAndRestoredWithTheActivity() {
        MainActivity activity = host.start();
        // Adds an entry to the shadow web view's history before the state is saved, so
        // saveInstanceState has something to capture.
        shadowOf(webView(activity)).pushEntryToHistory("https://ads.example/clicked");
        Bundle state = new Bundle();
        // The state must be saved before stop; this bundle is what setup(state) gets on the next
        // line.
        host.controller.saveInstanceState(state);
        host.stop();

        // The host's controller and activity fields are replaced by hand, so that the rule works
        // on the restored activity from here on.
        host.controller = host.open(Robolectric.buildActivity(MainActivity.class).setup(state));
        host.activity = host.controller.get();
        // Index 0 of the restored back/forward list must hold the entry pushed before the save.
        assertEquals("https://ads.example/clicked",
                webView(host.activity).copyBackForwardList().getItemAtIndex(0).getUrl());
    }
}
