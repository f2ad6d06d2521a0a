/*
 * Sends the ReportProblemRequest as the body of SupportService.sendReport and passes the outcome
 * on through ApiResponse.deliver.
 */
package com.lanmenia.app.ui.settings.settings_problem.usecase

import com.lanmenia.app.base.usecase.UseCase
import com.lanmenia.app.network.api.ApiResponse
import com.lanmenia.app.network.api.SupportService
import com.lanmenia.app.ui.settings.settings_problem.model.ReportProblemResponse

/**
 * Sends a problem report of the signed-in user to the server.
 */
class SendReportUseCase(private val supportService: SupportService) :
    UseCase<SendReportUseCase.ReportProblemRequest, ApiResponse.ApiResult<ReportProblemResponse>>() {

    /** The report, with the user's token and the app (id, version, build) it was sent from. */
    class ReportProblemRequest(
        val token: String?,
        val subject: String,
        val message: String,
        val app: String,
        val version: String,
        val build: String
    ) : UseCase.RequestValues

    override fun executeUseCase(requestValues: ReportProblemRequest) {
        // Runs on UseCaseHandler's pool thread; deliver blocks there, and its answer reaches the
        // caller through the main-thread wrapper that execute installed as useCaseCallback.
        ApiResponse.deliver(supportService.sendReport(requestValues), useCaseCallback)
    }
}
