/*
 * Shows a row with an optional title and subtitle and reports the row's id on tap. The item keeps
 * the id and texts and pushes them into the holder on update. The holder hides each text view
 * whose string is empty and stores the id for its click listener.
 */
package unnamed

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanmenia.app.utils.bindView

class SubtitleItem(
    private val itemId: String,
    private val title: String,
    private val subtitle: String
) :
    AdapterItem(R.layout.item_subtitle, itemId) {

    /**
     * Every instance returns the same string, unlike the per-item id passed to AdapterItem.
     */
    override fun stringRepresentation(): String {
        return "SubtitleItem"
    }

    override fun getViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        onItemClickListener: ItemClickListener
    ): RecyclerView.ViewHolder {
        return SubtitleViewHolder(inflater.inflate(layoutId, parent, false), onItemClickListener)
    }

    override fun update(holder: RecyclerView.ViewHolder) {
        if (holder is SubtitleViewHolder) {
            holder.bind(itemId, title, subtitle)
        }
    }

    class SubtitleViewHolder(itemView: View, onItemClickListener: ItemClickListener) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * Starts empty and is set by bind, so a click before any bind reports an empty string, and
         * after recycling it reports the last bound id.
         */
        private var itemId: String
        private val tvTitle by bindView<TextView>(R.id.tvAlgoBill)
        private val tvSubtitle by bindView<TextView>(R.id.tvOnlineGps)
        private val rlMain by bindView<RelativeLayout>(R.id.rlMain)

        init {
            itemId = ""

            rlMain.setOnClickListener {
                onItemClickListener.onItemClick(itemId)
            }
        }

        fun bind(id: String, title: String, subtitle: String) {
            this.itemId = id

            // GONE removes the view from layout; for example, an empty title with subtitle x
            // leaves only the subtitle taking space.
            if (!TextUtils.isEmpty(title)) {
                tvTitle.visibility = View.VISIBLE
                tvTitle.text = title
            } else {
                tvTitle.visibility = View.GONE
            }

            if (!TextUtils.isEmpty(subtitle)) {
                tvSubtitle.visibility = View.VISIBLE
                tvSubtitle.text = subtitle
            } else {
                tvSubtitle.visibility = View.GONE
            }
        }
    }

}
