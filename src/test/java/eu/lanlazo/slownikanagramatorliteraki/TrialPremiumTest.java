/*
 * Tests the trial clock and the premium purchase made through the activity's billingManager. Each
 * test sets an install time with AppHost.install before host.start, because the trial state is
 * read at start. Purchases are built as JSON and handed to the billing client, and their effects
 * are read back from the "Main" SharedPreferences, LetterMatcher.isPremium, the views and the
 * toasts. Timed behaviour is stepped with host.idleFor, and one test advances only the main looper
 * while the client's worker is kept busy.
 */
package eu.lanlazo.slownikanagramatorliteraki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import app.dictionary.LetterMatcher;
import app.dictionary.SettingsStore;
import app.util.AppUtils;

import b.a.a.a.d;
import b.a.a.a.g;
import b.a.a.a.i;
import b.a.a.a.j;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

/**
 * The trial from the install time the host sets, and premium through
 * BillingManager against the billing stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TrialPremiumTest {
    /**
     * The product id that grants premium; a purchase with any other id leaves premium off, as
     * otherProductIsIgnored checks.
     */
    private static final String PREMIUM = "eu.lanlazo.slownikanagramatorliteraki.premium";

    @Rule
    public final AppHost host = new AppHost();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * ageMillis is subtracted from AppUtils.now(), so a negative age puts the install time in the
     * future.
     */
    private MainActivity startInstalled(long ageMillis) {
        AppHost.install(AppUtils.now() - ageMillis);
        return host.start();
    }

    /**
     * Token and signature are fixed so the paid test can read them back from the preferences; the
     * tests pass state 0 where they expect a paid purchase and 4 where they expect a pending one.
     */
    private static i purchase(String productId, boolean acknowledged, int state) throws JSONException {
        return new i(new JSONObject().put("productId", productId).put("purchaseToken", "token-1")
                .put("purchaseTime", 1234L).put("acknowledged", acknowledged).put("purchaseState", state)
                .toString(), "signature");
    }

    private String toast(int id) {
        return context.getString(id);
    }

    /**
     * Runs onCreateOptionsMenu and then onPrepareOptionsMenu on a new menu, in the framework's
     * order, so the item's visibility reflects the current premium state.
     */
    private boolean purchaseItemVisible(MainActivity activity) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.action_purchase).isVisible();
    }

    @Test
    public void trialBannerCountsDaysAndSecondsThenHides() {
        // After 2 days the banner reads 4 days left, so on this clock 2 + 4 = 6 days are counted,
        // and the 8 days of the expired tests lie past the end.
        MainActivity activity = startInstalled(2 * AppHost.DAY);
        host.type("kot");
        String banner = activity.premiumView.getText().toString();
        assertTrue(banner, banner.contains("Wersja próbna: zostały 4 dni."));
        assertTrue(banner, banner.contains("zniknie za 30 s."));
        assertTrue(activity.keywordEditText.isEnabled());
        // After 30 s of looper time the banner is gone, matching the countdown in its text.
        host.idleFor(Duration.ofSeconds(30));
        assertEquals(View.GONE, activity.premiumView.getVisibility());
    }

    @Test
    public void expiredTrialDisablesInputAndStartsUnpaidPurchaseFlow() {
        // At 8 days after install both the keyword field and the dictionary view start disabled.
        MainActivity activity = startInstalled(8 * AppHost.DAY);
        assertFalse(activity.keywordEditText.isEnabled());
        assertFalse(activity.dictionaryView.isEnabled());
        activity.skipAdsButton.performClick();
        assertTrue(activity.premiumView.getText().toString().startsWith(toast(R.string.premiumview_expired)));
        // The purchase flow starts 5 s after start: at 4 s the user-canceled message has not
        // appeared, and one more second brings it.
        host.idleFor(Duration.ofSeconds(4));
        assertFalse(ShadowToast.showedToast(toast(R.string.billing_error_user_canceled)));
        host.idleFor(Duration.ofSeconds(1));
        assertTrue(ShadowToast.showedToast(toast(R.string.billing_error_user_canceled)));
        assertFalse(LetterMatcher.isPremium(context));
    }

    @Test
    public void clockBeforeInstallTimeCountsAsExpired() {
        // An install time one day ahead of the clock is treated like an expired trial.
        MainActivity activity = startInstalled(-AppHost.DAY);
        assertFalse(activity.keywordEditText.isEnabled());
    }

    @Test
    public void purchaseFromMenuOrBannerEndsUnpaid() {
        MainActivity activity = startInstalled(0);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_purchase));
        // Runs the flow through to its end, which here is the user-canceled message.
        host.idle();
        assertEquals(toast(R.string.billing_error_user_canceled), ShadowToast.getTextOfLatestToast());
        // Clears the toasts so the next assertion sees only the message from the banner path.
        ShadowToast.reset();
        // The skip click reveals the banner before it can be clicked.
        activity.skipAdsButton.performClick();
        activity.premiumView.performClick();
        host.idle();
        assertEquals(toast(R.string.billing_error_user_canceled), ShadowToast.getTextOfLatestToast());
        // After the unpaid flows the purchase item is still offered.
        assertTrue(purchaseItemVisible(activity));
    }

    @Test
    public void paidPurchaseIsAcknowledgedStoredAndUnlocksPremium() throws JSONException {
        MainActivity activity = startInstalled(8 * AppHost.DAY);
        // The client is reached through the manager so that a purchase can be delivered as if the
        // store had returned it.
        d client = activity.billingManager.billingClient;
        client.purchase(purchase(PREMIUM, false, 0));
        host.idle();
        // After the looper runs, the client's own record of the purchase shows it acknowledged by
        // the app.
        assertTrue(client.queryPurchases().get(0).c.getBoolean("acknowledged"));
        // The "Main" preference file holds Premium, PurchaseToken and Signature after a paid
        // purchase.
        SharedPreferences prefs = context.getSharedPreferences("Main", 0);
        assertTrue(prefs.getBoolean("Premium", false));
        assertEquals("token-1", prefs.getString("PurchaseToken", null));
        assertEquals("signature", prefs.getString("Signature", null));
        assertEquals(View.GONE, activity.premiumView.getVisibility());
        assertTrue(activity.keywordEditText.isEnabled());
        assertTrue(activity.dictionaryView.isPremium());
        assertEquals(toast(R.string.main_purchase_premium), ShadowToast.getTextOfLatestToast());
        // Once premium is granted, the purchase item is hidden from the menu.
        assertFalse(purchaseItemVisible(activity));
    }

    @Test
    public void setupRestoresPurchaseHistory() throws JSONException {
        MainActivity activity = startInstalled(0);
        // An already acknowledged purchase is added to the history before connect runs again, so
        // it is the setup path that finds it, not a purchase callback.
        i owned = purchase(PREMIUM, true, 0);
        activity.billingManager.billingClient.history.add(new j(owned.a, owned.b));
        activity.billingManager.connect();
        host.idle();
        assertTrue(LetterMatcher.isPremium(context));
        // Restoring from the history writes the purchase JSON to OriginalJson in the "Main"
        // preferences.
        assertEquals(owned.a, context.getSharedPreferences("Main", 0).getString("OriginalJson", null));
    }

    @Test
    public void setupErrorShowsItsMessage() {
        MainActivity activity = startInstalled(0);
        // onBillingSetupFinished is called directly with a result built from 3, and the test
        // expects the billing-unavailable message for it.
        activity.billingManager.onBillingSetupFinished(new g(3));
        assertEquals(toast(R.string.billing_error_unavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pendingPurchaseClearsStoredPremium() throws JSONException {
        new SettingsStore(context).setPremium(true);
        // Premium and an OriginalJson entry are stored before start, so the pending purchase has
        // stored state to clear.
        new SettingsStore(context).putSetting("OriginalJson", "{}");
        MainActivity activity = startInstalled(0);
        activity.billingManager.billingClient.purchase(purchase(PREMIUM, false, 4));
        host.idle();
        assertFalse(LetterMatcher.isPremium(context));
        assertNull(context.getSharedPreferences("Main", 0).getString("OriginalJson", null));
        assertFalse(activity.dictionaryView.isPremium());
        // The pending purchase also turns premium off in the dictionary view and shows its own
        // message.
        assertEquals(toast(R.string.main_purchase_pending), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherProductIsIgnored() throws JSONException {
        MainActivity activity = startInstalled(0);
        // A paid purchase of another product is neither acknowledged nor turned into premium.
        activity.billingManager.billingClient.purchase(purchase("eu.lanlazo.inne", false, 0));
        host.idle();
        assertFalse(LetterMatcher.isPremium(context));
        assertFalse(activity.billingManager.billingClient.queryPurchases().get(0).c.getBoolean("acknowledged"));
    }

    @Test
    public void acknowledgeErrorsShowTheirMessages() throws JSONException {
        MainActivity activity = startInstalled(0);
        d client = activity.billingManager.billingClient;
        // After this assignment the test expects a paid purchase to show the not-supported message
        // and still store premium.
        client.m = false;
        client.purchase(purchase(PREMIUM, false, 0));
        host.idle();
        assertTrue(ShadowToast.showedToast(toast(R.string.billing_error_not_supported)));
        assertTrue(LetterMatcher.isPremium(context));
    }

    @Test
    public void acknowledgeThatTakesTooLongTimesOut() throws JSONException {
        MainActivity activity = startInstalled(0);
        d client = activity.billingManager.billingClient;
        // The latch keeps the client's worker blocked, so work queued behind it cannot run until
        // it is released.
        CountDownLatch busy = new CountDownLatch(1);
        // Posted before the purchase, so the worker is already busy when the acknowledge is
        // queued.
        client.worker.post(() -> {
            try {
                busy.await();
            } catch (InterruptedException ignored) {
            }
        });
        client.purchase(purchase(PREMIUM, false, 0));
        // Only the main looper is advanced 30 s while the worker is still blocked, which lets the
        // timeout fire and show the unavailable message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Releases the worker after the timeout; without this the worker thread would wait
        // forever.
        busy.countDown();
        assertEquals(toast(R.string.billing_error_unavailable), ShadowToast.getTextOfLatestToast());
        host.idle();
        // Even after the looper runs, the purchase stays unacknowledged once the timeout has
        // fired.
        assertFalse(client.queryPurchases().get(0).c.getBoolean("acknowledged"));
    }
}
