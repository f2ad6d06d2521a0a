package com.lanmenia.app.base.usecase

/**
 * Interface for a use case definition
 */
abstract class UseCase<Q : UseCase.RequestValues, P> {

    /**
     * Use case callback
     */
    interface UseCaseCallback<T> {

        /**
         * Sent when the use case successfully executes
         *
         * @param response  response data from the use case
         */
        fun onSuccess(response: T)

        /**
         * Sent when the use case fails to execute
         *
         * @param throwable  exception thrown by the use case
         */
        fun onError(throwable: Throwable?)
    }

    interface UseCaseMarker

    /**
     * Use case request data marker
     */
    interface RequestValues

    /**
     * Both have to be assigned before run(). Otherwise reading them throws
     * UninitializedPropertyAccessException.
     */
    lateinit var requestValues: Q
    lateinit var useCaseCallback: UseCaseCallback<P>

    abstract fun executeUseCase(requestValues: Q)

    /**
     * Execute logic on the use case
     */
    internal fun run() {
        executeUseCase(requestValues)
    }
}
