/*
 * Draws the column header of a sortable table: it shows the title, sets the column width by
 * whether the header is wide, and changes its sort icon when the sort state changes.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evrencoskun.tableview.ITableView
import com.evrencoskun.tableview.sort.SortState

class SortableHeaderViewHolder(private val binding: HeaderBinding,
                               private val tableView: ITableView) : BaseHeaderViewHolder(binding.root) {

    private val titleView: TextView = binding.tvTitle
    private val mainLayout: RelativeLayout = binding.rlMain
    private val sortArrow: ImageView = binding.ivSortArrow

    override fun onSortingStatusChanged(sortState: SortState) {
        // The base class handles the new state before the icon is changed.
        super.onSortingStatusChanged(sortState)
        when (sortState) {
            // One chevron serves both directions: turned 180 degrees for descending and left
            // unturned for ascending.
            SortState.DESCENDING -> {
                sortArrow.setImageResource(R.drawable.ic_chevron_right_grey_24dp)
                sortArrow.visibility = View.VISIBLE
                sortArrow.rotation = 180f
            }
            SortState.ASCENDING -> {
                sortArrow.setImageResource(R.drawable.ic_chevron_right_grey_24dp)
                sortArrow.visibility = View.VISIBLE
                sortArrow.rotation = 0f
            }
            // Unsorted shows the sort icon and resets the rotation; visibility is not changed
            // here.
            SortState.UNSORTED -> {
                sortArrow.setImageResource(R.drawable.ic_sort_grey_24dp)
                sortArrow.rotation = 0f
            }
        }
    }

    fun bindColumnHeader(columnHeaderModel: ColumnHeaderModel) {
        titleView.text = columnHeaderModel.title
        // The cast needs the root to carry RecyclerView layout params; wide headers take the width
        // label and drawable cells use, others the width of value cells.
        val params = mainLayout.layoutParams as RecyclerView.LayoutParams
        params.width = if (columnHeaderModel.isWide)
            itemView.context.resources.getDimensionPixelSize(2131165271)
        else
            itemView.context.resources.getDimensionPixelSize(2131165270)
        mainLayout.layoutParams = params
    }

}
