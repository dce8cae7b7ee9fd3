/*
 * Shows the about screen with a toolbar whose home button closes the activity. Its message is
 * filled with a version text and a premium or demo label. The public methods that take a View open
 * the privacy policy through AppUtils, open store pages with VIEW intents, or hand off to
 * AppUtils.
 */
package eu.lanlazo.slownikanagramatorliteraki;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.dictionary.LetterMatcher;
import app.util.AppUtils;

public class AboutActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);

        // show back button
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // change message for about demo to premium
        TextView textViewMessage = findViewById(R.id.textViewAboutMessage);
        // The about_message string must take two string placeholders: the fixed version text, and
        // a label chosen by whether LetterMatcher reports premium.
        String message = String.format(getString(R.string.about_message),
                "4.6",
                getString(LetterMatcher.isPremium(getApplicationContext()) ? R.string.about_premium: R.string.about_demo));
        textViewMessage.setText(message);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button arrives as android.R.id.home; handling it here just finishes the
        // activity instead of going to a parent.
        if (item.getItemId() == android.R.id.home) {
            // close activity
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onShowPrivacyPolicy(View view) {

        AppUtils.showPrivacyPolicy(this,
                "Acme Apps",
                getString(R.string.application_website_uri),
                getString(R.string.privacyutils_alert_date),
                true,
                null);
    }


    public void onRateThisApp(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The market URI is built from this app's own package name. The flags open it as a
        // separate document and task and keep it off the back stack.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // startActivity would throw if nothing can handle the URI, so the intent is started only
        // when an activity resolves.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }


    public void onVisitFacebookFanpage(View view) {
        AppUtils.openFacebookFanpage(this);
    }

    public void onVisitGooglePlayStore(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Same resolve check as above, but here the URI comes from a string resource and no extra
        // flags are set.
        Uri uri = Uri.parse(getString(R.string.about_visit_google_play_store_uri));
        intent.setData(uri);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }


}
