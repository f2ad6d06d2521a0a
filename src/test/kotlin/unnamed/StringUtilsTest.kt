/*
 * Pins StringUtils helpers: case-insensitive search, decimal and size formatting, accent stripping
 * and clipboard copy. Number output depends on the default locale, so it is forced to US before
 * each test and restored after from the value saved at construction.
 */
package unnamed

import android.content.ClipboardManager
import android.content.Context
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class StringUtilsTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val locale = Locale.getDefault()

    @Before
    fun fixLocale() = Locale.setDefault(Locale.US)

    @After
    fun restoreLocale() = Locale.setDefault(locale)

    @Test
    fun containsIgnoreCaseFindsAnyPosition() {
        assertTrue(StringUtils.containsIgnoreCase("Fleet Tracker", "tRACK"))
        assertTrue(StringUtils.containsIgnoreCase("Fleet Tracker", "FLEET"))
        assertTrue(StringUtils.containsIgnoreCase("Fleet Tracker", "ker"))
        // An empty needle counts as found, while a needle longer than the text is not.
        assertTrue(StringUtils.containsIgnoreCase("Fleet", ""))
        assertFalse(StringUtils.containsIgnoreCase("Fleet", "Fleets"))
        assertFalse(StringUtils.containsIgnoreCase("Fleet Tracker", "trucker"))
    }

    @Test
    fun formatsNumbersAndSizes() {
        assertEquals("3.14", StringUtils.formatDecimal(3.14159))
        // 3.14159 is cut to two places, and 2.0 loses its fraction entirely.
        assertEquals("2", StringUtils.formatDecimal(2.0))

        // formatByteSize gives a bare 0 for zero bytes, with no unit.
        assertEquals("0", StringUtils.formatByteSize(0))
        assertEquals("1.5 kB", StringUtils.formatByteSize(1536))

        assertEquals("1023 B", StringUtils.formatFileSize(context, 1023))
        assertEquals("1.5 kB", StringUtils.formatFileSize(context, 1536))
        assertEquals("3.25 MB", StringUtils.formatFileSize(context, 3L * 1024 * 1024 + 256 * 1024))
        // formatFileSize goes no higher than MB here: 2 GiB shows as 2048.00 MB, and 3 MiB plus
        // 256 KiB shows as 3.25 MB.
        assertEquals("2048.00 MB", StringUtils.formatFileSize(context, 2L * 1024 * 1024 * 1024))
    }

    @Test
    fun removeAccentsKeepsBaseLetters() {
        assertEquals("Creme brulee", StringUtils.removeAccents("Crème brûlée"))
        // A letter outside the Latin accents is dropped, not mapped, so Omega disappears.
        assertEquals("mega", StringUtils.removeAccents("Ωmega"))
    }

    @Test
    fun copyTextPutsTheTextOnTheClipboard() {
        StringUtils.copyText(context, "56.95,24.10")
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("56.95,24.10", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }
}
