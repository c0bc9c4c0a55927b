/*
 * Sets up process-wide state when the application starts. It applies the dark theme, keeps the
 * default shared preferences and a reference to itself, and starts Koin with Android logging, this
 * application as the context, and the modules from AppModules.all().
 */
package com.pririvo.physicstoolboxsuite

import android.app.Application
import android.content.SharedPreferences
import di.AppModules
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin

class ProtractorApp : Application() {

    private lateinit var preferences: SharedPreferences
    private lateinit var application: ProtractorApp

    override fun onCreate() {
        super.onCreate()

        setTheme(R.style.AppTheme_Dark)

        application = this

        preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this)

        startKoin {
            androidLogger()
            androidContext(this@ProtractorApp)
            modules(AppModules.all())
        }
    }
}
