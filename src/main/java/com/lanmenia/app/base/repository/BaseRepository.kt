package com.lanmenia.app.base.repository

import com.lanmenia.app.base.api.ApiError
import com.lanmenia.app.base.api.ApiResponse
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

interface BaseRepository {
    public suspend fun <T : Any> safeApiCall(call: suspend () -> Response<T>): ApiResponse<T> {
      return try {

        val response = call()
        when {
          // A successful response with no body still becomes ResourceError, so data is never null
          // without an error.
          response.isSuccessful  -> response.body()?.let {
            ApiResponse(data = it, error = null)
          } ?: ApiResponse(
              data = null,
              error = ApiError.ResourceError()
          )
          else                   -> ApiResponse(data = null, error = when (response.code()) {
            // Only these listed codes map to connection or forbidden errors; any other failure
            // code becomes ServerError.
            100, 105, 106 -> ApiError.NoConnectionError()
            103, 104      -> ApiError.ForbiddenError()
            else          -> ApiError.ServerError()
          })
        }
      } catch (e: Throwable) {
        // Anything else thrown by the call becomes an error response, so callers never receive an
        // exception; a cancellation is passed on so that the calling coroutine stops.
        if (e is CancellationException) throw e
        ApiResponse(
            data = null,
            error = ApiError.ExceptionError.from(e)
        )
      }

    }

}
