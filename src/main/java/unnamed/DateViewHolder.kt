/*
 * Shows a trip event's timestamp, formatted as a date and time, in a row's title view. The create
 * helper inflates the row without attaching it to the parent and wraps it in a holder.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lanmenia.app.utils.DateUtil

class DateViewHolder(itemView: View) : BaseViewHolder(itemView) {
    val context: Context = itemView.context
    /**
     * Looked up once at construction, so the inflated layout must contain R.id.title; otherwise
     * building the holder fails.
     */
    val titleView: TextView = itemView.findViewById(R.id.title)

    fun bind(item: TripListItem.TripEvent) {
        titleView.text = DateUtil.formatDateTime(context, item.timestamp)
    }

    companion object {
        fun create(parent: ViewGroup, inflater: LayoutInflater): DateViewHolder {
            val view = inflater.inflate(2131558443, parent, false)
            return DateViewHolder(view)
        }
    }
}
