/*
 * Retrofit declaration of the problem-report POST, relative to AppModule's base URL; Gson writes
 * the request object as the JSON body.
 */
package com.lanmenia.app.network.api

import com.lanmenia.app.ui.settings.settings_problem.model.ReportProblemResponse
import com.lanmenia.app.ui.settings.settings_problem.usecase.SendReportUseCase
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface SupportService {

    @POST("support/report")
    fun sendReport(
        @Body request: SendReportUseCase.ReportProblemRequest
    ): Call<ApiResponse.ApiResult<ReportProblemResponse>>
}
