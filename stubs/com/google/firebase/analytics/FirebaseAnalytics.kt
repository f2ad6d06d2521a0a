// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics), which is not
// served here. Like the real one it is one instance per app; where the real one sends the events
// it is given to the analytics service, this one keeps them, in order, for reading back.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor(private val app: Context) {

    private val events = mutableListOf<Pair<String, Bundle?>>()

    fun logEvent(name: String, params: Bundle?) {
        synchronized(events) { events.add(name to params) }
    }

    /** The events logged so far, oldest first: name and parameters. */
    val loggedEvents: List<Pair<String, Bundle?>>
        get() = synchronized(events) { events.toList() }

    companion object {
        private var instance: FirebaseAnalytics? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): FirebaseAnalytics {
            val app = context.applicationContext
            // A new application context replaces the instance and its events here, whereas
            // Firebase keeps a single instance.
            return instance?.takeIf { it.app === app } ?: FirebaseAnalytics(app).also { instance = it }
        }
    }
}
