package com.lanmenia.app.ui.reset_password.domain.model

/**
 * The data of the server's reply to a password reset; the screen reads nothing from it.
 */
class ResetPasswordResponse
