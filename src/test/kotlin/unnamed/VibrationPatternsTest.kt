/*
 * Checks VibrationPatterns lookups by name. A known name gives a label resource and a duration
 * array, and the default pattern has a label. Null, unknown or lower-case names give null.
 */
package unnamed

import android.content.Context
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VibrationPatternsTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun knownNamesGiveTheirTextAndDurations() {
        assertEquals("One long", context.getString(VibrationPatterns.getPatternResId("PATTERN_2")!!))
        assertArrayEquals(longArrayOf(0, 5000), VibrationPatterns.getPatternDurations("PATTERN_2"))
        assertEquals("Default", context.getString(VibrationPatterns.getPatternResId(VibrationPatterns.defaultPattern)!!))
    }

    @Test
    fun unknownNamesGiveNull() {
        assertNull(VibrationPatterns.indexOf(null))
        assertNull(VibrationPatterns.getPatternResId("PATTERN_5"))
        // A lower-case spelling of a pattern name is not found.
        assertNull(VibrationPatterns.getPatternDurations("pattern_1"))
    }
}
