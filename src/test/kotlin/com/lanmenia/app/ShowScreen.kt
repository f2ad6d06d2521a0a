/*
 * Runs on the JVM under Robolectric. It starts a local AppServer and stores the first account's
 * token as the signed-in session. It then fully sets up the chosen activity and prints its visible
 * view tree. With an input property it types into the screen's field, clicks the action button,
 * pumps the main looper until the screen settles, and prints the tree and the latest toast. The
 * server stops in finally, even when a step throws.
 */
package com.lanmenia.app

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.lanmenia.app.app.App
import com.lanmenia.app.app.LoginManager
import com.lanmenia.app.ui.reset_password.ResetPasswordActivity
import com.lanmenia.app.ui.settings.settings_problem.ReportProblemActivity
import gr.onlinegps.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/**
 * Not a test: the README's way to see a screen. Starts the screen named by -Dscreen (reset or
 * report) in Robolectric with the stand-in server running, prints what it shows, and with -Dinput
 * types that text, presses the screen's button and prints the screen again.
 */
@RunWith(RobolectricTestRunner::class)
class ShowScreen {

    @Test
    fun show() {
        val server = startStandInServer()
        try {
            // Any value other than "report", including none, selects the reset-password screen.
            val report = System.getProperty("screen", "reset") == "report"
            // commit writes synchronously, so the session exists before the screen is created.
            App.instance.getSharedPreferences(LoginManager.PREFS, Context.MODE_PRIVATE).edit()
                .putString(LoginManager.KEY_TOKEN, server.accounts.first().token).commit()
            // setup runs create, start, post-create, resume and visible, so the view tree exists
            // and the screen counts as resumed.
            val activity: Activity = Robolectric.buildActivity(
                if (report) ReportProblemActivity::class.java else ResetPasswordActivity::class.java
            ).setup().get()
            print(activity)
            // Without the input property the run ends after the first print; finally still stops
            // the server.
            val input = System.getProperty("input") ?: return
            // Each screen has its own field and button: the message and Send for the report
            // screen, the e-mail and Reset for the reset-password screen.
            activity.findViewById<EditText>(if (report) R.id.etMessage else R.id.emailInput).setText(input)
            activity.findViewById<View>(if (report) R.id.btnSend else R.id.resetButton).performClick()
            // The report screen is done once its full-screen loader is hidden again. The reset
            // screen is done once its success view shows or the field carries an error. The answer
            // is posted to the main looper, so it only runs while waitOnMainLooper idles that
            // looper.
            waitOnMainLooper {
                if (report) activity.findViewById<View>(R.id.rlLoaderFull).visibility != View.VISIBLE
                else activity.findViewById<View>(R.id.rlSuccess).visibility == View.VISIBLE ||
                    activity.findViewById<TextInputLayout>(R.id.passwordInputContainer).error != null
            }
            println("After typing \"$input\" and pressing the button:")
            print(activity)
            // The latest toast text, or null when no toast was shown.
            ShadowToast.getTextOfLatestToast()?.let { println("Toast: $it") }
        } finally {
            server.stop()
        }
    }

    private fun print(activity: Activity) {
        println("== ${activity.javaClass.simpleName}")
        // Starts from the window's content frame, so the system decor above it is not printed.
        show(activity.findViewById(android.R.id.content), "")
    }

    /** One line for each view that shows, with its id and any text, hint or error. */
    private fun show(view: View, indent: String) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (view.visibility != View.VISIBLE) return
        // Views without an id hold View.NO_ID, which is -1, so only positive ids are looked up as
        // resource entry names.
        val id = if (view.id > 0) view.resources.getResourceEntryName(view.id) else ""
        // Up to three parts: non-empty text, hint, and a TextInputLayout's error; listOfNotNull
        // drops the missing ones. Example: an empty EditText with hint "Email" prints EditText
        // emailInput hint "Email".
        val text = listOfNotNull(
            (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { "\"$it\"" },
            (view as? TextView)?.hint?.let { "hint \"$it\"" },
            (view as? TextInputLayout)?.error?.let { "error \"$it\"" }
        )
        // trimEnd removes the trailing spaces left when the id or the text is empty.
        println("$indent${view.javaClass.simpleName} $id ${text.joinToString(" ")}".trimEnd())
        // Each level of children is indented by two more spaces.
        if (view is ViewGroup) (0 until view.childCount).forEach { show(view.getChildAt(it), "$indent  ") }
    }
}
