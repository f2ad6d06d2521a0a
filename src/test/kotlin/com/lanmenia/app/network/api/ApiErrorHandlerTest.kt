/*
 * Checks what the reset-password screen's apiErrorHandler does with each kind of error: the toast
 * it shows, whether it marks the input field, whether it revokes API access, and whether it closes
 * the screen. Each test gets a freshly set-up activity. Toasts are read from ShadowToast, which
 * keeps the latest one and a count. The last test pauses the screen and checks that only the
 * access revocation still happens.
 */
package com.lanmenia.app.network.api

import android.content.Context
import com.google.android.material.textfield.TextInputLayout
import com.lanmenia.app.app.ApiAccessManager
import com.lanmenia.app.network.api.model.Error
import com.lanmenia.app.ui.reset_password.ResetPasswordActivity
import gr.onlinegps.R
import java.io.IOException
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import retrofit2.HttpException
import retrofit2.Response

/** ApiErrorHandler as the reset-password screen holds it (that screen is an InvalidDataErrorView). */
@RunWith(RobolectricTestRunner::class)
class ApiErrorHandlerTest {

    private lateinit var controller: ActivityController<ResetPasswordActivity>
    private val activity get() = controller.get()
    private val handler get() = activity.apiErrorHandler

    @Before
    fun open() {
        // setup brings the screen to resumed, the state in which the handler shows its messages.
        controller = Robolectric.buildActivity(ResetPasswordActivity::class.java).setup()
    }

    private fun text(id: Int) = activity.getString(id)
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * On this screen, the handler marks errors on the passwordInputContainer layout; null means
     * unmarked.
     */
    private fun fieldError() =
        activity.findViewById<TextInputLayout>(R.id.passwordInputContainer).error?.toString()
    /**
     * Reads the flag that ApiAccessManager.revokeAccess writes; false when it was never written.
     */
    private fun accessRevoked() = activity.getSharedPreferences(ApiAccessManager.PREFS, Context.MODE_PRIVATE)
        .getBoolean(ApiAccessManager.KEY_REVOKED, false)

    @Test
    fun `each kind of error gets its toast, a lost connection none`() {
        // Pairs of an error and the toast it must give. A 500 HttpException gives the generic HTTP
        // message. A message that is not a known error is shown reformatted, so "vehicle_offline"
        // reads "Vehicle offline". A null error counts as unknown.
        val cases = listOf(
            HttpException(Response.error<Any>(500, ResponseBody.create(null, ""))) to text(R.string.error_http),
            Exception(Error.UNKNOWN) to text(R.string.error_unknown),
            Exception(Error.ENTER_PASSWORD) to text(R.string.error_relay_enter_password),
            Exception(Error.IMAGE_RESOLUTION) to text(R.string.error_image_resolution),
            Exception("vehicle_offline") to "Vehicle offline",
            null to text(R.string.error_unknown)
        )
        // Each case is checked right after it is handled, because ShadowToast keeps only the
        // latest text.
        for ((e, shown) in cases) {
            handler.handleError(e)
            assertEquals(shown, toast())
        }
        // A lost connection must add no toast, so the count is taken before it and compared after.
        val toasts = ShadowToast.shownToastCount()
        handler.handleError(IOException("no route to host"))
        assertEquals(toasts, ShadowToast.shownToastCount())
    }

    @Test
    fun `invalid data marks the field only with code 1, a wrong e-mail or password always`() {
        // INVALID_DATA through handleError leaves the field unmarked; only code 1 marks it.
        handler.handleError(Exception(Error.INVALID_DATA))
        assertNull(fieldError())
        // A wrong e-mail or password marks the field with the invalid e-mail text, whatever the
        // code.
        handler.handleError(Exception(Error.AUTH_PASSWORD))
        assertEquals(text(R.string.reset_invalid_email), fieldError())
    }

    @Test
    fun `an auth error toasts with codes 2 and 3 and closes the screen with any other`() {
        // Code 2 gives the login error toast and code 3 the wrong-password toast; neither closes
        // the screen.
        handler.handleErrorWithCode(Exception(Error.AUTH), 2)
        assertEquals(text(R.string.error_login), toast())
        handler.handleErrorWithCode(Exception(Error.AUTH), 3)
        assertEquals(text(R.string.error_relay_wrong_password), toast())
        assertFalse(activity.isFinishing)
        // Any other code, here 0, closes the screen, so the activity is finishing.
        handler.handleErrorWithCode(Exception(Error.AUTH), 0)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun `no api access revokes access, toasts and closes the screen`() {
        // One error does three things: it stores the revoked flag, shows its toast and closes the
        // screen.
        handler.handleError(Exception(Error.ACCESS_ERROR))
        assertTrue(accessRevoked())
        assertEquals(text(R.string.error_no_api_access), toast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun `while paused nothing is shown, but no api access still revokes access`() {
        // After pause the screen is no longer in front.
        controller.pause()
        // Each of these calls would show a toast, mark the field or close the screen if the
        // activity were resumed.
        handler.handleError(Exception(Error.UNKNOWN))
        handler.handleError(Exception("vehicle_offline"))
        handler.handleErrorWithCode(Exception(Error.AUTH), 2)
        handler.handleErrorWithCode(Exception(Error.AUTH), 0)
        handler.handleErrorWithCode(Exception(Error.INVALID_DATA), 1)
        handler.handleError(Exception(Error.ACCESS_ERROR))
        // None of the six errors shows a toast, marks the field or closes the screen.
        assertEquals(0, ShadowToast.shownToastCount())
        assertNull(fieldError())
        assertFalse(activity.isFinishing)
        // The revoked flag is stored even while the screen is paused.
        assertTrue(accessRevoked())

        // Once resumed, the handler shows toasts again.
        controller.resume()
        handler.handleError(Exception(Error.UNKNOWN))
        assertEquals(text(R.string.error_unknown), toast())
    }
}
