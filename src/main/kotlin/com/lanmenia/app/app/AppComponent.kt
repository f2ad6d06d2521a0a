/*
 * Lets ResetPasswordActivity and ReportProblemActivity have their @Inject fields filled from
 * AppModule's providers; each screen type needs its own inject overload.
 */
package com.lanmenia.app.app

import com.lanmenia.app.ui.reset_password.ResetPasswordActivity
import com.lanmenia.app.ui.settings.settings_problem.ReportProblemActivity
import javax.inject.Singleton
import dagger.Component

/**
 * The app's injection component: gives the screens what their @Inject fields ask for.
 */
@Singleton
@Component(modules = [AppModule::class])
interface AppComponent {

    fun inject(activity: ResetPasswordActivity)

    fun inject(activity: ReportProblemActivity)
}
