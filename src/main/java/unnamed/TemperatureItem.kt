/*
 * Shows a card that lists a car's temperature readings two to a row, with a title and a button
 * that opens TemperatureActivity. update passes the readings, car id and name, time zone and the
 * item's index to the holder's bind. There the index acts as a mode: 0 or 1 selects the title, how
 * each reading's time is formatted, and the flag sent to TemperatureActivity. bind rebuilds the
 * row container from scratch each time. It then stores the car id, name and mode, which onClick
 * reads later.
 */
package unnamed

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lanmenia.app.R
import com.lanmenia.app.app.App
import com.lanmenia.app.ui.menu.menu_car_map.domain.model.ExtendedData
import com.lanmenia.app.ui.temperature.TemperatureActivity
import com.lanmenia.app.utils.DateUtil
import com.lanmenia.app.utils.bindView
import java.util.TimeZone

/**
 * The index does double duty: it forms the key (index 1 gives "TEMPERATURE_1") and it is the mode
 * that update passes to bind.
 */
class TemperatureItem(val temperatures: List<ExtendedData>, val index: Int, val carId: String, val carName: String, val tz: TimeZone) : AdapterItem(R.layout.item_temp, "TEMPERATURE_" + index) {

    companion object {
    }

    override fun getViewHolder(inflater: LayoutInflater, parent: ViewGroup, onItemClickListener: ItemClickListener): RecyclerView.ViewHolder {
        val view = inflater.inflate(layoutId, parent, false)
        return TemperatureViewHolder(view)
    }

    override fun stringRepresentation(): String {
        return "TemperatureItem"
    }

    override fun update(holder: RecyclerView.ViewHolder) {
        if (holder is TemperatureViewHolder) {
            holder.bind(temperatures, carId, carName, tz, index)
        }
    }

    class TemperatureViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        /**
         * Written at the end of bind and read by onClick. Only 0 and 1 get special handling: for
         * any other value, bindRow sets no time, the title uses the maintenance string, and the
         * activity receives true.
         */
        var mode = 0

        val tempsContainer by bindView<LinearLayout>(R.id.ll_temperature_container)
        val bViewTanks by bindView<Button>(R.id.b_view_tanks)
        val tvTitle by bindView<TextView>(R.id.tv_title)
        var carId = ""
        var carName = ""
        /**
         * The font is loaded from assets each time a holder is created. buildLabel uses it to
         * style the key part of each label.
         */
        val typeface: Typeface = Typeface.createFromAsset(itemView.context.assets, "fonts/roboto_medium.ttf")

        init {
            bViewTanks.applyStyle()
        }

        /**
         * Builds "key: value", with "-" as the value when the reading is disabled. Only the key
         * and its ": " get the font and primary color. For example, key "A" and value "5" give "A:
         * 5", with spans over characters 0 to 3.
         */
        fun buildLabel(data: ExtendedData): SpannableStringBuilder {
            val key = data.localizedKey + ": "
            val title = key + (if (data.enabled) data.localizedValue else "-")
            val text = SpannableStringBuilder(title)
            val labelColor = ForegroundColorSpan(ContextCompat.getColor(itemView.context, R.color.colorPrimary))
            text.setSpan(CustomTypefaceSpan("", typeface), 0, key.length, 0)
            text.setSpan(labelColor, 0, key.length, 0)
            return text
        }

        /**
         * The flag only chooses the second set of view ids (the ones ending in 2), so that a
         * second reading fills the other half of a shared row.
         */
        fun bindRow(row: View?, tz: TimeZone, mode: Int, temperature: ExtendedData, shouldColorBackground: Boolean = false) {
            row?.let {
                val label = it.findViewById<TextView>(if (shouldColorBackground) R.id.tv_temperature_title2 else R.id.tv_temperature_title)
                label?.let {
                    it.setText(buildLabel(temperature), TextView.BufferType.SPANNABLE)
                }
            }
            // For a disabled reading, the time view is never looked up. The freshly inflated row
            // keeps its layout default.
            var time: TextView? = null
            when (mode) {
                1 -> {
                    if (temperature.enabled) {
                        val tempTime = temperature.gmt
                        row?.let {
                            time = it.findViewById<TextView>(if (shouldColorBackground)
                                R.id.tv_temperature_time2
                            else R.id.tv_temperature_time)
                        }
                        time?.let {
                            // In mode 1, gmt is treated as seconds and scaled to milliseconds, so
                            // 60 becomes 60000, then formatted in the item's time zone.
                            it.text = "(" + DateUtil.formatGmtTime(tempTime.toLong() * 1000, tz, itemView.context) + ")"
                        }
                    }
                }
                0 -> {
                    if (temperature.enabled) {
                        val tempTime = temperature.gmtString
                        row?.let {
                            time = it.findViewById<TextView>(if (shouldColorBackground)
                                R.id.tv_temperature_time2
                            else R.id.tv_temperature_time)
                        }
                        time?.let {
                            // In mode 0, the string time is formatted with the user-preference
                            // time zone, not the tz parameter.
                            it.text = "(" + DateUtil.formatGmtString(
                                tempTime,
                                itemView.context,
                                App.instance.getUserPreferences().getTimeZone()
                            ) + ")"
                        }
                    }
                }
            }
        }

        /**
         * Mode 0 opens the activity with false; every other mode opens it with true.
         */
        override fun onClick(v: View?) {
            if (mode == 0)
                TemperatureActivity.start(itemView.context, carId, carName, false)
            else
                TemperatureActivity.start(itemView.context, carId, carName, true)
        }

        fun bind(temperatures: List<ExtendedData>, carId: String, carName: String, tz: TimeZone, mode: Int) {
            // Old rows are removed first, because a recycled holder would otherwise append rows
            // onto the previous car's readings.
            tempsContainer.removeAllViews()
            // Two temperatures share one row view
            var previousView: View? = null
            // For readings A, B and C, A inflates a row and waits. B fills that row's second slot,
            // and the row is added. C inflates a new row, which is added after the loop.
            temperatures.forEach { temperature ->
                if (previousView != null) {
                    bindRow(previousView, tz, mode, temperature, shouldColorBackground = true)
                    tempsContainer.addView(previousView)
                    previousView = null
                } else {
                    // The row is not attached on inflate; it is added later, at 195 or 202.
                    previousView = LayoutInflater.from(itemView.context).inflate(R.layout.item_temperature, tempsContainer, false)
                    bindRow(previousView, tz, mode, temperature)
                }
            }
            // Adds the final half-filled row when the count of readings is odd.
            previousView?.let { tempsContainer.addView(it) }
            if (mode == 0)
                tvTitle.text = R.string.f6_temperature.localized()
            else
                tvTitle.text = R.string.maintenance_temperatures.localized()
            // The holder itself handles the click, using the carId, carName and mode stored just
            // below.
            bViewTanks.setOnClickListener(this)
            this.carId = carId
            this.carName = carName
            this.mode = mode
        }

    }

}
