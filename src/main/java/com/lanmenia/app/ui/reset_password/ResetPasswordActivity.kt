/*
 * Runs the password-reset screen: a form takes an email address, a reset request is sent, and then
 * the form is swapped for a success panel. onCreate must call inject before anything reads the
 * injected lateinit fields, and it then wires the toolbar and the reset and close buttons. A tap
 * on reset builds a ResetPasswordUseCase from a Retrofit-created UserService, the email, a
 * language and the login token, then runs it through the shared UseCaseHandler. Success calls
 * showSuccessState. Errors go to an ApiErrorHandler that was given this activity, so it can call
 * back into the InvalidDataErrorView methods below, such as showInputError or close.
 */
package com.lanmenia.app.ui.reset_password

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.lanmenia.app.analytics.trackers.LoginAnalytics
import com.lanmenia.app.app.App
import com.lanmenia.app.app.LoginManager
import com.lanmenia.app.base.BaseActivity
import com.lanmenia.app.base.usecase.UseCaseHandler
import com.lanmenia.app.base.usecase.UseCase.UseCaseCallback
import com.lanmenia.app.views.InvalidDataErrorView
import com.lanmenia.app.network.api.ApiErrorHandler
import com.lanmenia.app.network.api.ApiResponse
import com.lanmenia.app.network.api.UserService
import com.lanmenia.app.ui.reset_password.business.usecase.ResetPasswordUseCase
import com.lanmenia.app.ui.reset_password.domain.model.ResetPasswordResponse
import com.lanmenia.app.utils.AppInfoUtils
import com.lanmenia.app.utils.KeyboardUtils
import gr.onlinegps.R
import javax.inject.Inject
import retrofit2.Retrofit

class ResetPasswordActivity : BaseActivity(), InvalidDataErrorView {

    @Inject lateinit var retrofit: Retrofit
    @Inject lateinit var loginManager: LoginManager
    @Inject lateinit var loginAnalytics: LoginAnalytics

    private val useCaseHandler = UseCaseHandler.getInstance()
    /**
     * Built at field initialisation, before onCreate, with this activity passed for all three
     * arguments.
     */
    val apiErrorHandler = ApiErrorHandler(this, this, this)


    companion object {
        fun start(ctx: Context) {
            ctx.startActivity(Intent(ctx, ResetPasswordActivity::class.java))
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStatusBarColor(R.color.colorPrimaryDark)

        // Injection follows setContentView and comes before setupToolbar and the listeners. The
        // retrofit, loginManager and loginAnalytics fields throw if read before this point.
        setContentView(R.layout.activity_reset_password)

        (application as App)
                .getAppComponent()
                .inject(this)

        setupToolbar()


        val resetButton = findViewById<AppCompatButton>(com.lanmenia.app.R.id.resetButton)
        resetButton.setOnClickListener {
            sendResetRequest()
        }


        val closeButton = findViewById<AppCompatButton>(com.lanmenia.app.R.id.closeButton)
        closeButton.setOnClickListener {
            finish()
        }

        (applicationContext as App).trackEvent("ResetPassword", "open")
    }


    override fun onStart() {
        super.onStart()

        // onStart runs each time the screen becomes visible again, so this may fire several times
        // per instance. The trackEvent call in onCreate fires only once per creation.
        loginAnalytics.trackResetPasswordOpened()

    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up navigation finishes the screen but still returns the superclass result rather
            // than true.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }


    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(com.lanmenia.app.R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(
                ContextCompat.getDrawable(this, R.drawable.ic_action_back_white_png))
    }


    private fun sendResetRequest() {
        loginAnalytics.trackResetPasswordSubmitted()

        val emailField = findViewById<TextInputEditText>(com.lanmenia.app.R.id.emailInput)
        val email = emailField.text.toString()

        // If the first lookup gives an empty string, the language falls back to
        // getLanguage(false).
        var language = AppInfoUtils.getLanguage(true)
        if (language.isEmpty()) {
            language = AppInfoUtils.getLanguage(false)
        }

        // Each tap builds a new service and use case, and nothing blocks repeated taps, so several
        // requests can be in flight.
        val userService: UserService = retrofit.create(UserService::class.java)
        val useCase = ResetPasswordUseCase(userService)

        val token = loginManager.getToken()
        val params = ResetPasswordUseCase.ResetPasswordParams(email, language, token)

        useCaseHandler.execute(useCase, params, object : UseCaseCallback<ApiResponse.ApiResult<ResetPasswordResponse>> {

            override fun onSuccess(response: ApiResponse.ApiResult<ResetPasswordResponse>) {
                showSuccessState()
            }

            override fun onError(e: Throwable?) {
                // The code 1 is handed to the error handler as is, and the handler chooses which
                // view callback to invoke.
                apiErrorHandler.handleErrorWithCode(e, 1)
            }
        })
    }


    private fun showSuccessState() {
        // The keyboard is hidden first so it does not cover the success panel once clInputLayout
        // is gone.
        KeyboardUtils.hideKeyboard(this@ResetPasswordActivity)

        val mainLayout = findViewById<ConstraintLayout>(com.lanmenia.app.R.id.clInputLayout)
        mainLayout.visibility = View.GONE

        val successLayout = findViewById<RelativeLayout>(com.lanmenia.app.R.id.rlSuccess)
        successLayout.visibility = View.VISIBLE
    }


    override fun onEmptyCallback() {
        // Do nothing
    }


    override fun close() {
        finish()
    }


    override fun showInputError(error: String) {
        // The error text is always the reset_invalid_email resource, shown on
        // passwordInputContainer whatever string is passed in.
        findViewById<TextInputLayout>(com.lanmenia.app.R.id.passwordInputContainer).isErrorEnabled = true
        findViewById<TextInputLayout>(com.lanmenia.app.R.id.passwordInputContainer).error = getString(R.string.reset_invalid_email)
    }

}
