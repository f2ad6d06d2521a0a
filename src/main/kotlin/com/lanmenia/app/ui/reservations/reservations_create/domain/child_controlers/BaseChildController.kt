/*
 * Each form part supplies its own view and its key-value request pairs, kept in insertion order by
 * LinkedHashMap.
 */
package com.lanmenia.app.ui.reservations.reservations_create.domain.child_controlers

import android.view.View
import java.util.LinkedHashMap

/**
 * One part of the reservation form: its view, and the request parameters it adds.
 */
abstract class BaseChildController {
    abstract fun getExtraParams(): LinkedHashMap<String, String>

    abstract fun getView(): View
}
