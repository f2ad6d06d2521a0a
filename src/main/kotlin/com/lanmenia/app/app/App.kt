/*
 * Builds logging, the Dagger component and the ApiAccessManager once, when the process creates the
 * application, and hands them and a CrashReporter to the rest of the app.
 */
package com.lanmenia.app.app

import android.app.Application
import timber.log.Timber

/**
 * The application: the start of the app, reachable from anywhere as App.instance.
 */
class App : Application() {

    companion object {
        lateinit var instance: App
            private set
    }

    private lateinit var appComponent: AppComponent
    private lateinit var apiAccessManager: ApiAccessManager
    private val crashReporter = CrashReporter()

    override fun onCreate() {
        super.onCreate()
        // Set first in onCreate, so any use of App.instance before this line throws the
        // uninitialized lateinit error.
        instance = this
        Timber.plant(Timber.DebugTree())
        appComponent = DaggerAppComponent.builder().appModule(AppModule(this)).build()
        apiAccessManager = ApiAccessManager(this)
    }

    /** The injection component that the screens inject themselves from. */
    fun getAppComponent(): AppComponent = appComponent

    /** Logs an analytics event: what was done ([action]) where ([category]). */
    fun trackEvent(category: String, action: String) {
        // Only writes an info line to the log; this method sends nothing to an analytics service.
        Timber.i("Analytics event: %s / %s", category, action)
    }

    fun apiAccessManager(): ApiAccessManager = apiAccessManager

    fun crashReporter(): CrashReporter = crashReporter
}
