/*
 * Checks UnitFormatter's distance, volume and consumption text for each unit name it accepts, with
 * the default locale fixed to US so decimals use a point. Units are plain strings, and a name it
 * does not know gives empty text.
 */
package unnamed

import android.content.Context
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class UnitFormatterTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val locale = Locale.getDefault()

    @Before
    fun fixLocale() = Locale.setDefault(Locale.US)

    @After
    fun restoreLocale() = Locale.setDefault(locale)

    @Test
    fun formatsDistanceInKilometresOrMiles() {
        assertEquals("5 km", UnitFormatter.formatDistance(context, 5000.0, "kilometer"))
        // Distance is read as metres by default, so 5000 becomes 5 km or 3.1 mi.
        assertEquals("3.1 mi", UnitFormatter.formatDistance(context, 5000.0, "mile"))
        // With convertToKm false, the value is already in kilometres and is rounded to one place.
        assertEquals("12.3 km", UnitFormatter.formatDistance(context, 12.34, "kilometer", convertToKm = false))
    }

    @Test
    fun formatsVolumeInLitresOrGallons() {
        assertEquals("3.0 l", UnitFormatter.formatVolume(3.0, "litre", context))
        // Litres are converted: 9.09218 l is 2 imperial gallons, and 7.57082 l is 2 US gallons.
        assertEquals("2.0 gal", UnitFormatter.formatVolume(9.09218, "imperial_gallon", context))
        assertEquals("2.0 gal", UnitFormatter.formatVolume(7.57082, "us_liquid_gallon", context))
        assertEquals("", UnitFormatter.formatVolume(3.0, "barrel", context))
    }

    @Test
    fun formatsConsumptionPerUnitPair() {
        fun format(value: Double, distance: String, volume: String) =
            UnitFormatter.formatConsumption(value, distance, volume, context)

        assertEquals("12" to "l/100 km", format(12.0, "kilometer", "litre"))
        // Every pair reads its input as litres per 100 km. Here 10 l/100 km is 10 km per litre,
        // and times 4.546 litres per gallon that gives 45.5 km/gal.
        assertEquals("45.5" to "km/gal", format(10.0, "kilometer", "imperial_gallon"))
        assertEquals("37.9" to "km/gal", format(10.0, "kilometer", "us_liquid_gallon"))
        assertEquals("12.9" to "l/100 mi", format(8.0, "mile", "litre"))
        assertEquals("28.2" to "mpg", format(10.0, "mile", "imperial_gallon"))
        assertEquals("23.5" to "mpg", format(10.0, "mile", "us_liquid_gallon"))
        // No consumption shows "-" with the unit; an unknown pair gives nothing.
        assertEquals("-" to "l/100 km", format(0.0, "kilometer", "litre"))
        assertEquals("-" to "mpg", format(-1.0, "mile", "us_liquid_gallon"))
        assertEquals("" to "", format(10.0, "kilometer", "barrel"))
    }
}
