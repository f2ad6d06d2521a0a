/*
 * Each method logs one fixed event name, with no parameters, through FirebaseAnalyticsWrapper.
 */
package unnamed

/**
 * The events of the car view's location options (copy, share, open in Maps or Waze).
 */
class CarViewAnalytics(private val logger: FirebaseAnalyticsWrapper) {
    fun logCopy() = logger.logEvent(EVENT_COPY)

    fun logShare() = logger.logEvent(EVENT_SHARE)

    fun logOpenMaps() = logger.logEvent(EVENT_OPEN_MAPS)

    fun logOpenWaze() = logger.logEvent(EVENT_OPEN_WAZE)

    companion object {
        // Sent exactly as written, so renaming a constant changes the event name that analytics
        // receives.
        const val EVENT_COPY = "car_view_copy_location"
        const val EVENT_SHARE = "car_view_share_location"
        const val EVENT_OPEN_MAPS = "car_view_open_maps"
        const val EVENT_OPEN_WAZE = "car_view_open_waze"
    }
}
