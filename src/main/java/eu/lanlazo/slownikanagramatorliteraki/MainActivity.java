/*
 * Runs the main screen, which holds the keyword field, DictionaryView, a premium banner, an ads
 * view and a loading progress bar. onCreate works out whether a non-premium install has passed its
 * seven-day trial and, if so, disables the field and dictionary view until a purchase re-enables
 * them. It also connects a BillingManager that calls back here, and registers a receiver for
 * dictionary-loading broadcasts. Purchase callbacks store the purchase details in SettingsStore
 * and switch premium on or off in the views. The options menu handles keep-screen-on, night mode,
 * rating, the about screen and purchase. Back opens a quit dialog.
 */
package eu.lanlazo.slownikanagramatorliteraki;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import app.dictionary.ActivityRunnable;
import app.dictionary.BillingManager;
import app.dictionary.ContextClickListener;
import app.dictionary.DictionaryLoadingReceiver;
import app.dictionary.FanpageNegativeClickListener;
import app.dictionary.FanpagePositiveClickListener;
import app.dictionary.LetterMatcher;
import app.dictionary.SettingsStore;
import app.ids.MenuIds;
import app.ids.NightModeIds;
import app.privacy.PrivacyCallback;
import app.util.AppUtils;

import b.a.a.a.d;
import b.a.a.a.g;
import b.a.a.a.i0;
import b.a.a.a.j;
import b.a.a.a.j0;
import b.a.a.a.x;

import eu.lanlazo.advertisement.AdsView;
import eu.lanlazo.extendedprogressbar.ExtendedProgressBar;

import java.util.Locale;
import java.util.concurrent.Future;

public class MainActivity extends AppCompatActivity implements BillingManager.BillingListener, VoiceEditText.PermissionRequest {

    public View progressContainer;
    public ExtendedProgressBar progressBar;
    public PremiumView premiumView;
    public AdsView adsView;
    public Button skipAdsButton;
    public DictionaryView dictionaryView;
    public VoiceEditText keywordEditText;
    public SettingsStore prefs;
    public BroadcastReceiver receiver = null;
    public BillingManager billingManager = null;

    /**
     * Only the premium product is handled; callbacks for any other productId return without
     * storing anything.
     */
    public void onPremiumPurchased(j premium) {
        String premiumId = "eu.lanlazo.slownikanagramatorliteraki.premium";
        String sku = premium.c.optString("productId");
        if (!sku.equals(premiumId)) {
            return;
        }
        /* Save original JSON from Google Play Store. */
        boolean hasPremium = LetterMatcher.isPremium(getApplicationContext());
        // hasPremium is read before enablePremium, so the banner is hidden only when the app was
        // not already premium.
        prefs.putSetting("OriginalJson", premium.a);
        prefs.putSetting("PurchaseTime", premium.c.optLong("purchaseTime"));
        // The token is read from "token" first, falling back to "purchaseToken" when that key is
        // absent.
        prefs.putSetting("PurchaseToken", premium.c.optString("token", premium.c.optString("purchaseToken")));
        prefs.putSetting("Signature", premium.b);
        prefs.enablePremium();
        if (!hasPremium) {
            PremiumView premiumView = findViewById(R.id.premiumView);
            premiumView.hideView();
        }
        // Re-enables the field and view that onCreate disables when the trial has expired, and
        // lifts the wildcard limit in setKeyword.
        VoiceEditText keywordEditText = findViewById(R.id.editTextKeyword);
        keywordEditText.setEnabled(true);
        DictionaryView dictionaryView = findViewById(R.id.dictionaryView);
        dictionaryView.setEnabled(true);
        dictionaryView.setPremium(true);
        Toast.makeText(this, R.string.main_purchase_premium, Toast.LENGTH_LONG).show();
    }

    public void onBillingError(g result) {
    }

