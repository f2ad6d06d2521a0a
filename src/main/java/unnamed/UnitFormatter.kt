/*
 * Turns raw distance, volume and fuel consumption values into display strings with unit labels.
 * The labels are chosen by exact unit names such as "kilometer", "mile", "litre",
 * "imperial_gallon" and "us_liquid_gallon". formatVolume takes its number from toLitres, while the
 * other functions compute their own.
 */
package unnamed

import android.content.Context
import java.text.DecimalFormat
import java.text.NumberFormat
import timber.log.Timber

object UnitFormatter {
    fun formatDistance(context: Context, distanceRaw: Double, units: String, convertToKm: Boolean = true): String {
        val format: NumberFormat = NumberFormat.getNumberInstance()
        format.maximumFractionDigits = 1
        // Any unit other than "kilometer" takes the miles branch. Example: 5000 with convertToKm
        // gives "5" in kilometers, or "3.1" in miles (5000 / 1000 / 1.60934 ≈ 3.107). The number
        // format follows the default locale and keeps at most one decimal.
        return if (units == "kilometer")
            format.format(if (convertToKm) distanceRaw / 1000 else distanceRaw).toString() + " " + getString(R.string.unitKilometers)
        else
            format.format(if (convertToKm) distanceRaw / 1000 / 1.60934 else distanceRaw / 1.60934).toString() + " " + getString(R.string.unitMiles)
    }

    fun toLitres(volumeRaw: Double, units: String): Double {
        // Example: 9.09218 with "imperial_gallon" gives 2.0; any other unit name, including
        // "litre", returns the value unchanged.
        return when (units) {
            "imperial_gallon" -> volumeRaw / 4.54609
            "us_liquid_gallon" -> volumeRaw / 3.78541
            else -> volumeRaw
        }
    }

    fun formatVolume(volumeRaw: Double, units: String, ctx: Context): String {
        // The "0.0" pattern always shows one decimal, so 12 becomes "12.0"; an unknown unit gives
        // an empty string.
        val format: NumberFormat = DecimalFormat("0.0")
        val liters = toLitres(volumeRaw, units)
        return when (units) {
            "litre" -> format.format(liters).toString() + " " + getString(R.string.unitLiter)
            "imperial_gallon", "us_liquid_gallon" -> format.format(liters).toString() + " " + getString(R.string.unitGallon)
            else -> ""
        }
    }

    fun formatConsumption(consumptionRaw: Double, distanceUnits: String, volumeUnits: String, ctx: Context): Pair<String, String> {
        // The "#.#" pattern drops a trailing zero, so 7.0 shows as "7" and 7.46 as "7.5". In every
        // branch a value of zero or below shows "-" with that branch's unit label, which also
        // keeps the divisions below from running on zero. An unmatched unit pair gives two empty
        // strings.
        val format: NumberFormat = DecimalFormat("#.#")

        return when {
            distanceUnits == "kilometer" && volumeUnits == "litre" -> {
                if (consumptionRaw > 0)
                    Pair(format.format(consumptionRaw), getString(R.string.unitLitersPer100km))
                else
                    Pair("-", getString(R.string.unitLitersPer100km))
            }
            distanceUnits == "kilometer" && volumeUnits == "imperial_gallon" -> {
                if (consumptionRaw > 0)
                    // Example: 8 gives 100 / (8 * 0.21997) ≈ 56.8.
                    Pair(format.format(100 / (consumptionRaw * 0.21997)), getString(R.string.unitKilometersPerGallon))
                else
                    Pair("-", getString(R.string.unitKilometersPerGallon))
            }
            distanceUnits == "kilometer" && volumeUnits == "us_liquid_gallon" -> {
                if (consumptionRaw > 0)
                    Pair(format.format(100 / (consumptionRaw * 0.26417)), getString(R.string.unitKilometersPerGallon))
                else
                    Pair("-", getString(R.string.unitKilometersPerGallon))
            }
            distanceUnits == "mile" && volumeUnits == "litre" -> {
                if (consumptionRaw > 0) {
                    val res = (consumptionRaw * 1.609344)
                    Timber.d("miles with liter $res")
                    Pair(format.format(res), getString(R.string.unitLitersPer100miles))
                } else
                    Pair("-", getString(R.string.unitLitersPer100miles))
            }
            distanceUnits == "mile" && volumeUnits == "imperial_gallon" -> {
                if (consumptionRaw > 0)
                    // Example: 8 gives 282.481 / 8 ≈ 35.3.
                    Pair(format.format(282.481 / consumptionRaw), getString(R.string.unitMilesPerGallon))
                else Pair("-", getString(R.string.unitMilesPerGallon))
            }
            distanceUnits == "mile" && volumeUnits == "us_liquid_gallon" -> {
                if (consumptionRaw > 0)
                    Pair(format.format(235.215 / consumptionRaw), getString(R.string.unitMilesPerGallon))
                else
                    Pair("-", getString(R.string.unitMilesPerGallon))
            }
            else -> Pair("", "")
        }
    }

}
