/*
 * Writes a revoked flag into the private "api_access" preferences; apply writes it to disk in the
 * background. Nothing in this class reads or clears the flag.
 */
package com.lanmenia.app.app

import android.content.Context

/**
 * Keeps, in SharedPreferences, whether the server has revoked this user's API access.
 */
class ApiAccessManager(context: Context) {

    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun revokeAccess() {
        prefs.edit().putBoolean(KEY_REVOKED, true).apply()
    }

    companion object {
        const val PREFS = "api_access"
        const val KEY_REVOKED = "revoked"
    }
}
