/*
 * Shows an icon, title and subtitle from an InfoModel in a list row and reports clicks on the
 * row's root layout with the model's id.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanmenia.app.utils.bindView

class IconTitleItem(val info: InfoModel) : AdapterItem(R.layout.icon_title_layout, info.id) {
    override fun getViewHolder(inflater: LayoutInflater, parent: ViewGroup, onItemClickListener: ItemClickListener): RecyclerView.ViewHolder {
        val itemView = inflater.inflate(layoutId, parent, false)
        return IconTitleViewHolder(itemView, onItemClickListener)
    }

    override fun update(viewHolder: RecyclerView.ViewHolder) {
        if (viewHolder is IconTitleViewHolder) {
            viewHolder.bind(info)
        }
    }

    /**
     * Joins title, subtitle, icon resource and id, so a change to any of them changes the string.
     */
    override fun stringRepresentation(): String {
        return "${info.title}${info.subtitle}${info.iconRes}${info.id}"
    }

    class IconTitleViewHolder(itemView: View, private val listener: ItemClickListener) : RecyclerView.ViewHolder(itemView) {
        val ivIcon: ImageView by bindView(2131362387)
        val tvTitle: TextView by bindView(R.id.title)
        val tvSubtitle: TextView by bindView(R.id.subtitle)
        val rlMain: RelativeLayout by bindView(R.id.rootLayout)
        /**
         * Read at click time, so a reused holder reports the id of its latest bind; before any
         * bind it is empty.
         */
        private var itemId: String = ""

        /**
         * The click listener is set once per holder, not on every bind.
         */
        init {
            rlMain.setOnClickListener {
                listener.onItemClick(itemId)
            }
        }

        fun bind(info: InfoModel) {
            itemId = info.id
            ivIcon.setImageResource(info.iconRes)
            tvTitle.text = info.title
            tvSubtitle.text = info.subtitle
        }
    }
}
