/*
 * Gives a language code taken from the app's configuration or from the device's default locale.
 */
package com.lanmenia.app.utils

import androidx.core.os.ConfigurationCompat
import com.lanmenia.app.app.App
import java.util.Locale

object AppInfoUtils {

    /**
     * The language code ("en", "el", ...) of the app's resources when [fromResources] is true,
     * otherwise that of the device's default locale. Either can be empty (a locale without language).
     */
    fun getLanguage(fromResources: Boolean): String =
        if (fromResources) {
            // Takes the first locale of the resources' configuration; App.instance must already be
            // set, which happens in App.onCreate.
            ConfigurationCompat.getLocales(App.instance.resources.configuration)[0]?.language ?: ""
        } else {
            Locale.getDefault().language
        }
}
