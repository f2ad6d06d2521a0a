/*
 * Models one calendar day as a list row and renders it through a nested view holder. The item
 * holds the display state and pushes it into the holder on update. stringRepresentation folds the
 * same state into a string, so items whose flags differ produce different strings. During bind the
 * holder stores the day label as the row's tag, and its click listener forwards that tag, so a
 * click reports the label from the most recent bind.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.lanmenia.app.app.App

/**
 * The id is the prefix plus the timestamp, so timestamp 1700 gives CALENDAR_ITEM_1700; the id
 * depends only on the timestamp, never on the flags.
 */
class CalendarDayItem(
    val day: String,
    private val dayNumber: Int,
    private val selected: Boolean,
    private val highlighted: Boolean,
    private val secondaryHighlighted: Boolean,
    private val timestamp: Long
) :
    BaseTitleItem(
        layoutId = R.layout.calendar_day,
        id = ID_PREFIX + timestamp
    ) {

    override fun getViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        onItemClickListener: ItemClickListener
    ): RecyclerView.ViewHolder {
        // Inflates with an inflater built from the application context, not with the inflater
        // argument, so the views take the application's theme rather than the parent's.
        return CalendarDayViewHolder(
            CalendarDayBinding.inflate(
                LayoutInflater.from(App.instance.applicationContext),
                parent, false
            ), onItemClickListener
        )
    }

    override fun update(holder: RecyclerView.ViewHolder) {
        (holder as? CalendarDayViewHolder)?.apply {
            bind(day, dayNumber, selected, highlighted, secondaryHighlighted)
        }
    }

    override fun stringRepresentation(): String {
        // Starts from the id and appends each displayed value, so day number 5, selected, not
        // highlighted and not secondary gives CALENDAR_ITEM_17005truefalsefalse; the day label
        // itself is not part of it.
        return StringBuilder(id).append(dayNumber.toString()).append(selected.toString())
            .append(highlighted.toString())
            .append(secondaryHighlighted.toString()).toString()
    }

    class CalendarDayViewHolder(
        binding: CalendarDayBinding,
        baseItemClickListener: ItemClickListener
    ) :
        RecyclerView.ViewHolder(binding.root) {

        private val tvDay: TextView = binding.tvCalendarDay
        private val tvDayFormatted: TextView = binding.tvCalendarDayFormatted
        private val rlMain: RelativeLayout = binding.rlMain

        init {
            // A click reaches the listener only when the tag is a String, which bind ensures by
            // setting it to the day label; before the first bind the tag is null and the click is
            // dropped.
            rlMain.setOnClickListener {
                it.tag.let {
                    when (it) {
                            is String -> {
                              baseItemClickListener.onItemClick(it)
                            }
                            else -> {
                               //Do nothing
                            }
                        }
                }
            }
        }

        fun bind(
            day: String,
            formattedDay: Int,
            selected: Boolean,
            highlighted: Boolean,
            secondaryHighlighted: Boolean
        ) {
            tvDay.text = day
            // dayNumber arrives here as formattedDay and is passed to byResId, so it is used as a
            // string resource id.
            tvDayFormatted.text = LocalizedStrings.byResId(formattedDay)
            // Highlight takes precedence over secondary highlight and turns both texts white;
            // otherwise only the day label switches between secondary and primary, and the second
            // line stays secondary.
            if (highlighted) {
                tvDay.setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
                tvDayFormatted.setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
            } else {
                val color =
                    if (secondaryHighlighted) R.color.textSecondary else R.color.textPrimary
                tvDay.setTextColor(ContextCompat.getColor(itemView.context, color))
                tvDayFormatted.setTextColor(
                    ContextCompat.getColor(itemView.context, R.color.textSecondary)
                )
            }
            // The background depends only on selected, independent of both highlight flags.
            val background = if (selected) R.color.calendar_item_background_selected else
                R.color.calendar_item_background
            rlMain.setBackgroundResource(background)
            rlMain.tag = day
        }
    }

    companion object {
        private const val ID_PREFIX: String = "CALENDAR_ITEM_"
    }
}
