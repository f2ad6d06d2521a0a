package com.lanmenia.app.utils.extensions

/**
 * A server message made fit to show: a code such as "vehicle_offline" reads "Vehicle offline";
 * a plain sentence stays as it is.
 */
fun toDisplayText(message: String): String =
    message.replace('_', ' ').replaceFirstChar { it.uppercaseChar() }
