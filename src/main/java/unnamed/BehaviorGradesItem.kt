/*
 * Shows a list of grade history entries as one recycler row. The item builds a GradesViewHolder
 * from a view binding, and update hands the grades to that holder, which inflates one progress row
 * per entry into a linear container. The id prefix from the companion object goes to the base
 * class, and stringRepresentation joins the entries into one string.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanmenia.app.R
import com.lanmenia.app.app.App
import com.lanmenia.app.ui.behavior.behavior_detail.domain.custom.BehaviorProgress
import com.lanmenia.app.ui.behavior.behavior_detail.domain.model.GradeHistory

class BehaviorGradesItem(private val grades: List<GradeHistory>) : BaseTitleItem(R.layout.item_behavior_grades, idPrefix) {

    override fun getViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        onItemClickListener: ItemClickListener
    ): RecyclerView.ViewHolder =
        GradesViewHolder(
            BehaviorGradesBinding.inflate(
                LayoutInflater.from(App.instance.applicationContext),
                parent,
                false
            )
        )

    override fun update(holder: RecyclerView.ViewHolder) {
        // Holders of any other type are ignored, so nothing is drawn for them.
        if (holder is GradesViewHolder) holder.updateGrades(grades)
    }

    /**
     * Entries are joined with no separator, starting from an empty accumulator, so an empty grades
     * list yields an empty result.
     */
    override fun stringRepresentation() = grades.fold("") { acc, gradeHistory -> "$acc${gradeHistory.toString()}" }

    private class GradesViewHolder(private val binding: BehaviorGradesBinding) :
        RecyclerView.ViewHolder(binding.root) {


        private val gradesLayout = binding.llGrades

        fun bindGrades(grades: List<GradeHistory>) {

            // Clearing first stops rows from piling up when the same holder is updated again or
            // rebound to another item.
            gradesLayout.removeAllViews()
            val layoutInflater = LayoutInflater.from(itemView.context)

            for (grade in grades) {

                val gradeLayout = layoutInflater.inflate(R.layout.item_behavior_progress, gradesLayout, false)

                //progress
                val behaviorProgress = gradeLayout.findViewById<BehaviorProgress>(R.id.bpProgress)
                // A missing grade or value falls back to an empty label and 0.0, so the progress
                // view always gets data; the value text below shows "-" instead for a missing
                // value.
                behaviorProgress.setData(grade.grade ?: "", grade.value ?: 0.0)

                //value
                val tvValue = gradeLayout.findViewById<TextView>(R.id.tvBehaviorProgressValue)
                tvValue.text = grade.value?.toString() ?: "-"

                //title
                val tvTitle = gradeLayout.findViewById<TextView>(R.id.tvBehaviorProgressTitle)
                // A missing month leaves the title empty rather than showing null.
                tvTitle.text = grade.month ?: ""

                gradesLayout.addView(gradeLayout)

            }

        }

        fun updateGrades(grades: List<GradeHistory>) {
            // Rows are rebuilt on every update so that changed values always appear.
            bindGrades(grades)
        }

    }

    companion object {
        const val idPrefix = "DRIVER_BEHAVIOR_MONTHLY_RATINGS_ITEM_"

    }

}
