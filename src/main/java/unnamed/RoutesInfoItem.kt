/*
 * Shows route statistics from a summary as a list item and hands the drawing to
 * RoutesStatsRenderer. Every instance uses ID_PREFIX as its id and has a fixed string
 * representation, so two instances cannot be told apart by either.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanmenia.app.ui.menu.menu_car_map.domain.model.Detail
import com.lanmenia.backend_api.generated.routes.struct.GetSummaryRe
import java.util.TimeZone

class RoutesInfoItem(val summary: GetSummaryRe, val detail: Detail, val timestamp: Long, val forToday: Boolean, val timeZone: TimeZone) : AdapterItem(R.layout.routes_info, ID_PREFIX) {
    override fun getViewHolder(inflater: LayoutInflater, parent: ViewGroup, onItemClickListener: ItemClickListener): RecyclerView.ViewHolder {
        val binding = RoutesInfoBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return RoutesInfoViewHolder(binding)
    }

    override fun update(viewHolder: RecyclerView.ViewHolder) {
        if (viewHolder is RoutesInfoViewHolder) {
            // Only the summary and the forToday flag reach the holder.
            viewHolder.bindSummary(summary, forToday)
        }
    }

    override fun stringRepresentation(): String {
        return "RoutesInfoItem"
    }

    class RoutesInfoViewHolder(val binding: RoutesInfoBinding) : BaseItemViewHolder(binding.root) {
        fun bindSummary(summary: GetSummaryRe, forToday: Boolean) {
            // The title is looked up by a fixed key; forToday is passed only to the renderer.
            binding.tvStatsTitle.text = LocalizedStrings.getString("stats_for_today")

            RoutesStatsRenderer.render(summary, forToday, binding, itemView.context)
        }
    }

    companion object {
        const val ID_PREFIX = "ROUTES_INFO_"
    }
}
