/*
 * Turns failures from API calls into user feedback. handleError and handleErrorWithCode log the
 * throwable to Timber and the crash reporter, then dispatchError picks a reaction, first by
 * exception type and then by exact match of the message against Error constants. For the auth and
 * invalid-data cases, a numeric code refines the reaction. Feedback goes to Toasts built from
 * context or to ErrorView callbacks, and input errors are shown only when the view is also an
 * InvalidDataErrorView. A lifecycle observer flips the resumed flag, and most display paths check
 * that flag, so errors that arrive while paused are dropped, not queued.
 */
package com.lanmenia.app.network.api

import android.content.Context
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.lanmenia.app.app.App
import com.lanmenia.app.views.ErrorView
import com.lanmenia.app.views.InvalidDataErrorView
import com.lanmenia.app.network.api.model.Error
import com.lanmenia.app.utils.extensions.toDisplayText
import gr.onlinegps.R
import java.io.IOException
import retrofit2.HttpException
import timber.log.Timber

class ApiErrorHandler(
    private val context: Context?,
    lifecycleOwner: LifecycleOwner,
    private val view: ErrorView
) {

    // Errors are only shown to the user while the lifecycle owner is resumed
    private var resumed = true

    /**
     * An IOException returns with nothing shown, and an HttpException gets the generic HTTP toast.
     * Any other throwable is matched by exact message equality. A null throwable or a null message
     * falls through to the unknown-error toast.
     */
    private fun dispatchError(e: Throwable?, code: Int) {
        if (e != null) {
            when (e) {
                is IOException -> {
                    return
                }
                is HttpException -> {
                    showToast(R.string.error_http)
                    return
                }
            }

            val message = e.message
            if (message != null) {
                when {
                    message == Error.AUTH -> {
                        // For example, a message equal to Error.AUTH with code 2 goes through
                        // handleAuthError to showLoginError and shows the login-error toast.
                        handleAuthError(code)
                    }
                    message == Error.AUTH_EMAIL || message == Error.AUTH_PASSWORD -> {
                        showServerMessage(message)
                    }
                    message == Error.INVALID_DATA -> {
                        handleInvalidData(code)
                    }
                    message == Error.ACCESS_ERROR -> {
                        handleNoApiAccess()
                    }
                    message == Error.UNKNOWN -> {
                        showToast(R.string.error_unknown)
                    }
                    message == Error.ENTER_PASSWORD -> {
                        showToast(R.string.error_relay_enter_password)
                    }
                    message == Error.IMAGE_RESOLUTION -> {
                        showToast(R.string.error_image_resolution)
                    }
                    else -> {
                        // An unrecognised message is shown as toast text after passing through
                        // toDisplayText.
                        showToastText(message)
                    }
                }
                return
            }
        }
        showToast(R.string.error_unknown)
    }

    /**
     * Only code 1 has a reaction. Every other code, including the 0 passed by handleError, shows
     * nothing.
     */
    private fun showInvalidDataError(code: Int) {
        when (code) {
            1 -> if (view is InvalidDataErrorView) view.showInputError(Error.INVALID_DATA)
        }
    }

    /**
     * Codes 2 and 3 show toasts, and any other code, including 0, calls view.onAuthError. This
     * method does not check resumed, so it relies on handleAuthError for that check.
     */
    private fun showLoginError(code: Int) {
        when (code) {
            2 -> Toast.makeText(context, R.string.error_login, Toast.LENGTH_LONG).show()
            3 -> Toast.makeText(context, R.string.error_relay_wrong_password, Toast.LENGTH_LONG)
                .show()
            else -> view.onAuthError()
        }
    }

    private fun handleNoApiAccess() {
        // Access is revoked even while paused. Only the toast and the view callback wait on
        // resumed.
        App.instance.apiAccessManager().revokeAccess()
        if (resumed) {
            Toast.makeText(context, R.string.error_no_api_access, Toast.LENGTH_LONG).show()
            view.onNoApiAccess()
        }
    }

    /**
     * Passes code 0, so auth errors reach view.onAuthError and invalid-data errors show nothing.
     */
    fun handleError(e: Throwable?) {
        handleErrorWithCode(e, 0)
    }

    fun handleErrorWithCode(e: Throwable?, code: Int) {
        // Only a non-null throwable is logged, and logging happens before dispatch.
        e?.let {
            Timber.e(it)
            App.instance.crashReporter().logException(it)
        }

        dispatchError(e, code)
    }

    /**
     * Unlike the other display methods, this one ignores resumed. It does nothing when the view is
     * not an InvalidDataErrorView.
     */
    fun showServerMessage(msg: String) {
        if (view is InvalidDataErrorView) view.showInputError(msg)
    }

    fun handleInvalidData(code: Int) {
        if (resumed) showInvalidDataError(code)
    }

    fun handleAuthError(code: Int) {
        if (resumed) showLoginError(code)
    }

    fun showToast(message: Int) {
        if (resumed) Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    fun showToastText(msg: String) {
        if (resumed) Toast.makeText(context, toDisplayText(msg), Toast.LENGTH_LONG).show()
    }

    /**
     * The flag starts true, so errors raised before the first ON_RESUME event are still shown.
     */
    init {
        lifecycleOwner.lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            fun onPaused() {
                Timber.d("onPaused")
                resumed = false
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResumed() {
                Timber.d("onResumed")
                resumed = true
            }
        })
    }
}
