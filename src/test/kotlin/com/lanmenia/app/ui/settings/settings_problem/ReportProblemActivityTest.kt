/*
 * Exercises ReportProblemActivity with a signed-in user against the server of StandInServerRule.
 * send stores the login token in LoginManager's preferences before the activity is built, then
 * fills in the message and presses send. The tests cover a stored report, an empty message stopped
 * before any request, an unknown token that ends with the screen finishing, and an answer that
 * arrives while the activity is stopped.
 */
package com.lanmenia.app.ui.settings.settings_problem

import android.content.Context
import android.view.View
import android.widget.EditText
import com.lanmenia.app.app.App
import com.lanmenia.app.app.LoginManager
import com.lanmenia.app.StandInServerRule
import com.lanmenia.app.waitOnMainLooper
import gr.onlinegps.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ReportProblemActivityTest {

    @get:Rule
    val standIn = StandInServerRule()
    private val server get() = standIn.server

    /** Opens the screen for a user signed in with [token], and sends [message]. */
    private fun send(token: String, message: String): ActivityController<ReportProblemActivity> {
        // commit writes the token before returning, so it is already stored when the activity is
        // built and set up.
        App.instance.getSharedPreferences(LoginManager.PREFS, Context.MODE_PRIVATE).edit()
            .putString(LoginManager.KEY_TOKEN, token).commit()
        val screen = Robolectric.buildActivity(ReportProblemActivity::class.java).setup()
        screen.get().findViewById<EditText>(R.id.etMessage).setText(message)
        screen.get().findViewById<View>(R.id.btnSend).performClick()
        return screen
    }

    private fun ReportProblemActivity.loaderVisibility() = findViewById<View>(R.id.rlLoaderFull).visibility

    @Test
    fun `a message is stored by the server, then a toast and an empty field`() {
        val activity = send("token-driver-1", "The map does not load").get()
        waitOnMainLooper { ShadowToast.getTextOfLatestToast() != null }

        assertEquals(activity.getString(R.string.report_submitted), ShadowToast.getTextOfLatestToast())
        assertEquals("", activity.findViewById<EditText>(R.id.etMessage).text.toString())
        assertEquals(View.GONE, activity.loaderVisibility())
        val report = server.reports.single()
        // The server files a report under the e-mail of the account whose token was sent, so this
        // checks that the token reached it with the message.
        assertEquals("driver@example.com", report.email)
        assertEquals("The map does not load", report.message)
    }

    @Test
    fun `an empty message gives a toast and sends nothing`() {
        val activity = send("token-driver-1", "").get()

        assertEquals(activity.getString(R.string.report_enter_message), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, activity.loaderVisibility())
        // received being empty means the empty-message check ran before any network call.
        assertTrue(server.received.isEmpty())
    }

    @Test
    fun `an unknown token gets ApiErrorHandler's auth reaction, which closes the screen`() {
        val activity = send("token-of-nobody", "The map does not load").get()
        waitOnMainLooper { activity.isFinishing }

        assertEquals(View.GONE, activity.loaderVisibility())
        // The absence of any toast shows that the auth error is handled by closing the screen, not
        // by a message.
        assertNull(ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("/support/report"), server.received)
        assertTrue(server.reports.isEmpty())
    }

    @Test
    fun `an answer that comes while the screen is stopped still takes the loader away`() {
        // Stopping right after sending lets the answer arrive while the activity is stopped. The
        // loader must still hide, and after a restart the typed message is expected to be
        // unchanged.
        val screen = send("token-driver-1", "The map does not load").pause().stop()
        waitOnMainLooper { screen.get().loaderVisibility() == View.GONE }

        screen.start().resume()
        assertEquals(View.GONE, screen.get().loaderVisibility())
        assertEquals("The map does not load", screen.get().findViewById<EditText>(R.id.etMessage).text.toString())
    }
}
