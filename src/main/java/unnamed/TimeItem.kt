/*
 * Shows a single formatted time row in a list. The adapter id is a fixed prefix plus the raw
 * created string, so two items with the same created value share an id. Update passes the string
 * and time zone to the holder, which formats it with DateUtil.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanmenia.app.utils.bindView
import com.lanmenia.app.utils.DateUtil
import java.util.TimeZone

class TimeItem(private val created: String, private val tz: TimeZone) :
    AdapterItem(R.layout.item_time, TIME_ID_PREFIX + created) {

    override fun stringRepresentation(): String {
        return "TimeItem"
    }

    override fun getViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        onItemClickListener: ItemClickListener
    ): RecyclerView.ViewHolder {
        // The click listener is not passed on, so the row does not report taps.
        return TimeViewHolder(inflater.inflate(layoutId, parent, false))
    }

    override fun update(holder: RecyclerView.ViewHolder) {
        if (holder is TimeViewHolder) {
            holder.bind(created, tz)
        }
    }

    class TimeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvTime by bindView<TextView>(R.id.tvTime)

        fun bind(time: String, tz: TimeZone) {
            tvTime.text = DateUtil.formatTime(time, itemView.context, tz)

        }
    }

    companion object {
        private val TIME_ID_PREFIX = "TIME_ITEM_"
    }

}
