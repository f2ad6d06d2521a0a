package com.lanmenia.app.ui.settings.settings_notification.model

import android.net.Uri

/**
 * One notification sound of the device: its title and the Uri that plays it.
 */
data class RingtoneItem(val title: String, val uri: Uri)
