/*
 * Turns a blocking Retrofit call into a single callback answer, whatever the outcome.
 */
package com.lanmenia.app.network.api

import com.lanmenia.app.base.usecase.UseCase
import java.io.IOException
import retrofit2.Call
import retrofit2.HttpException

/**
 * The replies of the app's server. Each one is an [ApiResult]: the data asked for, or the error the
 * request met (one of the names in model.Error).
 */
object ApiResponse {

    class ApiResult<T>(val data: T?, val error: String?)

    /**
     * Runs the call on this thread and gives its outcome to the callback: the result, or else a
     * failed connection (IOException), a status other than 2xx (HttpException), or a Throwable
     * whose message is the error the reply carries.
     */
    fun <T> deliver(call: Call<ApiResult<T>>, callback: UseCase.UseCaseCallback<ApiResult<T>>) {
        val response = try {
            // Blocks until the reply arrives, so this must not run on the main thread; the use
            // cases reach it through UseCaseHandler's pool.
            call.execute()
        } catch (e: IOException) {
            callback.onError(e)
            return
        }
        val result = response.body()
        when {
            // The status is checked before the body, so a non-2xx reply without a body still gives
            // an HttpException.
            !response.isSuccessful -> callback.onError(HttpException(response))
            // A missing body and a body that carries an error both become an Exception. With a
            // null body its message is null. Example: a 200 reply {"error":"auth_error"} gives
            // Exception("auth_error").
            result == null || result.error != null -> callback.onError(Exception(result?.error))
            else -> callback.onSuccess(result)
        }
    }
}
