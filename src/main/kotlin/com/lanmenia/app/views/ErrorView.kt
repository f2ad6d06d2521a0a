package com.lanmenia.app.views

/**
 * A screen that ApiErrorHandler reports errors to. By default, an auth error or lost API access
 * closes the screen.
 */
interface ErrorView {

    fun onAuthError() {
        close()
    }

    fun onNoApiAccess() {
        close()
    }

    fun onUpdate() {}

    fun close()
}
