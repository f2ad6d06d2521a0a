/*
 * Holds stateless text helpers: case-insensitive substring search, formatting of numbers and
 * sizes, accent stripping and copying to the clipboard. Each function stands alone, except that
 * copyText passes a fixed label to a private clipboard helper.
 */
package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.lanmenia.app.R
import java.text.DecimalFormat
import java.text.Normalizer
import kotlin.math.log10
import kotlin.math.pow

object StringUtils {
    /**
     * Start positions are scanned from the last possible one down to 0, and a cheap
     * first-character check in both cases runs before the full regionMatches. If what is longer
     * than src, the range is empty and the result is false.
     */
    fun containsIgnoreCase(src: String, what: String): Boolean {
        if (what.isEmpty()) {
            return true // Empty string is contained
        }

        val length = what.length
        val firstLo = Character.toLowerCase(what[0])
        val firstUp = Character.toUpperCase(what[0])

        (src.length - length downTo 0).forEach { i ->
            // Quick check before calling the more expensive regionMatches() method:
            val ch = src[i]
            if (ch != firstLo && ch != firstUp) {
                return@forEach
            }

            if (src.regionMatches(i, what, 0, length, ignoreCase = true)) {
                return true
            }
        }

        return false
    }

    /**
     * format to have 2 decimal places maximum
     */
    fun formatDecimal(number: Double): String {
        // The # digits drop trailing zeros, so 3.10 formats as 3.1 and 2.0 as 2.
        val formatter = DecimalFormat("#.##")
        return formatter.format(number)
    }

    fun formatByteSize(bytes: Long): String {
        if (bytes <= 0) return "0"
        val units = arrayOf("B", "kB", "MB", "GB", "TB")
        // This is the integer part of the logarithm base 1024. Example: for 1536 bytes the ratio
        // is about 1.06, giving 1, and 1536 / 1024 = 1.5 prints as "1.5 kB".
        val digitGroups = (log10(bytes.toDouble()) / log10(1024.0)).toInt()
        return DecimalFormat("#,##0.#").format(bytes / 1024.0.pow(digitGroups.toDouble())) + " " + units[digitGroups]
    }

    fun formatFileSize(context: Context, fileSize: Long): String {

        val result: String

        // Bytes
        if (fileSize < 1024) {
            result = context.getString(R.string.file_size_bytes, fileSize)

            // Kilobytes
        } else if (fileSize.toFloat() / 1024 < 1024) {

            val fileSizeKB = fileSize.toFloat() / 1024

            result = context.getString(R.string.file_size_one_decimal_format, fileSizeKB)

            // Megabytes
        } else {

            val fileSizeMB = fileSize.toFloat() / 1024 / 1024

            result = context.getString(R.string.file_size_two_decimal_format, fileSizeMB)
        }

        return result
    }

    fun removeAccents(input: String): String {
        var result = input
        // NFD splits an accented letter into its base letter and combining marks. The next step
        // drops every non-ASCII character, so "é" becomes "e", while letters with no ASCII base
        // are removed entirely.
        result = Normalizer.normalize(result, Normalizer.Form.NFD)
        result = result.replace("[^\\p{ASCII}]".toRegex(), "")
        return result
    }

    fun copyText(context: Context, text: String) {
        copyLabeledText(context, "fleettrack", text)
    }

    private fun copyLabeledText(context: Context, label: String, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip: ClipData = ClipData.newPlainText(label, text)
        clipboard.setPrimaryClip(clip)
    }

}
