package eu.lanlazo.slownikanagramatorliteraki;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Context context = getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("NightUtils", Context.MODE_PRIVATE);
        int defaultNightMode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
        // This runs before any activity starts. When nothing is stored, the follow-system mode is
        // used, the same value the follow-system menu item uses.
        int nightMode = preferences.getInt("NightMode", defaultNightMode);
        // Applies the saved night mode.
        AppCompatDelegate.setDefaultNightMode(nightMode);
    }

}
