/*
 * Retrofit declaration of the password-reset POST, relative to AppModule's base URL; Gson writes
 * the params object as the JSON body.
 */
package com.lanmenia.app.network.api

import com.lanmenia.app.ui.reset_password.business.usecase.ResetPasswordUseCase
import com.lanmenia.app.ui.reset_password.domain.model.ResetPasswordResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface UserService {

    @POST("user/reset-password")
    fun resetPassword(
        @Body params: ResetPasswordUseCase.ResetPasswordParams
    ): Call<ApiResponse.ApiResult<ResetPasswordResponse>>
}
