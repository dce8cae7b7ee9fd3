/*
 * Stand-in for AndroidX AppCompat's AppCompatActivity: a platform activity whose action bar is a
 * toolbar, and whose configuration follows the night mode set through AppCompatDelegate.
 */
package androidx.appcompat.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

/**
 * Extends the platform Activity directly, where AppCompat's activity extends FragmentActivity.
 */
public class AppCompatActivity extends Activity {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        applyOverrideConfiguration(AppCompatDelegate.nightModeConfiguration(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.activities.add(this);
    }

    @Override
    protected void onDestroy() {
        AppCompatDelegate.activities.remove(this);
        super.onDestroy();
    }

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
