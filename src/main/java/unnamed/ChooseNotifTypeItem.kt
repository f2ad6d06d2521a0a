/*
 * Shows one notification type as a row in a RecyclerView list and reports its type id when the row
 * is tapped. The item passes its display name to AdapterItem as the id and builds the holder from
 * item_choose_notif_type. On update it pushes name and typeId into the holder, which keeps the id
 * in the row's tag for the click handler.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanmenia.app.utils.bindView

class ChooseNotifTypeItem(
    val name: String,
    val typeId: String
) : AdapterItem(R.layout.item_choose_notif_type, name) {

    override fun stringRepresentation(): String {
        return "ChooseNotifTypeItem"
    }

    override fun getViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        onItemClickListener: ItemClickListener
    ): RecyclerView.ViewHolder {
        return ChooseNotifTypeViewHolder(
            inflater.inflate(layoutId, parent, false),
            onItemClickListener
        )
    }

    override fun update(holder: RecyclerView.ViewHolder) {
        if (holder is ChooseNotifTypeViewHolder) {
            holder.bind(name, typeId)
        }
    }

    class ChooseNotifTypeViewHolder(itemView: View, baseItemClickListener: ItemClickListener) :
        RecyclerView.ViewHolder(itemView) {
        val tvName by bindView<TextView>(R.id.tvName)
        private val llMain by bindView<LinearLayout>(R.id.llMain)

        /**
         * The listener is attached once per holder and reads the tag at click time, so a recycled
         * holder reports whichever typeId bind stored last.
         */
        init {
            llMain.setOnClickListener {
                baseItemClickListener.onItemClick(it.tag as String)
            }
        }

        fun bind(
            name: String,
            typeId: String
        ) {
            tvName.text = name
            llMain.tag = typeId
        }

    }
}
