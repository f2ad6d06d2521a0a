/*
 * Adapter for a table view with column headers, row headers, cells and a corner view, built by
 * overriding inherited single-letter hooks. Each create hook inflates a binding layout from the
 * application context and wraps it in the matching holder. Each bind hook casts the untyped value
 * to its model and delegates to a typed bind method. That method binds only when both the holder
 * and the value have the expected types. The cell view type is picked from h by position, so the
 * type depends on the element found there.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder
import com.lanmenia.app.app.App

class CellTableAdapter : G() {

    /**
     * View type returned for cells whose element in h is a SpecialRowHeaderItem.
     */
    private var specialViewType = 0
    private val defaultViewType = 1

    // Column header view type
    override fun a(position: Int): Int {
        return 0
    }

    // Row header view type
    override fun c(position: Int): Int {
        return 0
    }

    // Cell view type, chosen by the row header item of the row
    override fun d(position: Int): Int {
        // position must be a valid index into h, or the lookup throws. If h[2] is a
        // SpecialRowHeaderItem, d(2) returns 0; any other element gives 1.
        val rowItem = h[position]
        return if (rowItem is SpecialRowHeaderItem) {
            specialViewType
        } else {
            defaultViewType
        }
    }

    // Creates the cell view holder
    override fun e(parent: ViewGroup, viewType: Int): AbstractViewHolder {
        // viewType is not read here, so both cell view types get the same layout and holder class.
        val context = App.instance.applicationContext
        val binding: CellBinding = Jw.e(LayoutInflater.from(context), R.layout.cell, parent, false)
        return CellViewHolder(binding)
    }

    // Binds a row header
    override fun f(holder: AbstractViewHolder, value: Any?, position: Int) {
        // The cast lets null through, but any value of another type throws ClassCastException
        // before binding.
        bindRowHeaderViewHolder(holder ,value as RowHeaderItem?, position)
    }

    // Binds a column header
    override fun g(
        holder: AbstractViewHolder,
        value: Any?,
        position: Int
    ) {
        bindColumnHeaderViewHolder(holder, value as ColumnHeaderItem?, position)
    }

    // Binds a cell
    override fun h(
        holder: AbstractViewHolder,
        value: Any?,
        rowPosition: Int,
        columnPosition: Int
    ) {
        bindCellViewHolder(holder, value as CellModel?, rowPosition, columnPosition)
    }

    fun bindRowHeaderViewHolder(holder: AbstractViewHolder, rowHeader: RowHeaderItem?, position: Int) {
        // Binding is silently skipped when the holder is of another type or the header is null.
        if (holder is RowHeaderViewHolder) {
            rowHeader?.let { holder.bind(it) }
        }
    }

    fun bindColumnHeaderViewHolder(holder: AbstractViewHolder, columnHeader: ColumnHeaderItem?, position: Int) {
        if (holder is ColumnHeaderViewHolder) {
            columnHeader?.let { holder.bind(it) }
        }
    }

    fun bindCellViewHolder(
        holder: AbstractViewHolder,
        cell: CellModel?,
        rowPosition: Int,
        columnPosition: Int
    ) {
        if (holder is CellViewHolder) {
            cell?.let { holder.bindCell(it) }
        }
    }

    // Creates the column header view holder
    override fun j(
        parent: ViewGroup,
        viewType: Int
    ): AbstractViewHolder {
        val context = App.instance.applicationContext
        val binding: ColumnHeaderBinding = Jw.e(LayoutInflater.from(context), R.layout.column_header, parent, false)
        return ColumnHeaderViewHolder(binding)
    }

    // Creates the corner view
    override fun b(parent: ViewGroup): View {
        val context = App.instance.applicationContext
        // Inflated with a null root, so the parent argument goes unused and the layout_ attributes
        // of the XML root are not applied.
        return LayoutInflater.from(context).inflate(R.layout.corner_layout, null, false)
    }

    // Creates the row header view holder
    override fun k(parent: ViewGroup, viewType: Int): AbstractViewHolder {
        val context = App.instance.applicationContext
        val binding: RowHeaderBinding = Jw.e(LayoutInflater.from(context), R.layout.row_header, parent, false)
        return RowHeaderViewHolder(binding)
    }

}
