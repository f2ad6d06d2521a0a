/*
 * Forwards an event name to FirebaseAnalytics.logEvent with a null parameter Bundle, so no
 * parameters are attached.
 */
package unnamed

import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Sends the app's analytics events to Firebase Analytics.
 */
class FirebaseAnalyticsWrapper(private val firebaseAnalytics: FirebaseAnalytics) {
    fun logEvent(name: String) {
        firebaseAnalytics.logEvent(name, null)
    }
}
