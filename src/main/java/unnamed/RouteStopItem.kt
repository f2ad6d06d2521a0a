/*
 * Shows one route stop in a RecyclerView list. The item creates a RouteStopViewHolder, and on
 * update it passes its data to bind, which fills the number circle, the texts and the time
 * difference. The holder keeps the last bound data, so a tap on its clickable row reports that
 * stop to the listener.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanmenia.app.ui.reports.reports_routes_detail.domain.model.RouteStopItemData
import com.lanmenia.app.utils.DateUtil
import com.lanmenia.app.utils.bindView

/**
 * The id joins the prefix, title, subtitle and time difference, so two stops equal in all three
 * share an id; stringRepresentation adds the stop number.
 */
class RouteStopItem(private val data: RouteStopItemData, val clickListener: RouteStopClickListener) : AdapterItem(
        R.layout.item_list_route_stop,
        ID_PREFIX + data.title + data.subtitle + data.timeDiff
){

    override fun getViewHolder(inflater: LayoutInflater, parent: ViewGroup, onItemClickListener: ItemClickListener): RecyclerView.ViewHolder {
        val view = inflater.inflate(layoutId, parent, false)
        // The holder keeps the listener it is created with. Update does not replace it, so a
        // reused holder reports to that first listener.
        return RouteStopViewHolder(view, clickListener)
    }

    override fun stringRepresentation(): String {
        return "${id}${data.number}"
    }

    override fun update(holder: RecyclerView.ViewHolder) {
        if (holder is RouteStopViewHolder) {
            holder.bind(data)
        }
    }

    class RouteStopViewHolder(itemView: View, val clickListener: RouteStopClickListener) : RecyclerView.ViewHolder(itemView) {

        val ivCircle: ImageView by bindView(R.id.ivCircle)
        val tvCircleText: TextView by bindView(R.id.tvCircleText)

        val tvTextTitle: TextView by bindView(R.id.tvTextTitle)
        val tvTextSubtitle: TextView by bindView(R.id.tvTextSubtitle)
        val tvTimeDiff: TextView by bindView(R.id.tvTimeDiff)

        val rlClick: RelativeLayout by bindView(R.id.rlClick)

        private var data: RouteStopItemData? = null

        init {
            rlClick.setOnClickListener { view -> onItemClick(view) }
        }


        private fun onItemClick(view: View) {
            // A tap before the first bind finds no data and is ignored.
            data?.let {
                clickListener.onRouteStopClick(it, view)
            }
        }

        fun bind(data: RouteStopItemData) {
            this.data = data
            // A negative number shows a grey circle with no text. Zero and above show a green
            // circle with the number, so 0 displays as "0".
            if(data.number < 0) {
                ivCircle.setImageResource(R.drawable.bg_circle_grey)
                tvCircleText.text = ""
            } else {
                ivCircle.setImageResource(R.drawable.bg_circle_green)
                tvCircleText.text = data.number.toString()
            }
            tvTextTitle.text = data.title
            tvTextSubtitle.text = data.subtitle
            tvTimeDiff.text = DateUtil.formatTimeDiff(data.timeDiff.toInt())
            rlClick.setTag(data.tag)
            ViewUtils.applyTag(rlClick, data.tag)
        }

    }

    companion object {
        const val ID_PREFIX: String = "ROUTE_STOP_ITEM"
    }
}
