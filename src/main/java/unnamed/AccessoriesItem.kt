/*
 * Shows a list of accessories in one RecyclerView row, one text row per accessory. update hands
 * the item's list to the view holder, which rebuilds its LinearLayout each time. Each row's text
 * is one spannable string: the label is shown in the bold font and colour, the state is coloured
 * by whether the accessory is on, and a formatted work duration follows.
 */
package unnamed

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lanmenia.app.app.App
import com.lanmenia.app.utils.DateUtil
import com.lanmenia.app.utils.bindView
import com.lanmenia.backend_api.generated.cars.struct.Accessory

/**
 * Carries the accessory list for one row and passes it to the holder on each update.
 */
class AccessoriesItem(val accessories: List<Accessory>) : BaseTitleItem(R.layout.accessories_item, "ACCESSORY_") {

    override fun getViewHolder(inflater: LayoutInflater, parent: ViewGroup, onItemClickListener: ItemClickListener): RecyclerView.ViewHolder {
        return AccessoriesViewHolder(AccessoriesItemBinding.inflate(
            LayoutInflater.from(App.instance.applicationContext), parent, false))
    }

    override fun stringRepresentation(): String {
        return "AccessoriesItem"
    }

    override fun update(holder: RecyclerView.ViewHolder) {
        (holder as? AccessoriesViewHolder)?.bindAccessories(accessories)
    }

    class AccessoriesViewHolder(val binding: AccessoriesItemBinding) : RecyclerView.ViewHolder(binding.root) {

        private val llAccessories: LinearLayout by bindView(R.id.llAccessories)

        /**
         * The font is loaded from assets once per holder. One span instance is reused for every
         * row this holder builds.
         */
        private val typeface: Typeface = Typeface.createFromAsset(itemView.context.assets, "fonts/roboto_medium.ttf")
        private val typefaceSpan = CustomTypefaceSpan("", typeface)

        /**
         * Builds "label: state (duration)". Example: label "Pump" and state "On" give a name part
         * "Pump: " of length 6. The bold font and colour cover 0..6, the state colour covers 6..8,
         * and the duration keeps the default style.
         */
        private fun buildLabel(accessory: Accessory): SpannableStringBuilder? {
            val accesoryName = "${accessory.label}: "
            val stateLabel = accessory.stateLabel
            // todayWorkTime is divided by 1000 before it goes to DateUtil.formatSeconds.
            val labelDuration = " (${DateUtil.formatSeconds(accessory.todayWorkTime / 1000)})"
            val labelString = "$accesoryName$stateLabel$labelDuration"
            // A true state picks state_driving and a false one picks none_color. This colour
            // applies only to the state text.
            val color = if (accessory.state) ContextCompat.getColor(itemView.context, R.color.state_driving) else ContextCompat.getColor(itemView.context, R.color.none_color)

            val spannableStringBuilder = SpannableStringBuilder(labelString)
            spannableStringBuilder.setSpan(typefaceSpan, 0, accesoryName.length, 0)
            spannableStringBuilder.setSpan(ForegroundColorSpan(ContextCompat.getColor(itemView.context, R.color.boldTextColor)), 0, accesoryName.length, 0)
            spannableStringBuilder.setSpan(ForegroundColorSpan(color), accesoryName.length, accesoryName.length + stateLabel.length, 0)
            return spannableStringBuilder
        }

        fun bindAccessories(accessories: List<Accessory>) {
            // Clears old rows first, so a recycled holder does not add rows twice. An empty list
            // leaves the container empty.
            llAccessories.removeAllViews()
            for (accessory in accessories) {
                val rowBinding = AccessoryRowBinding.inflate(
                    LayoutInflater.from(App.instance.applicationContext), llAccessories, false)
                rowBinding.tvLabel.setText(buildLabel(accessory), TextView.BufferType.SPANNABLE)
                // vExtra is hidden on every row, so no row shows it.
                rowBinding.vExtra.setVisibility(View.GONE)

                llAccessories.addView(rowBinding.root)
            }
        }
    }
}
