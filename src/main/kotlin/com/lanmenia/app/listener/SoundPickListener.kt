/*
 * The sound picker dialog reports how it was closed through these two calls.
 */
package com.lanmenia.app.listener

import android.net.Uri

/**
 * Result of the notification sound picker: the chosen sound, or cancel.
 */
interface SoundPickListener {
    fun onSoundSelected(uri: Uri)
    fun onCancelled()
}
