package com.lanmenia.app.app

import android.app.Application

/**
 * The application: the start of the app, reachable from anywhere as App.instance.
 */
class App : Application() {

    companion object {
        lateinit var instance: App
            private set
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }
}