    public void onBillingSetupFinished(g result) {
        int responseCode = result.a;
        // A response code of 0 is treated as success, and existing purchases are then queried and
        // restored. Any other code is shown to the user as a toast.
        if (responseCode == 0) {
            BillingManager billingManager = this.billingManager;
            billingManager.queryPurchases();
            billingManager.restorePurchases();
        } else {
            Toast.makeText(this, BillingManager.errorMessage(responseCode), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The content view must be set before any findViewById, and prefs must exist before the
     * keep-screen and trial checks that read it.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.main_title);

        prefs = new SettingsStore(this);

        // Binding keep screen on preference to window flags.
        boolean keepScreenOn = prefs.isKeepScreenOn(true);
        // setFlags with FLAG_KEEP_SCREEN_ON as the mask either sets or clears only that flag;
        // keep-screen-on is on by default when nothing is stored.
        int flags = keepScreenOn ? WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON : 0;
        Window window = getWindow();
        window.setFlags(flags, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Context context = getApplicationContext();
        boolean hasPremium = LetterMatcher.isPremium(context);
        boolean expired = false;
        // Premium installs never expire; for others the trial is measured from the install time.
        if (!hasPremium) {
            context = getApplicationContext();
            long installTime = AppUtils.getInstallTime(context);
            // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, or seven days, which fits in an int before
            // it is added to the long install time.
            long expirationTime = AppUtils.getInstallTime(context) + (7 * 24 * 60 * 60 * 1000);
            long currentTime = AppUtils.now();
            // A clock set earlier than the install time also counts as expired, so winding the
            // clock back does not extend the trial.
            if (currentTime >= expirationTime || currentTime < installTime) {
                expired = true;
            }
        }

        premiumView = findViewById(R.id.premiumView);
        adsView = findViewById(R.id.adsView);
        progressContainer = findViewById(R.id.progressContainer);
        progressBar = findViewById(R.id.progressBar);
        skipAdsButton = findViewById(R.id.buttonSkipAds);
        keywordEditText = findViewById(R.id.editTextKeyword);
        dictionaryView = findViewById(R.id.dictionaryView);

        progressBar.setAdapter(new ExtendedProgressBar.EmptyAdapter());

        // Skipping ads swaps the progress area for the working screen, restarts the banner
        // countdown and schedules the wildcard hint.
        skipAdsButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                progressContainer.setVisibility(View.GONE);
                skipAdsButton.setVisibility(View.GONE);
                premiumView.setVisibility(View.VISIBLE);
                premiumView.startCountdown();
                keywordEditText.setVisibility(View.VISIBLE);
                dictionaryView.setVisibility(View.VISIBLE);
                // Display a hint.
                showWildcardHint();
            }
        });

        keywordEditText.setPermissionRequest(this);
        // The field already exists in the inflated layout, so the dictionary view can find it by
        // id and attach its text watcher.
        dictionaryView.attachEditTextById(R.id.editTextKeyword);
        dictionaryView.setPremium(hasPremium);

