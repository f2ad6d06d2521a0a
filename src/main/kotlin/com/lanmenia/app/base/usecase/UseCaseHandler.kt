/*
 * execute stores the request values and a wrapped callback on the use case, then runs it on a
 * shared cached thread pool. The wrapper posts every answer to the main looper, so callers never
 * see the pool thread. Because the values and the callback live on the use case object, a use case
 * instance must not be executed again before its answer comes back; a second call replaces both.
 */
package com.lanmenia.app.base.usecase

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Runs use cases off the main thread and gives their results to the callback on the main thread.
 */
class UseCaseHandler private constructor(private val executor: Executor) {

    fun <Q : UseCase.RequestValues, P> execute(
        useCase: UseCase<Q, P>,
        values: Q,
        callback: UseCase.UseCaseCallback<P>
    ) {
        useCase.requestValues = values
        // Wrapping the callback here lets the use case answer from the pool thread without knowing
        // about the main thread.
        useCase.useCaseCallback = MainThreadCallback(callback)
        executor.execute { useCase.run() }
    }

    /** Passes each answer on to [callback] on the main thread. */
    private class MainThreadCallback<P>(
        private val callback: UseCase.UseCaseCallback<P>
    ) : UseCase.UseCaseCallback<P> {

        private val mainHandler = Handler(Looper.getMainLooper())

        override fun onSuccess(response: P) {
            mainHandler.post { callback.onSuccess(response) }
        }

        override fun onError(throwable: Throwable?) {
            mainHandler.post { callback.onError(throwable) }
        }
    }

    companion object {
        /**
         * A cached pool creates threads as needed and reuses idle ones, so use cases that run at
         * the same time do not queue behind each other.
         */
        private val instance = UseCaseHandler(Executors.newCachedThreadPool())

        fun getInstance(): UseCaseHandler = instance
    }
}
