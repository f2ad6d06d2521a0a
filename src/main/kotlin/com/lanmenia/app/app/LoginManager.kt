/*
 * Reads the session token from the private "login" preferences; getToken returns null when no
 * token was stored.
 */
package com.lanmenia.app.app

import android.content.Context

/**
 * The signed-in user's session: the token that signing in kept in SharedPreferences, or null when
 * nobody is signed in.
 */
class LoginManager(context: Context) {

    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun getToken(): String? = prefs.getString(KEY_TOKEN, null)

    companion object {
        const val PREFS = "login"
        const val KEY_TOKEN = "token"
    }
}
