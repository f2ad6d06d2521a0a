/*
 * Shows or hides the soft keyboard through the activity's InputMethodManager.
 */
package com.lanmenia.app.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {

    /** Hides the soft keyboard of the activity's window. */
    fun hideKeyboard(activity: Activity) {
        // Falls back to a new, unattached View so the call still has a view when nothing in the
        // window has focus.
        val view = activity.currentFocus ?: View(activity)
        inputMethodManager(activity).hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Opens the soft keyboard for [view]. */
    fun showKeyboard(view: View, activity: Activity) {
        // SHOW_IMPLICIT lets the system decline when the user did not ask for the keyboard; the
        // view should already hold focus.
        inputMethodManager(activity).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun inputMethodManager(activity: Activity) =
        activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}
