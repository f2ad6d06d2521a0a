/*
 * Offers a weekday picker inside a RecyclerView list and reports the chosen days as "days[n]"
 * entries holding the values "1" to "7". The item binds its DayViewHolder with the saved days and
 * stores the holder as its DaysSelection. The holder toggles a day on each click and sets the
 * starting selection only on its first bind. Highlighting is stored by setSelected and applied
 * whenever bindDays runs.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lanmenia.app.ui.notifications.add_notification.fragments.add_notification.domain.model.Result
import com.lanmenia.app.ui.notifications.added_notifications.domain.model.List
import com.lanmenia.app.utils.bindView

/**
 * Form item that lets the user pick weekdays. Its value is read from the view holder it was last
 * bound to, through selectionState, or from the saved days before any bind.
 */
class DaysItem(private val result: Result, private val notificationList: List?) : BaseListItem(
        R.layout.item_notification_list_days, result.fieldKey
) {


    /**
     * Saved day values from the given list, or empty when there is none; an empty list means every
     * offered day starts selected.
     */
    private val days: kotlin.collections.List<String>

    var selectionState: DaysSelection? = null

    /**
     * Highlight flag; setSelected only stores it, so the colours change on the next bindViewHolder
     * or update.
     */
    private var selected: Boolean = false

    init {
        days = notificationList?.days ?: arrayListOf()
    }

    override fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, extra: kotlin.collections.List<Any>) {
        if (holder is DayViewHolder) {
            // This keeps a reference to the holder itself, so getValue reflects the user's later
            // toggles without another bind. A new holder starts from the days chosen in the last
            // one.
            selectionState = holder.bindDays(result, selected, selectionState?.getSelectedDays()?.values?.toList() ?: days)
        }
    }

    override fun getValue(): LinkedHashMap<String, String> {
        // Until the item has been bound, returns the days a first bind would select, in the same
        // form.
        return selectionState?.getSelectedDays() ?: linkedMapOf<String, String>().apply {
            // Example: options 1 to 7 with saved days ["3", "1"] give {days[0]=1, days[1]=3}, and
            // with no saved days all seven are returned. Values outside "1" to "7" are dropped.
            // Sorting keeps the order of getSelectedDays, Monday first.
            result.options.mapNotNull { it.value }.filter { it in listOf("1", "2", "3", "4", "5", "6", "7") && (days.isEmpty() || days.contains(it)) }
                .distinct().sorted().forEachIndexed { index, day -> put("days[$index]", day) }
        }
    }

    override fun getViewHolder(inflater: LayoutInflater, parent: ViewGroup, onItemClickListener: ItemClickListener): RecyclerView.ViewHolder {
        val view = inflater.inflate(layoutId, parent, false)
        return DayViewHolder(view)
    }

    /**
     * Same as bindViewHolder. On a holder that is already bound this only refreshes the highlight,
     * since bindDays skips the day selection after its first call.
     */
    override fun update(holder: RecyclerView.ViewHolder) {
        if (holder is DayViewHolder) {
            // If the user cleared every day, the empty list passed on makes a new holder select
            // all offered days again.
            selectionState = holder.bindDays(result, selected, selectionState?.getSelectedDays()?.values?.toList() ?: days)
        }
    }

    /**
     * Holder that is also the live selection: the isSelected flag of each day layout is the stored
     * state, toggled by clicks and read by getSelectedDays.
     */
    class DayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener, DaysSelection {


        val mainLayout: LinearLayout by bindView(R.id.llDaysMain)

        val tvFieldTitle: TextView by bindView(R.id.tvFieldTitle)

        val monday: LinearLayout by bindView(R.id.llMonday)
        val tuesday: LinearLayout by bindView(R.id.llTuesday)
        val wednesday: LinearLayout by bindView(R.id.llWednesday)
        val thursday: LinearLayout by bindView(R.id.llThursday)
        val friday: LinearLayout by bindView(R.id.llFriday)
        val saturday: LinearLayout by bindView(R.id.llSaturday)
        val sunday: LinearLayout by bindView(R.id.llSunday)

        val vDivider: View by bindView(R.id.vDivider)

        /**
         * Set after the first bindDays. Later binds, including ones from a different item reusing
         * this holder, then keep the user's toggles instead of resetting them.
         */
        private var bound: Boolean = false

        init {

            // Each day layout uses this holder as its click listener, so one onClick handles all
            // seven.
            monday.setOnClickListener(this)
            tuesday.setOnClickListener(this)
            wednesday.setOnClickListener(this)
            thursday.setOnClickListener(this)
            friday.setOnClickListener(this)
            saturday.setOnClickListener(this)
            sunday.setOnClickListener(this)
        }

        // Keys are numbered consecutively over the selected days only.
        override fun getSelectedDays(): LinkedHashMap<String, String> {
            val result = linkedMapOf<String, String>()
            var index = 0
            // Example: Tuesday and Friday selected give {days[0]=2, days[1]=5}; none selected
            // gives an empty map.
            if (monday.isSelected) {
                result.put("days[" + index + "]", "1")
                index++
            }
            if (tuesday.isSelected) {
                result.put("days[$index]", "2")
                index++
            }
            if (wednesday.isSelected) {
                result.put("days[$index]", "3")
                index++
            }
            if (thursday.isSelected) {
                result.put("days[$index]", "4")
                index++
            }
            if (friday.isSelected) {
                result.put("days[$index]", "5")
                index++
            }
            if (saturday.isSelected) {
                result.put("days[$index]", "6")
                index++
            }
            if (sunday.isSelected) {
                result.put("days[$index]", "7")
            }
            return result
        }

        override fun onClick(v: View?) {
            if (v != null) {
                // Flipping isSelected is the only state change; nothing else is notified, and
                // getSelectedDays picks it up on its next read.
                v.isSelected = !v.isSelected
            }
        }

        fun bindDays(result: Result, isHighlighted: Boolean, initialDays: kotlin.collections.List<String>): DaysSelection {
            if (!bound) {
                // With no initial days, every day the options offer is selected, so a missing or
                // empty saved list means all days.
                val noInitialValues = initialDays.isEmpty()

                for (option in result.options) {
                    // Only days present in options are made visible and given a selection. Other
                    // option values are ignored, and days absent from options are left untouched.
                    when (option.value) {
                        "1" -> {
                            monday.visibility = View.VISIBLE
                            monday.isSelected = noInitialValues || initialDays.contains(option.value)
                        }
                        "2" -> {
                            tuesday.visibility = View.VISIBLE
                            tuesday.isSelected = noInitialValues || initialDays.contains(option.value)
                        }
                        "3" -> {
                            wednesday.visibility = View.VISIBLE
                            wednesday.isSelected = noInitialValues || initialDays.contains(option.value)
                        }
                        "4" -> {
                            thursday.visibility = View.VISIBLE
                            thursday.isSelected = noInitialValues || initialDays.contains(option.value)
                        }
                        "5" -> {
                            friday.visibility = View.VISIBLE
                            friday.isSelected = noInitialValues || initialDays.contains(option.value)
                        }
                        "6" -> {
                            saturday.visibility = View.VISIBLE
                            saturday.isSelected = noInitialValues || initialDays.contains(option.value)
                        }
                        "7" -> {
                            sunday.visibility = View.VISIBLE
                            sunday.isSelected = noInitialValues || initialDays.contains(option.value)
                        }
                    }
                }
                bound = true
            }
            // The highlight colours are applied on every call, outside the bound check, so
            // setSelected takes effect on the next bind.
            tvFieldTitle.setTextColor(ContextCompat.getColor(itemView.context, if (isHighlighted) R.color.colorPrimary else R.color.FieldTitle))
            vDivider.setBackgroundResource(if (isHighlighted) R.color.colorPrimary else R.color.LightGray)
            // Returning the holder lets the item keep it as its DaysSelection.
            return this
        }
    }
}
