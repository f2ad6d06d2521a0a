/*
 * Logs each caught exception, with its stack trace, at warning level.
 */
package com.lanmenia.app.app

import timber.log.Timber

/**
 * Reports exceptions that the app caught; here they go to the log.
 */
class CrashReporter {

    fun logException(e: Throwable) {
        Timber.w(e, "Caught exception reported")
    }
}
