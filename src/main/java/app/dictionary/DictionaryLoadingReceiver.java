/*
 * Shows dictionary loading progress on MainActivity from three broadcasts. STARTED hides the
 * keyword input, dictionary view, premium view and skip-ads button, and shows the progress bar.
 * UPDATE sets the bar from the Progress extra. FINISHED hides the bar and shows the skip-ads
 * button again.
 */
package app.dictionary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import eu.lanlazo.slownikanagramatorliteraki.MainActivity;

public class DictionaryLoadingReceiver extends BroadcastReceiver {
    public final MainActivity activity;

    public DictionaryLoadingReceiver(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Intents without an action are ignored.
        if (action != null) {
            switch (action) {
                case "eu.lanlazo.slownikanagramatorliteraki.action.dictionary.loading.STARTED":
                    this.activity.progressContainer.setVisibility(View.VISIBLE);
                    this.activity.progressBar.setVisibility(View.VISIBLE);
                    this.activity.skipAdsButton.setVisibility(View.GONE);
                    this.activity.premiumView.setVisibility(View.GONE);
                    this.activity.premiumView.hideView();
                    this.activity.keywordEditText.setVisibility(View.GONE);
                    this.activity.dictionaryView.setVisibility(View.GONE);
                    break;
                case "eu.lanlazo.slownikanagramatorliteraki.action.dictionary.loading.UPDATE": {
                    // A missing extra moves the bar back to 0.
                    int progress = intent.getIntExtra("Progress", 0);
                    this.activity.progressBar.setProgress(progress);
                    break;
                }
                // FINISHED touches only the bar and the skip button; the other views hidden at
                // STARTED stay hidden here.
                case "eu.lanlazo.slownikanagramatorliteraki.action.dictionary.loading.FINISHED":
                    this.activity.progressBar.setVisibility(View.GONE);
                    this.activity.skipAdsButton.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }
}
