/*
 * Names each error string the server can send in ApiResult.error. ApiResponse wraps that string as
 * an Exception's message, which is where error handling matches it.
 */
package com.lanmenia.app.network.api.model

/**
 * The errors the app's server names in its replies (ApiResponse.ApiResult.error).
 */
object Error {
    const val AUTH = "auth_error"
    const val AUTH_EMAIL = "auth_email"
    const val AUTH_PASSWORD = "auth_password"
    const val INVALID_DATA = "invalid_data"
    const val ACCESS_ERROR = "access_error"
    const val UNKNOWN = "unknown_error"
    const val ENTER_PASSWORD = "enter_password"
    const val IMAGE_RESOLUTION = "image_resolution"
}
