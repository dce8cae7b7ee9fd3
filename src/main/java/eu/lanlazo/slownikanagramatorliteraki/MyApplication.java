package eu.lanlazo.slownikanagramatorliteraki;

import a.b.k.m;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Context context = getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("NightUtils", Context.MODE_PRIVATE);
        int defaultNightMode = -1;
        // This runs before any activity starts. When nothing is stored, -1 is used, the same value
        // the follow-system menu item uses.
        int nightMode = preferences.getInt("NightMode", defaultNightMode);
        // Applies the saved night mode.
        m.c(nightMode);
    }

}
