/*
 * Drives ResetPasswordActivity against the HTTP server of StandInServerRule. requestReset opens
 * the screen, types an e-mail and presses reset. Each test then waits on the main looper for the
 * answer to show before checking the layout and what the server recorded. A known account swaps
 * the input layout for the success layout, while an unknown one keeps the form and shows the error
 * on the field.
 */
package com.lanmenia.app.ui.reset_password

import android.view.View
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import com.lanmenia.app.StandInServerRule
import com.lanmenia.app.waitOnMainLooper
import gr.onlinegps.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ResetPasswordActivityTest {

    @get:Rule
    val standIn = StandInServerRule()
    private val server get() = standIn.server

    private fun requestReset(email: String): ResetPasswordActivity {
        val activity = Robolectric.buildActivity(ResetPasswordActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.emailInput).setText(email)
        activity.findViewById<View>(R.id.resetButton).performClick()
        return activity
    }

    @Test
    fun `a known e-mail gets a reset, the success layout, and close finishes`() {
        val activity = requestReset("driver@example.com")
        // The answer arrives asynchronously, so the test polls until the success layout appears
        // instead of checking right after the click.
        waitOnMainLooper { activity.findViewById<View>(R.id.rlSuccess).visibility == View.VISIBLE }

        assertEquals(View.GONE, activity.findViewById<View>(R.id.clInputLayout).visibility)
        assertEquals(listOf("driver@example.com"), server.resetsSent)
        activity.findViewById<View>(R.id.closeButton).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun `an e-mail the server rejects shows the error under the field, and back finishes`() {
        val activity = requestReset("nobody@example.com")
        val field = activity.findViewById<TextInputLayout>(R.id.passwordInputContainer)
        waitOnMainLooper { field.error != null }

        assertEquals(activity.getString(R.string.reset_invalid_email), field.error.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.clInputLayout).visibility)
        // received lists every path the server was asked for, so this proves exactly one request
        // was made even though no reset was sent.
        assertEquals(listOf("/user/reset-password"), server.received)
        assertTrue(server.resetsSent.isEmpty())
        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)
    }
}