        //noinspection Convert2Lambda
        premiumView.setPurchaseOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.onPurchaseClicked(MainActivity.this);
            }
        });
        // Premium and expired state are set before the countdown starts.
        premiumView.setPremium(hasPremium);
        premiumView.setExpired(expired);
        premiumView.startCountdown();

        // This receiver is registered here and unregistered in onDestroy, so its lifetime matches
        // the activity.
        receiver = new DictionaryLoadingReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("eu.lanlazo.slownikanagramatorliteraki.action.dictionary.loading.STARTED");
        intentFilter.addAction("eu.lanlazo.slownikanagramatorliteraki.action.dictionary.loading.UPDATE");
        intentFilter.addAction("eu.lanlazo.slownikanagramatorliteraki.action.dictionary.loading.FINISHED");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }

        // The product id and this listener are added before connect(), so the setup callback
        // already reaches onBillingSetupFinished here.
        billingManager = new BillingManager(this);
        String premiumId = "eu.lanlazo.slownikanagramatorliteraki.premium";
        billingManager.productIds.add(premiumId);
        billingManager.listeners.add(this);
        billingManager.connect();

        // An expired trial disables input and, after five seconds on the main looper, runs
        // ActivityRunnable with this activity.
        if (expired) {
            VoiceEditText keywordEditText = (VoiceEditText) findViewById(R.id.editTextKeyword);
            keywordEditText.setEnabled(false);
            DictionaryView dictionaryView = (DictionaryView) findViewById(R.id.dictionaryView);
            dictionaryView.setEnabled(false);
            Handler handler = new Handler(Looper.getMainLooper());
            ActivityRunnable runnable = new ActivityRunnable(this);
            boolean result = handler.postDelayed(runnable, 5000);
        }
        // Restores the ads view's web state saved by onSaveInstanceState.
        if (savedInstanceState != null) {
            adsView.restoreWebState(savedInstanceState);
        }
    }

    /**
     * Two menu resources are inflated into the same menu, so the night-mode ids looked up in
     * onPrepareOptionsMenu and the main actions appear together.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = new MenuInflater(this);
        menuInflater.inflate(MenuIds.menu, menu);
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Releases the billing client and receiver set up in onCreate; each reference is nulled after
     * its release.
     */
    public void onDestroy() {
        super.onDestroy();
        if (billingManager != null) {
            if (billingManager.billingClient != null) {
                billingManager.billingClient.a();
                billingManager.billingClient = null;
            }
            billingManager = null;
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        // The field's recognizer holds a connection to the recognition service until destroyed.
        keywordEditText.speechRecognizer.destroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        Window window;
        Intent intent;
        boolean nightChanged = false;
        int mode = 0;

        int id = item.getItemId();

        // Each keep-screen item stores the choice and changes the window flag at once;
        // onPrepareOptionsMenu then shows only the opposite item.
        if (id == R.id.action_keep_screen_on) {
            prefs.setKeepScreenOn(true);
            // Immediately changing keep screen on window flags.
            window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            return true;
        } else if (id == R.id.action_keep_screen_off) {
            prefs.setKeepScreenOn(false);
            // Immediately changing keep screen on window flags.
            window = getWindow();
            window.setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            return true;
        } else if (id == R.id.action_share_on_facebook) {
            AppUtils.openFacebookFanpage(this);
            return true;
        } else if (id == R.id.action_rate_this_app) {
            rateApp();
            return true;
        } else if (id == R.id.action_about) {
            // resolveActivity guards startActivity, so nothing starts when no activity matches the
            // intent.
            intent = new Intent(this, AboutActivity.class);
            PackageManager packageManager = getPackageManager();
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent);
            }
            return true;
        } else if (id == R.id.action_purchase) {
            startPurchase();
            return true;
        }

        /* Night mode implementation. */
        Context context = getApplicationContext();

        // These mode values must match the ones onPrepareOptionsMenu checks and the one
        // MyApplication falls back to, where follow-system is the default.
        if (id == NightModeIds.action_night_mode_no) {
            nightChanged = true;
            mode = AppCompatDelegate.MODE_NIGHT_NO;
        } else if (id == NightModeIds.action_night_mode_yes) {
            nightChanged = true;
            mode = AppCompatDelegate.MODE_NIGHT_YES;
        } else if (id == NightModeIds.action_night_mode_auto_battery) {
            nightChanged = true;
            mode = AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY;
        } else if (id == NightModeIds.action_night_mode_follow_system) {
            nightChanged = true;
            mode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
        }

        if (nightChanged) {
            AppUtils.setNightMode(context, mode);
            /*
             * Prevent from continuing and calling onOptionsItemSelected()
             * from super class.
             */
            return true;
        }

        // Ids that match none of the branches above are passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The night-mode item that matches the current default mode is checked. Items absent from the
     * menu are skipped, because findItem returns null for them.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        boolean selected;
        MenuItem menuItem;
        MenuItem actionKeepScreenOn;
        MenuItem actionKeepScreenOff;
        MenuItem actionPurchase;

        int nightMode = AppCompatDelegate.getDefaultNightMode();

        menuItem = menu.findItem(NightModeIds.action_night_mode_no);
        if (menuItem != null) {
            selected = nightMode == AppCompatDelegate.MODE_NIGHT_NO;
            menuItem.setChecked(selected);
        }

        menuItem = menu.findItem(NightModeIds.action_night_mode_yes);
        if (menuItem != null) {
            selected = nightMode == AppCompatDelegate.MODE_NIGHT_YES;
            menuItem.setChecked(selected);
        }

        menuItem = menu.findItem(NightModeIds.action_night_mode_auto_battery);
        if (menuItem != null) {
            selected = nightMode == AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY;
            menuItem.setChecked(selected);
        }

        menuItem = menu.findItem(NightModeIds.action_night_mode_follow_system);
        if (menuItem != null) {
            selected = nightMode == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
            menuItem.setChecked(selected);
        }

        // Exactly one keep-screen item is visible, and it is the one that switches away from the
        // current setting.
        boolean keepScreenOn = prefs.isKeepScreenOn(true);

        actionKeepScreenOn = menu.findItem(R.id.action_keep_screen_on);
        actionKeepScreenOn.setVisible(!keepScreenOn);

        actionKeepScreenOff = menu.findItem(R.id.action_keep_screen_off);
        actionKeepScreenOff.setVisible(keepScreenOn);

        Context context = getApplicationContext();
        boolean hasPremium = LetterMatcher.isPremium(context);

        // The purchase item stays hidden once premium is active.
        actionPurchase = menu.findItem(R.id.action_purchase);
        actionPurchase.setVisible(!hasPremium);

        return true;
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the ads URI and the privacy check follow the current locale and
        // night mode each time.
        super.onResume();
        // Tells the ads provider whether night mode is active.
        boolean nightMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
        // Query parameters carry the package name, a fixed version 1, country, language and 1 or 0
        // for night mode.
        Uri.Builder builder = new Uri.Builder().scheme("https").authority("ads.example").appendPath("")
                .appendQueryParameter("p", getPackageName())
                .appendQueryParameter("v", String.valueOf(1))
                .appendQueryParameter("c", Locale.getDefault().getCountry())
                .appendQueryParameter("l", Locale.getDefault().getLanguage())
                .appendQueryParameter("n", nightMode ? "1" : "0");
        adsView.setAdsProviderUri(builder.toString());
        AppUtils.showPrivacyPolicy(this, "Example Studio", getString(R.string.application_website_uri),
                getString(R.string.privacyutils_alert_date), false, new PrivacyCallback() {
            public void onAccepted() {
                // When the stored "Version" in the FacebookUtils preferences differs from 36, a
                // fanpage dialog with visit, negative, neutral and positive actions is shown.
                Context context = MainActivity.this;
                // Offers the Facebook fanpage until the stored version matches.
                if (context.getSharedPreferences("FacebookUtils", Context.MODE_PRIVATE).getInt("Version", 0) != 36) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    if (inflater != null) {
                        View view = inflater.inflate(R.layout.facebook_fanpage_alert, null);
                        Button visitButton = view.findViewById(R.id.buttonVisitFacebookFanpage);
                        visitButton.setOnClickListener(new ContextClickListener(context));
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(R.string.facebook_fanpage_title);
                        builder.setView(view);
                        builder.setNegativeButton(R.string.facebook_fanpage_negative_button, new FanpageNegativeClickListener(context));
                        builder.setNeutralButton(R.string.facebook_fanpage_neutral_button, null);
                        builder.setPositiveButton(R.string.facebook_fanpage_positive_button, new FanpagePositiveClickListener(context));
                        builder.create().show();
                    }
                }
            }

            // Declining the privacy policy ends the whole process.
            public void onDeclined() {
                System.exit(0);
            }
        });
    }

    /**
     * A pending premium purchase clears every stored purchase field and the premium flag, so
     * premium features stay locked until a later callback stores a completed purchase.
     */
    public void onPurchasePending(b.a.a.a.i purchase) {
        String premiumId = "eu.lanlazo.slownikanagramatorliteraki.premium";
        String sku = purchase.c.optString("productId");
        if (!sku.equals(premiumId)) {
            return;
        }
        /* Remove original JSON from Google Play Store. */
        prefs.putSetting("OrderId", null);
        prefs.putSetting("OriginalJson", null);
        prefs.putSetting("PurchaseTime", null);
        prefs.putSetting("PurchaseToken", null);
        prefs.putSetting("Signature", null);
        prefs.setPremium(false);
        DictionaryView dictionaryView = findViewById(R.id.dictionaryView);
        dictionaryView.setPremium(false);
        Toast.makeText(this, R.string.main_purchase_pending, Toast.LENGTH_LONG).show();
    }

    /**
     * Acknowledges the premium purchase when needed, then stores its details the same way as
     * onPremiumPurchased, with the order id added.
     */
    @Override
    public void onPurchaseAcknowledged(b.a.a.a.i purchase) {
        String premiumId = "eu.lanlazo.slownikanagramatorliteraki.premium";
        String sku = purchase.c.optString("productId");
        if (!sku.equals(premiumId)) {
            return;
        }
        /* Save original JSON from Google Play Store. */
        boolean hasPremium = LetterMatcher.isPremium(getApplicationContext());
        // A missing "acknowledged" key defaults to true, so acknowledgement is attempted only when
        // the JSON explicitly says false.
        if (!purchase.c.optBoolean("acknowledged", true)) {
            BillingManager billingManager = this.billingManager;
            String token = purchase.a();
            // When the manager is not ready, no acknowledgement is attempted here, but the
            // purchase is still stored below.
            if (billingManager.isReady()) {
                if (token == null) {
                    throw new IllegalArgumentException("Purchase token must be set");
                }
                b.a.a.a.a_2 params = new b.a.a.a.a_2();
                params.a = token;
                // Acknowledges the purchase; failures are reported back to the billing manager.
                d billingClient = (d) billingManager.billingClient;
                g result;
                // Each failed precondition, and a null future from the scheduled call, reports its
                // result back through billingManager.a.
                if (!billingClient.b()) {
                    result = x.m;
                    billingManager.a(result);
                } else if (TextUtils.isEmpty(params.a)) {
                    b.b.a.a.a.a.a_2.b("BillingClient", "Please provide a valid purchase token.");
                    result = x.j;
                    billingManager.a(result);
                } else if (!billingClient.m) {
                    result = x.b;
                    billingManager.a(result);
                } else if ((Future) billingClient.a(new i0(billingClient, params, billingManager), 30000L,
                        new j0(billingManager)) == null) {
                    result = billingClient.c();
                    billingManager.a(result);
                }
            }
        }
        prefs.putSetting("OrderId", purchase.c.optString("orderId"));
        prefs.putSetting("OriginalJson", purchase.a);
        prefs.putSetting("PurchaseTime", purchase.c.optLong("purchaseTime"));
        prefs.putSetting("PurchaseToken", purchase.a());
        prefs.putSetting("Signature", purchase.b);
        prefs.enablePremium();
        // As in onPremiumPurchased, the banner is hidden only on the change from non-premium to
        // premium.
        if (!hasPremium) {
            PremiumView premiumView = findViewById(R.id.premiumView);
            premiumView.hideView();
        }
        VoiceEditText keywordEditText = findViewById(R.id.editTextKeyword);
        keywordEditText.setEnabled(true);
        DictionaryView dictionaryView = findViewById(R.id.dictionaryView);
        dictionaryView.setEnabled(true);
        dictionaryView.setPremium(true);
        Toast.makeText(this, R.string.main_purchase_premium, Toast.LENGTH_LONG).show();
    }

    /**
     * Static helper called by the banner's purchase listener, which forwards to startPurchase.
     */
    public static void onPurchaseClicked(MainActivity activity) {
        activity.startPurchase();
    }

    public static void onRateClicked(MainActivity activity) {
        activity.rateApp();
    }

    /**
     * Denial of the record permission needs no handling here.
     */
    public void onRecordPermissionDenied() {
        return;
    }

    /**
     * Voice input asks for the microphone permission only when it has not been granted yet.
     */
    public void onSettingsRequested(VoiceEditText editText) {
        String permission = Manifest.permission.RECORD_AUDIO;
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[] { permission };
            // Request code 1 identifies this permission request.
            int RECORD_AUDIO_PERMISSION = 0x00000001;
            requestPermissions(permissions, RECORD_AUDIO_PERMISSION);
        }
    }

    /**
     * Back never finishes directly; it always goes through the quit dialog.
     */
    public void onBackPressed() {
        showQuitDialog();
    }
    
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        adsView.saveWebState(bundle);
    }

    /**
     * Opens the store listing for this package.
     */
    public final void rateApp() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String uri = "market://details?id=" + getPackageName();
        Uri uriObj = Uri.parse(uri);
        intent.setData(uriObj);

        // With NO_HISTORY the store screen does not stay in the history, and NEW_DOCUMENT with
        // MULTIPLE_TASK opens it as a separate task.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY;
        flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        flags |= Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        intent.addFlags(flags);
        PackageManager packageManager = getPackageManager();
        // Without a store app to handle the market URI, nothing happens.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent);
        }
    }

    /**
     * The negative button just closes the dialog, the neutral one opens the store listing and the
     * positive one quits.
     */
    public void showQuitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.quit_title);
        builder.setMessage(R.string.quit_message);
        builder.setNegativeButton(R.string.quit_no, null);

        DialogInterface.OnClickListener rateListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.onRateClicked(MainActivity.this);
            }
        };

        builder.setNeutralButton(R.string.quit_neutral, rateListener);

        DialogInterface.OnClickListener positiveButtonClickListener = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int i) {
                // finishAndRemoveTask also removes the task from the recent apps list.
                finishAndRemoveTask();
            }
        };

        builder.setPositiveButton(R.string.quit_yes, positiveButtonClickListener);

        builder.create().show();
    }

    /**
     * Called after ads are skipped; the toast appears five seconds later on the main thread.
     */
    public final void showWildcardHint() {
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, R.string.main_wildcard_hint, Toast.LENGTH_LONG).show();
            }
        };
        handler.postDelayed(runnable, 5000);
    }

    /**
     * Does nothing before onCreate creates the manager or after onDestroy clears it.
     */
    public final void startPurchase() {
        if (billingManager != null) {
            if (!billingManager.isReady()) {
                billingManager.connect();
            }
            // If the manager is still not ready after connect() returns, no purchase is launched
            // on this tap.
            if (billingManager.isReady()) {
                String sku = "eu." +
                    "lanlazo.slownikanagramatorliteraki.premium";
                try {
                    billingManager.launchPurchase(sku);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
