/*
 * Maps vibration pattern names to a string resource id and a LongArray of durations through three
 * parallel arrays that share one index. indexOf finds a name's position, and both getters return
 * null for an unknown name.
 */
package unnamed

object VibrationPatterns {

    private val DEFAULT_PATTERN = "PATTERN_DEFAULT"
    /**
     * A new pattern must go at the same position in all three arrays. Otherwise the getters return
     * another pattern's entries or go out of bounds.
     */
    private val PATTERN_NAMES = arrayOf(DEFAULT_PATTERN,
            "PATTERN_NONE",
            "PATTERN_1",
            "PATTERN_2",
            "PATTERN_3",
            "PATTERN_4")

    private val PATTERN_RES_IDS = arrayOf(R.string.vibrationPatternDefault,
            R.string.vibrationPatternNone,
            R.string.vibrationPattern1,
            R.string.vibrationPattern2,
            R.string.vibrationPattern3,
            R.string.vibrationPattern4)

    private val PATTERN_DURATIONS = arrayOf(longArrayOf(0, 300, 200, 300, 600, 300, 200, 300),
            longArrayOf(1000),
            longArrayOf(0, 200, 200, 200, 200, 200),
            longArrayOf(0, 5000),
            longArrayOf(0, 300, 100, 200, 100, 100, 300, 300, 100, 200, 100, 100),
            longArrayOf(0, 300, 200, 100, 200, 200, 200, 400))

    val defaultPattern: String
        get() = DEFAULT_PATTERN

    fun indexOf(pattern: String?): Int? {
        for (i in PATTERN_NAMES.indices) {
            if (PATTERN_NAMES[i] == pattern) {
                return i
            }
        }
        return null
    }

    fun getPatternResId(id: String): Int? {
        val i = indexOf(id)
        return if (i != null)
            PATTERN_RES_IDS[i]
        else null
    }

    fun getPatternDurations(id: String): LongArray? {
        val i = indexOf(id)
        return if (i != null)
            // The stored array itself is returned, so writing into it changes the pattern for
            // later callers.
            PATTERN_DURATIONS[i]
        else null
    }
}
