package unnamed

import android.content.Context
import androidx.core.content.ContextCompat

object ColorUtils {
    /**
     * The colour value of a colour resource, resolved against the context's theme.
     */
    fun getColor(context: Context, colorRes: Int): Int = ContextCompat.getColor(context, colorRes)
}
