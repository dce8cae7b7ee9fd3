/*
 * Serves as a JUnit rule around each test: before sets the package's first install time to now,
 * and after ends every opened activity and the services they started. In between, idle is the one
 * pump that every step uses. It starts or stops the services the app queued, idles each live
 * background looper and the main looper, and repeats until nothing is due. Callers can therefore
 * assert right after start, type, or a click followed by idle.
 */
package eu.lanlazo.slownikanagramatorliteraki;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part that Robolectric leaves to its caller: installing the app, running the services
 * it starts and stops, and letting the loopers run. The launcher and the tests share it as a rule
 * that installs the app now before each test and stops it after.
 */
public final class AppHost extends ExternalResource {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    public static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Running services keyed by component, so a repeat start reuses its controller and a stop can
     * find it.
     */
    public final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Every activity handed to open, which stop later ends in order.
     */
    public final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    /**
     * Set by start; tests reach the current MainActivity through controller.get().
     */
    public ActivityController<MainActivity> controller;
    public MainActivity activity;
    /**
     * Last start id handed out; runServices pre-increments it, so ids begin at 1 and never repeat
     * within one host.
     */
    public int startId = 0;

    @Override
    protected void before() {
        // Installing at the current time puts each test at the start of a fresh trial.
        install(System.currentTimeMillis());
    }

    @Override
    protected void after() {
        // Runs even when the test fails.
        stop();
    }

    /**
     * Installs the app at the given time, as the package manager records it.
     */
    public static void install(long firstInstallTime) {
        Application application = RuntimeEnvironment.getApplication();
        // Edits the record that getPackageInfo later returns, which is where
        // AppUtils.getInstallTime reads firstInstallTime.
        shadowOf(application.getPackageManager())
                .getInternalMutablePackageInfo(application.getPackageName()).firstInstallTime = firstInstallTime;
    }

    /**
     * Installs a browser that opens https and market links, so that the app's links resolve.
     */
    public static void installBrowser() {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.View");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // With no matching activity, resolveActivity returns null and AppUtils.openFacebookFanpage
        // starts nothing.
        packageManager.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Resolving or starting an implicit intent only matches activities whose filter declares
        // CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        filter.addDataScheme("market");
        packageManager.addIntentFilterForActivity(browser, filter);
    }

    /**
     * Starts MainActivity as the launcher does and runs until the word list has loaded.
     */
    public MainActivity start() {
        // setup() takes the activity through create, start, postCreate, resume and visible; open
        // then idles until posted work and services settle.
        controller = open(Robolectric.buildActivity(MainActivity.class).setup());
        activity = controller.get();
        return activity;
    }

    /**
     * Keeps an activity that has been set up, to end it on stop, and runs until it has settled.
     */
    public <T extends Activity> ActivityController<T> open(ActivityController<T> setUp) {
        // Recorded before idling, so stop still ends the activity if idling throws.
        opened.add(setUp);
        idle();
        return setUp;
    }

    /**
     * Taps the skip button of the loading screen, then types text into the keyword field, one
     * letter at a time, and runs until the results are in.
     */
    public void type(String text) {
        // Clicked only when visible; a hidden skip button is left alone.
        if (activity.skipAdsButton.getVisibility() == View.VISIBLE) {
            activity.skipAdsButton.performClick();
        }
        EditText field = activity.keywordEditText.findViewById(R.id.editText);
        // Appending one character at a time fires the field's text watchers once per letter, as
        // real typing does.
        for (char letter : text.toCharArray()) {
            field.append(String.valueOf(letter));
        }
        idle();
    }

    /**
     * Ends the activities and the services they started.
     */
    public void stop() {
        for (ActivityController<? extends Activity> open : opened) {
            // An activity that is already destroyed is skipped rather than driven through its
            // lifecycle again.
            if (!open.get().isDestroyed()) {
                open.pause().stop().destroy();
            }
        }
        opened.clear();
        // Idling here lets the activities' teardown queue service stops, which runServices handles
        // before the remaining services are destroyed.
        idle();
        for (ServiceController<? extends Service> service : services.values()) {
            // Services still running after the activities are gone are destroyed directly.
            service.destroy();
        }
        services.clear();
        idle();
    }

    public void runServices() throws ClassNotFoundException {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        // Consumes the queue of startService intents, oldest first.
        for (Intent intent = application.getNextStartedService(); intent != null;
             intent = application.getNextStartedService()) {
            ServiceController<? extends Service> service = services.get(intent.getComponent());
            if (service == null) {
                // An unseen component is built by reflection from its class name, then created
                // once before its first command.
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Service.class);
                service = Robolectric.buildService(type, intent).create();
                services.put(intent.getComponent(), service);
            }
            // Each intent becomes one onStartCommand call, with flags 0 and a new start id.
            service.withIntent(intent).startCommand(0, ++startId);
        }
        for (Intent intent = application.getNextStoppedService(); intent != null;
             intent = application.getNextStoppedService()) {
            ServiceController<? extends Service> service = services.remove(intent.getComponent());
            // A stop for a component that was never started, or is already stopped, is ignored.
            if (service != null) {
                service.destroy();
            }
        }
    }

    /**
     * Runs the services, their threads and the main looper until none of them has work due.
     */
    public void idle() {
        try {
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            // Repeats while the main looper or any live background looper still has work, since
            // each can post work to the others.
            do {
                runServices();
                for (Looper looper : ShadowLooper.getAllLoopers()) {
                    // The main looper is left out here and idled after the background ones.
                    if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                        try {
                            shadowOf(looper).idle();
                        } catch (IllegalStateException e) {
                            // A looper that quits while it is idled leaves the list before its
                            // thread ends, with no work left.
                            looper.getThread().join(1000);
                            // If the looper is still listed after the join, the failure had
                            // another cause, so it is rethrown.
                            if (ShadowLooper.getAllLoopers().contains(looper)) {
                                throw e;
                            }
                        }
                    }
                }
                main.idle();
                // A second pass picks up services that the main looper's work has just started or
                // stopped.
                runServices();
            } while (!main.isIdle() || hasBackgroundWork());
        } catch (ClassNotFoundException | InterruptedException e) {
            // Checked exceptions become unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    public boolean hasBackgroundWork() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Same filter as idle: the main looper and dead threads are ignored.
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive() && !shadowOf(looper).isIdle()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lets time pass on the main looper, then runs what that started.
     */
    public void idleFor(Duration duration) {
        // Advances the main looper's clock by duration and runs the tasks that fall due, before
        // idle settles everything else.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        idle();
    }
}
