package unnamed

/**
 * Interface for a use case definition
 */
abstract class UseCase {

    /**
     * Use case callback
     */
    interface UseCaseCallback {

        /**
         * Sent when the use case successfully executes
         *
         * @param response  response data from the use case
         */
        fun onSuccess(response: Any?)

        /**
         * Sent when the use case fails to execute
         *
         * @param throwable  exception thrown by the use case
         */
        fun onError(throwable: Throwable)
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
    lateinit var requestValues: RequestValues
    lateinit var useCaseCallback: UseCaseCallback

    abstract fun executeUseCase(requestValues: RequestValues?)

    /**
     * Execute logic on the use case
     */
    internal fun run() {
        executeUseCase(requestValues)
    }
}
