/*
 * Adds a save button row to a field form list. The row holds no value and reports the constant
 * typeId when pressed, so the click listener can tell it apart from field rows.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.lanmenia.app.utils.bindView

class SaveFieldItem() : BaseListItem(R.layout.item_field_save, typeId) {
    override fun getViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        onItemClickListener: ItemClickListener
    ): RecyclerView.ViewHolder {
        return SaveViewHolder(inflater.inflate(layoutId, parent, false), onItemClickListener)
    }

    /**
     * Contributes an empty map to any collected form values, and ignores validity changes and
     * bound data.
     */
    override fun getValue(): LinkedHashMap<String, Any> = linkedMapOf()
    override fun onValueChanged(valid: Boolean) = Unit
    override fun bindHolder(holder: RecyclerView.ViewHolder, items: List<Any>) = Unit
    override fun update(holder: RecyclerView.ViewHolder) {
        if (holder is SaveViewHolder) {
            holder.bind()
        }
    }

    class SaveViewHolder(itemView: View, onItemClickListener: ItemClickListener) :
        RecyclerView.ViewHolder(itemView) {
        private val bSave by bindView<Button>(R.id.btnSave)

        init {
            bSave.setOnClickListener {
                onItemClickListener.onItemClick(typeId)
            }
        }

        fun bind() {}
    }

    companion object {
        /**
         * Serves as both the row's list id and the click payload, so every save row shares it.
         */
        val typeId = "field_save"
    }
}
