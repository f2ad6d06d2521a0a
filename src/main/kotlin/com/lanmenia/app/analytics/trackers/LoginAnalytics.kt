/*
 * Sends the reset-password screen's two events through App.trackEvent, both under the category
 * "Login".
 */
package com.lanmenia.app.analytics.trackers

import com.lanmenia.app.app.App

/**
 * Analytics events of the sign-in screens.
 */
class LoginAnalytics(private val app: App) {

    fun trackResetPasswordOpened() {
        app.trackEvent("Login", "reset_password_opened")
    }

    fun trackResetPasswordSubmitted() {
        app.trackEvent("Login", "reset_password_submitted")
    }
}
