/*
 * Keeps the running Application object in a static field set in onCreate and exposes it with the
 * default shared preferences loaded there, so getPreferences works only after onCreate has run.
 */
package com.pririvo.physicstoolboxsuite;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Application extends android.app.Application {

    private static Application instance;

    private SharedPreferences preferences;

    public static Application getInstance() {
        return instance;
    }

    public static SharedPreferences getPreferences() {
        return getInstance().preferences;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.setTheme(R.style.AppTheme_Dark);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // After this, getInstance returns null and getPreferences would throw a
        // NullPointerException.
        instance = null;
    }
}
