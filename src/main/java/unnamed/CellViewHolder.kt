/*
 * Binds one table cell to one of three cell models, switching between a value-and-grade area on
 * the right and a centred text-with-icon area. bindCell picks the binder by the model's subtype.
 * Each binder sets the visibility of both areas and their children, so a recycled holder shows
 * nothing left over from an earlier kind of model. Value and label cells colour the grade through
 * NumberResolver, and label cells with a place switch to a grey look on a grade-specific
 * background. Every binder ends by setting the row width through the RecyclerView layout params:
 * value cells use one width, label and drawable cells another.
 */
package unnamed

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder
import java.text.DecimalFormat

class CellViewHolder(private val binding: CellBinding) : AbstractViewHolder(binding.root) {

    private val valueView: TextView = binding.tvValue
    private val gradeView: TextView = binding.tvGrade
    private val placeView: TextView = binding.tvPlace
    private val noValueView: TextView = binding.tvNoValue
    private val mainLayout: RelativeLayout = binding.rlMain
    private val rightLayout: RelativeLayout = binding.llRight
    private val centerLayout: RelativeLayout = binding.llCenter
    private val textValueView: TextView = binding.tvTextValue
    private val textNoValueView: TextView = binding.tvTextNoValue
    /**
     * Drops the decimal point for whole numbers, so a value of 12.0 with unit "%" shows as "12%".
     */
    private val decimalFormat: DecimalFormat = DecimalFormat().apply {
        isDecimalSeparatorAlwaysShown = false
    }

    /**
     * A model that is none of the three subtypes leaves every view as it was.
     */
    fun bindCell(cellModel: CellModel) {
        if (cellModel is CellModel.LabelCell) {
            bindLabelCell(cellModel)
        } else if (cellModel is CellModel.ValueCell) {
            bindValueCell(cellModel)
        } else if (cellModel is CellModel.DrawableCell) {
            bindDrawableCell(cellModel)
        }
    }

    private fun bindValueCell(cellModel: CellModel.ValueCell) {
        rightLayout.visibility = View.VISIBLE
        centerLayout.visibility = View.GONE

        // Both value and grade must be present; if either is null, the no-value text is shown and
        // the value and grade views are hidden.
        if (cellModel.value != null && cellModel.grade != null) {
            noValueView.visibility = View.GONE
            gradeView.visibility = View.VISIBLE
            valueView.visibility = View.VISIBLE

            valueView.text = "${decimalFormat.format(cellModel.value?.toDouble())}${cellModel.unit}"
            gradeView.text = cellModel.grade
        } else {
            noValueView.visibility = View.VISIBLE
            valueView.visibility = View.GONE
            gradeView.visibility = View.GONE
        }

        // The colour is looked up even when the grade is null, and the text colour is only set
        // when NumberResolver returns a colour.
        val gradeColor = NumberResolver.getGradeColor(cellModel.grade)
        gradeColor?.let {
            gradeView.setTextColor(ContextCompat.getColor(itemView.context, it))
        }

        // Value cells never show a place and always get the plain cell background and surface text
        // colour, which undoes a label cell's grey place styling on a reused holder.
        rightLayout.setBackgroundResource(R.drawable.cell_bg)
        placeView.visibility = View.GONE
        gradeColor?.let {
            gradeView.setTextColor(ContextCompat.getColor(itemView.context, it))
        }
        valueView.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorOnSurface))
        // The cast needs the holder's root to carry RecyclerView layout params; value cells take
        // the same width the column header uses when it is not wide.
        val params = mainLayout.layoutParams as RecyclerView.LayoutParams
        params.width = itemView.context.resources.getDimensionPixelSize(2131165270)
        mainLayout.layoutParams = params
    }

    private fun bindLabelCell(cellModel: CellModel.LabelCell) {
        rightLayout.visibility = View.VISIBLE
        centerLayout.visibility = View.GONE

        if (cellModel.value != null && cellModel.grade != null) {
            noValueView.visibility = View.GONE
            gradeView.visibility = View.VISIBLE
            valueView.visibility = View.VISIBLE

            // Unlike value cells, the label value is shown with toString and no unit.
            valueView.text = cellModel.value.toString()
            gradeView.text = cellModel.grade
        } else {
            noValueView.visibility = View.VISIBLE
            valueView.visibility = View.GONE
            gradeView.visibility = View.GONE
        }

        val gradeColor = NumberResolver.getGradeColor(cellModel.grade)
        gradeColor?.let {
            gradeView.setTextColor(ContextCompat.getColor(itemView.context, it))
        }

        // A place turns the value and grade grey and puts the grade's background behind the right
        // area; if NumberResolver gives no background, the earlier background stays.
        if (cellModel.place != null) {
            placeView.visibility = View.VISIBLE
            placeView.text = cellModel.place.toString()
            valueView.setTextColor(ContextCompat.getColor(itemView.context, R.color.gray))
            NumberResolver.getGradeBackground(cellModel.grade)?.let {
                rightLayout.setBackgroundResource(it)
            }
            gradeView.setTextColor(ContextCompat.getColor(itemView.context, R.color.gray))
        } else {
            // Without a place, these defaults replace what a placed label may have left on a
            // reused holder.
            rightLayout.setBackgroundResource(R.drawable.cell_bg)
            placeView.visibility = View.GONE
            gradeColor?.let {
                gradeView.setTextColor(ContextCompat.getColor(itemView.context, it))
            }
            valueView.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorOnSurface))
        }
        // Label cells take the width of a wide column header.
        val params = mainLayout.layoutParams as RecyclerView.LayoutParams
        params.width = itemView.context.resources.getDimensionPixelSize(2131165271)
        mainLayout.layoutParams = params
    }


    private fun bindDrawableCell(cellModel: CellModel.DrawableCell) {
        rightLayout.visibility = View.GONE
        centerLayout.visibility = View.VISIBLE
        placeView.visibility = View.GONE

        // Whether the cell has a value is decided by value, but the text shown comes from text,
        // which falls back to an empty string.
        if (cellModel.value != null) {
            textValueView.visibility = View.VISIBLE
            textNoValueView.visibility = View.GONE

            textValueView.text = cellModel.text ?: ""
            // Clearing the drawables on the else branch keeps an earlier cell's icon from staying
            // on a reused holder.
            if (cellModel.iconRes != null) {
                textValueView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(itemView.context, cellModel.iconRes!!), null, null, null)
            } else {
                textValueView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }
        } else {
            textNoValueView.visibility = View.VISIBLE
            textValueView.visibility = View.GONE
        }

        val params = mainLayout.layoutParams as RecyclerView.LayoutParams
        params.width = itemView.context.resources.getDimensionPixelSize(2131165271)
        mainLayout.layoutParams = params
    }
}
