/*
 * Sends the ResetPasswordParams as the body of UserService.resetPassword and passes the outcome on
 * through ApiResponse.deliver.
 */
package com.lanmenia.app.ui.reset_password.business.usecase

import com.lanmenia.app.base.usecase.UseCase
import com.lanmenia.app.network.api.ApiResponse
import com.lanmenia.app.network.api.UserService
import com.lanmenia.app.ui.reset_password.domain.model.ResetPasswordResponse

/**
 * Asks the server to send a password reset to the account with the given e-mail.
 */
class ResetPasswordUseCase(private val userService: UserService) :
    UseCase<ResetPasswordUseCase.ResetPasswordParams, ApiResponse.ApiResult<ResetPasswordResponse>>() {

    /** The e-mail as typed, the language for the reset e-mail, the signed-in user's token if any. */
    class ResetPasswordParams(val email: String, val language: String, val token: String?) :
        UseCase.RequestValues

    override fun executeUseCase(requestValues: ResetPasswordParams) {
        // Runs on the thread UseCaseHandler gave the use case; the outcome goes to
        // useCaseCallback, which execute set to its main-thread wrapper.
        ApiResponse.deliver(userService.resetPassword(requestValues), useCaseCallback)
    }
}
