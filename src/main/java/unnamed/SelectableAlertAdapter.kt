/*
 * Keeps a list of alert entries for a RecyclerView, plus a selection state keyed by each entry's
 * id as a string. Row clicks go through itemListener: outside selection mode they are forwarded to
 * baseItemClickListener, while a long click turns selection mode on and toggles the row, and later
 * clicks then toggle too. Each toggle reports the number of selected ids to countInterface, and
 * clearSelection leaves selection mode once nothing is selected. getSelectedItemPositions returns
 * entry-to-position pairs in the form that restoreItems takes back, and every list edit sends the
 * matching notify call.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanmenia.app.R
import com.lanmenia.app.ui.notifications.added_notifications.domain.model.List
import com.lanmenia.app.utils.bindView
import timber.log.Timber

class SelectableAlertAdapter(
    private val ctx: Context,
    val baseItemClickListener: ItemClickListener,
    private val countInterface: CountListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(ctx)

    private val items = mutableListOf<List>()
    /**
     * Deselecting stores false rather than removing the key, so the selected count comes from the
     * true values, not from the map size.
     */
    val selectedMap: HashMap<String, Boolean> = HashMap()
    /**
     * While true, short clicks toggle selection instead of reaching baseItemClickListener.
     */
    var selectionMode = false

    interface CountListener {
        fun onCountChanged(count: Int)
    }

    fun addItem(item: List) {
        insertItem(item, -1)
    }

    /**
     * Replaces the entry with the same id, or adds a new one; an index of -1 keeps the old
     * position, or appends a new entry. Example: items [a,b,c] and b' inserted at 0: b is found at
     * 1 and removed, b' is added at 0 to give [b',a,c], and because 1 differs from 0 the adapter
     * gets a remove at 1 and an insert at 0.
     */
    fun insertItem(item: List, index: Int) {
        var exists = false
        var existingPos = 0
        val insertAtPosition = index != -1

        for (position in items.indices) {
            if (items[position].id == item.id) {
                exists = true
                existingPos = position
                break
            }
        }

        if (exists) {
            // remove the old one and set the new one
            items.removeAt(existingPos)

            when {
                // The index is applied to the list after the old entry has been removed.
                insertAtPosition -> items.add(index, item)
                else -> items.add(existingPos, item)
            }

            when {
                // The entry keeps its old position, so a change notification with the item as
                // payload is enough.
                !insertAtPosition -> notifyItemChanged(existingPos, item)
                existingPos == index -> notifyItemChanged(index, item)
                else -> {
                    notifyItemRemoved(existingPos)
                    notifyItemInserted(index)
                }
            }

            return
        }

        // it is new - add it and notify the adapter
        when {
            !insertAtPosition -> {
                items.add(item)
                notifyItemInserted(items.size - 1)
            }

            else -> {
                items.add(index, item)
                notifyItemInserted(index)
            }
        }
    }

    /**
     * Each entry goes through addItem, so an id that is already present is replaced in place
     * rather than added twice.
     */
    fun addItems(items: kotlin.collections.List<List>) {
        for (alertData in items) {
            addItem(alertData)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Nothing changes while any entry is true; once none is, selection mode ends and the map is
     * emptied. No notify call is made here.
     */
    fun clearSelection() {

        var selectionEnabled = false

        // find if anything is selected
        for (entry in selectedMap) {
            if (entry.value) {
                selectionEnabled = true
                break
            }
        }

        // close selection mode if nothing is selected
        if (!selectionEnabled) {
            selectionMode = false
            selectedMap.clear()
        }
    }

    /**
     * Compares the string form of each id. When nothing matches it returns 0, so
     * toggleItemSelection then refreshes the first row for an unknown id.
     */
    fun findPositionById(id: String): Int {
        for (index in items.indices) {
            if (items[index].id.toString() == id) {
                return index
            }
        }

        return 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlertViewHolder {
        val view = inflater.inflate(R.layout.item_alert, parent, false)
        return AlertViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as AlertViewHolder, position)
    }

    private fun bindItem(holder: AlertViewHolder, position: Int) {
        holder.bind(items[position])
    }

    /**
     * Entries are restored in ascending position order. A position at or past the current size
     * appends the item instead of inserting it.
     */
    fun restoreItems(map: HashMap<List, Int>) {
        // Ascending order matters because each insert shifts the later rows. Example: removing
        // positions 1 and 3 from [a,b,c,d,e] leaves [a,c,e]; b goes back to 1, giving [a,b,c,e],
        // then d to 3, giving [a,b,c,d,e].
        for (entry in map.entries.sortedBy { it.value }) {
            val position = entry.value
            if (position < items.size) {
                items.add(position, entry.key)
                notifyItemInserted(position)
            } else {
                items.add(entry.key)
                notifyItemInserted(items.size - 1)
            }
        }
    }

    fun resetSelection() {
        selectionMode = false
        selectedMap.clear()
        // Every row is redrawn so that all highlights are dropped.
        notifyItemRangeChanged(0, items.size)
    }

    fun removeItemsById(itemIds: kotlin.collections.List<String>) {
        for (itemId in itemIds) {
            // The inner loop breaks right after the first removal, before the shifted indices are
            // reached, so each id removes at most one row.
            for (index in items.indices) {
                Timber.d("comparing $itemId with ${items[index].id}")
                if (itemId == items[index].id.toString()) {
                    items.removeAt(index)
                    notifyItemRemoved(index)
                    break
                }
            }
        }
    }

    /**
     * Only ids whose value is true and that are still present in items are included; each maps to
     * its current position.
     */
    fun getSelectedItemPositions(): HashMap<List, Int> {
        val res = HashMap<List, Int>()

        for (entry in selectedMap) {
            val id = entry.key

            if (entry.value) {
                for (index in items.indices) {
                    if (id == items[index].id.toString()) {
                        res[items[index]] = index
                        break
                    }
                }
            }
        }

        return res
    }

    val itemListener = object : ItemSelectionListener {

        // In selection mode a click toggles the row, and selection mode ends once the last
        // selected row is cleared.
        override fun onItemClick(id: String) {
            if (selectionMode) {
                toggleItemSelection(id)
                clearSelection()
            } else {
                baseItemClickListener.onItemClick(id)
            }
        }

        // Returning true marks the long click as consumed.
        override fun onItemLongClick(id: String): Boolean {
            if (!selectionMode) {
                selectionMode = true
            }

            toggleItemSelection(id)
            clearSelection()

            return true
        }
    }

    private fun toggleItemSelection(id: String) {

        if (selectedMap.containsKey(id)) {
            val previousSelection = selectedMap[id]
            if (previousSelection != null) {
                selectedMap[id] = !previousSelection
            }
            notifyItemChanged(findPositionById(id))
        } else {
            selectedMap[id] = true
            notifyItemChanged(findPositionById(id))
        }

        // Counts the true values after the toggle; false entries left in the map are skipped.
        var count = 0

        for (entry in selectedMap) {
            if (entry.value) {
                count++
            }
        }

        countInterface.onCountChanged(count)
    }

    inner class AlertViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val ivAlertIcon: ImageView by bindView(R.id.ivAlertIcon)
        val tvAlertTitle: TextView by bindView(R.id.tvAlertTitle)
        val tvAlertSubtitle: TextView by bindView(R.id.tvAlertSubtitle)
        val tvActiveDays: TextView by bindView(R.id.tvActiveDays)
        val tvVehicleCount: TextView by bindView(R.id.tvVehicleCount)
        val rlNotificationAll: RelativeLayout by bindView(R.id.rlNotificationAll)
        val rlBackground: RelativeLayout by bindView(R.id.rlBackground)

        private fun formatDays(daysList: kotlin.collections.List<String>): String {
            val daysNamesFull = itemView.context.resources.getStringArray(R.array.alert_days)
            var daysNamesFinal = ""
            for (day in daysList) {
                // The dayIndex result is used as 1-based, so 1 picks the first name in alert_days.
                // Each name is followed by a space, which leaves a trailing space.
                daysNamesFinal += ResourceHelper.translate(daysNamesFull[AlertTextUtils.dayIndex(day) - 1]) + " "
            }
            return daysNamesFinal
        }

        private fun formatCarsSummary(alertItem: List): String {
            // allCars takes priority over both lists. Otherwise a non-empty cars gives a count
            // with a singular or plural label, and if cars is empty the groups count is shown.
            return when {
                alertItem.allCars -> {
                    ResourceHelper.getString(R.string.all_cars)
                }
                alertItem.cars.isNotEmpty() -> {
                    val translatedCars = if (alertItem.cars.Y().size == 1) {
                        ResourceHelper.getString(R.string.vehicle_selected)
                    } else {
                        ResourceHelper.getString(R.string.vehicles_selected)
                    }
                    "${alertItem.cars.Y().size} $translatedCars"
                }
                else -> {
                    "${alertItem.carsGroups.Y().size} ${ResourceHelper.getString(R.string.cars_group)}"
                }
            }
        }

        fun bind(item: List) {

            ivAlertIcon.setImageResource(FieldItemFactory.getIconResId(item.groupname))
            tvAlertTitle.setText(item.groupnameTranslated)
            tvAlertSubtitle.setText(AlertTextUtils.formatMessage(item.msg))

            if (item.days.isNotEmpty()) {
                tvActiveDays.visibility = View.VISIBLE
                tvActiveDays.text = formatDays(item.days)
            } else {
                tvActiveDays.visibility = View.GONE
            }

            tvVehicleCount.text = formatCarsSummary(item)

            // The click listeners in init read this tag back and cast it to Int, so after
            // rebinding they act on the current row's id.
            rlNotificationAll.setTag(item.id)

            // highlight if selected
            if (selectedMap[item.id.toString()] == true) {
                rlBackground.setBackgroundResource(R.color.bg_item_highlighted)
            } else {
                rlBackground.setBackgroundResource(R.color.bg_item_default)
            }
        }

        init {
            // The listeners are set once per holder and read the tag at click time, so they follow
            // whatever item was bound last.
            rlNotificationAll.setOnClickListener {
                itemListener.onItemClick((rlNotificationAll.tag as Int).toString())
            }

            rlNotificationAll.setOnLongClickListener {
                itemListener.onItemLongClick((rlNotificationAll.tag as Int).toString())
            }
        }
    }

}
