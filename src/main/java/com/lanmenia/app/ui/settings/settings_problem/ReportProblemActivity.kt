/*
 * Screen where a signed-in user types a problem report and sends it to a support service. onCreate
 * injects the Retrofit instance and LoginManager, builds the error handler and wires the send
 * button and the message area. A send checks that the message is not empty, builds a request from
 * the login token and the typed text, and runs it through the shared UseCaseHandler while a
 * full-screen loader is shown. The onStart/onStop flag viewActive decides whether a late result
 * still shows a toast or reaches apiErrorHandler.
 */
package com.lanmenia.app.ui.settings.settings_problem

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.lanmenia.app.app.App
import com.lanmenia.app.app.LoginManager
import com.lanmenia.app.base.BaseActivity
import com.lanmenia.app.base.usecase.UseCaseHandler
import com.lanmenia.app.base.usecase.UseCase.UseCaseCallback
import com.lanmenia.app.views.ErrorView
import com.lanmenia.app.network.api.ApiErrorHandler
import com.lanmenia.app.network.api.ApiResponse
import com.lanmenia.app.network.api.SupportService
import com.lanmenia.app.ui.settings.settings_problem.usecase.SendReportUseCase
import com.lanmenia.app.ui.settings.settings_problem.model.ReportProblemResponse
import com.lanmenia.app.utils.KeyboardUtils
import gr.onlinegps.R
import javax.inject.Inject
import retrofit2.Retrofit

class ReportProblemActivity : BaseActivity(), ErrorView {

    companion object {
        /**
         * Starts the screen with a plain intent that carries no extras.
         */
        fun start(ctx: Context) {
            val intent = Intent(ctx, ReportProblemActivity::class.java)
            ctx.startActivity(intent)
        }
    }

    @Inject
    lateinit var retrofit : Retrofit
    @Inject
    lateinit var loginManager : LoginManager
    /**
     * Not injected: onCreate builds it and passes this activity for all three constructor
     * arguments, so it can't be used before onCreate runs.
     */
    lateinit var apiErrorHandler: ApiErrorHandler

    // True only while the activity is started; late results are ignored otherwise
    var viewActive = false
    val useCaseHandler: UseCaseHandler = UseCaseHandler.getInstance()

    /**
     * Left empty, so an ErrorView update request has no effect on this screen.
     */
    override fun onUpdate() {  }

    /**
     * The ErrorView close request simply finishes this activity.
     */
    override fun close() {
        this.finish()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarColor(R.color.colorPrimaryDark)
        setContentView(R.layout.activity_report_problem)
        (application as App).getAppComponent().inject(this)
        apiErrorHandler = ApiErrorHandler(this, this, this)
        setupToolbar()
        setupClickListeners()
        (application as App).trackEvent("SettingsReportProblem", "open")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar back arrow finishes the screen, and the result of super is still returned.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
        viewActive = true
    }

    override fun onStop() {
        super.onStop()
        viewActive = false
    }

    fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(
                ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_action_back_white_png
                ))
    }


    private fun setupClickListeners() {
        findViewById<AppCompatButton>(R.id.btnSend).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                sendReport()
            }
        })
        // A tap anywhere in the message container focuses the text field and opens the keyboard,
        // so the whole block acts as the input target.
        findViewById<LinearLayout>(R.id.llMessage).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<EditText>(R.id.etMessage).requestFocus()
                KeyboardUtils.showKeyboard(findViewById<EditText>(R.id.etMessage), this@ReportProblemActivity)
            }
        })
    }

    fun sendReport() {
        if (!hasMessage()) {
            Toast.makeText(this, R.string.report_enter_message, Toast.LENGTH_LONG).show()
            return
        }
        // A new use case and service proxy are created on every tap, so nothing is kept between
        // sends.
        val sendReportUseCase = SendReportUseCase(retrofit.create(SupportService::class.java))
        // The subject and the three trailing string constants are the same for every report. Only
        // the token and the typed message vary.
        val request = SendReportUseCase.ReportProblemRequest(loginManager.getToken(),
                "App problem report",
                findViewById<EditText>(R.id.etMessage).text.toString(),
                "example.tracker",
                "4.3.3.1",
                "351"
        )
        (application as App).trackEvent("SettingsReportProblem", "send")

        // The full-screen loader stays up until a callback hides it, whether or not the activity
        // is started then.
        showLoader(true)
        // Apart from hiding the loader, both callbacks act only while viewActive is true, so a
        // result arriving after onStop is dropped: no toast, and the typed message stays in the
        // field.
        useCaseHandler.execute(sendReportUseCase, request, object : UseCaseCallback<ApiResponse.ApiResult<ReportProblemResponse>> {
            override fun onError(e: Throwable?) {
                showLoader(false)
                if (viewActive) {
                    apiErrorHandler.handleError(e)
                }
            }

            override fun onSuccess(t: ApiResponse.ApiResult<ReportProblemResponse>) {
                showLoader(false)
                if (viewActive) {
                    Toast.makeText(this@ReportProblemActivity, R.string.report_submitted, Toast.LENGTH_LONG).show()
                    findViewById<EditText>(R.id.etMessage).text.clear()
                }
            }

        })
    }

    /**
     * GONE rather than INVISIBLE, so the hidden loader takes no layout space. The callbacks call
     * this even after onStop.
     */
    fun showLoader(show: Boolean) {
        findViewById<RelativeLayout>(R.id.rlLoaderFull).visibility = if (show) RelativeLayout.VISIBLE else RelativeLayout.GONE
    }

    private fun hasMessage() : Boolean {
        // isEmpty only catches zero length, so a message of just spaces such as "   " passes the
        // check and is sent.
        return !TextUtils.isEmpty(findViewById<EditText>(R.id.etMessage).text.toString())
    }
}
