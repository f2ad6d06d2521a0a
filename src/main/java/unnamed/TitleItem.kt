/*
 * A plain text title row whose key and string representation are both TITLE_PREFIX plus the title,
 * for example "TITLE_Settings". getViewHolder inflates layoutId into a TitleViewHolder, and update
 * writes the title only when it is given that holder type.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanmenia.app.utils.bindView

class TitleItem(val titleString: String) : BaseTitleItem(R.layout.title_item, TITLE_PREFIX + titleString) {

    override fun getViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        onItemClickListener: ItemClickListener
    ): RecyclerView.ViewHolder {
        return TitleViewHolder(inflater.inflate(layoutId, parent, false))
    }

    override fun stringRepresentation(): String {
        return TITLE_PREFIX + titleString
    }

    override fun update(holder: RecyclerView.ViewHolder) {
        if (holder is TitleViewHolder) {
            holder.bind(titleString)
        }
    }

    class TitleViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val tvTitle: TextView by bindView(R.id.tvTitle)
        /**
         * Takes a nullable title, and passing null leaves the TextView showing empty text.
         */
        fun bind(title: String?) {
            tvTitle.text = title
        }
    }

    companion object {
        /**
         * The prefix keeps title keys separate from those starting with "CAR_ITEM_".
         */
        const val TITLE_PREFIX = "TITLE_"
    }
}
