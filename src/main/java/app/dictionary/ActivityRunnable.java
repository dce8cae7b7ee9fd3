/*
 * Wraps a MainActivity as a Runnable whose run passes the stored activity to the static
 * MainActivity.onPurchaseClicked.
 */
package app.dictionary;

import eu.lanlazo.slownikanagramatorliteraki.MainActivity;

public class ActivityRunnable implements Runnable {
    public final MainActivity activity;
    public ActivityRunnable(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        MainActivity.onPurchaseClicked(this.activity);
    }
}
