/*
 * Shows a list of checkbox options and keeps their checked states in a map keyed by each option's
 * value, apart from the views. addItems seeds the map, and bind reads it to set each box. The box
 * listener writes back through setItemChecked, which also tells the callback whether every option
 * is now checked.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lanmenia.app.utils.bindView

class MultiOptionAdapter(
    val ctx: Context,
    val multiOptionAdapterInterface: MultiOptionCallback,
) : RecyclerView.Adapter<MultiOptionAdapter.CheckBoxViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(ctx)

    private val items = ArrayList<MultiOptionItem>()
    /**
     * Rows are recycled, so a box shows only what bind restores from here; options with duplicate
     * values share one entry.
     */
    private val checkedStates = HashMap<String,Boolean>()
    fun addItems(items: List<MultiOptionItem>){
        items.forEach {
            checkedStates[it.value] = it.isChecked
        }

        this.items.addAll(items)
        notifyItemRangeInserted(0, items.size)
    }

    /**
     * Returns the adapter's own map, not a copy, so the caller sees later changes.
     */
    fun getSelectionStates(): HashMap<String, Boolean> {
        return checkedStates
    }

    override fun onBindViewHolder(holder: CheckBoxViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CheckBoxViewHolder {
        val view = inflater.inflate(R.layout.cb_bundle_item, parent, false)
        return CheckBoxViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }
    /**
     * Only the map changes here; the callback runs later, when rebinding sets a box to a new state
     * and its listener calls setItemChecked.
     */
    fun setAllChecked(checkedState: Boolean) {
        items.forEach {
            checkedStates[it.value] = checkedState
        }
        notifyItemRangeChanged(items.indices.first,items.size)
    }
    fun setItemChecked(value: String, isChecked: Boolean) {
        checkedStates[value] = isChecked
        // all on an empty map is true, so with no entries the callback would get true.
        multiOptionAdapterInterface.onAllCheckedChanged(checkedStates.all { it.value })
    }
    inner class CheckBoxViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val cbCheck: AppCompatCheckBox by bindView(R.id.cbCheck)
        private var itemId: String = ""

        init {
            cbCheck.applyDefaultStyle()
            cbCheck.setOnCheckedChangeListener { _, isChecked ->
                setItemChecked(itemId, isChecked)
                updateTint(isChecked)
            }
        }

        private fun updateTint(isChecked: Boolean) {
            val tintColor = if (isChecked) {
                R.color.green
            } else {
                R.color.gray_external_trips_guide // Use external trips gray for unchecked state
            }

            ContextCompat.getColorStateList(itemView.context, tintColor)?.let { colorStateList ->
                ButtonTint.setButtonTint(cbCheck, colorStateList)
            }
        }

        fun bind(item: MultiOptionItem) {
            cbCheck.text = item.title
            // itemId is set before isChecked because assigning isChecked can fire the listener,
            // which must write to this item's key.
            itemId = item.value

            // Restore checked state from map
            val isChecked = checkedStates[item.value] == true
            cbCheck.isChecked = isChecked

            // Update tint color based on current check state
            updateTint(isChecked)
        }
    }
}
