/*
 * A list row for one car that keeps the plate number and model text along with a Detail, keyed as
 * "CAR_ITEM_" followed by carId. getViewHolder inflates a car binding into a CarViewHolder that
 * carries the click listener. update later pushes the stored values into that holder. When the
 * row's detail button is tapped, the holder hands the Detail to the listener.
 */
package unnamed

import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanmenia.app.app.App
import com.lanmenia.app.ui.menu.menu_car_map.domain.model.Detail

class CarListItem(
    val carId: String,
    val nr: SpannableString,
    val model: SpannableString,
    val detail: Detail
) :
    BaseListItem(R.layout.car_item, "CAR_ITEM_$carId") {

    override fun getViewHolder(inflater: LayoutInflater, parent: ViewGroup, onItemClickListener: BaseItemClickListener): RecyclerView.ViewHolder {
        return CarViewHolder(CarItemBinding.inflate(LayoutInflater.from(App.instance.applicationContext), parent, false), onItemClickListener)
    }

    override fun stringRepresentation(): String {
        return representation()
    }

    override fun update(holder: RecyclerView.ViewHolder) {
        // Holders of any other type are left untouched, so a mismatched holder simply shows stale
        // content.
        if (holder is CarViewHolder) {
            holder.bind(carId, nr, model, detail)
        }
    }

    class CarViewHolder(val binding: CarItemBinding, val baseItemClickListener: BaseItemClickListener) : RecyclerView.ViewHolder(binding.root) {
        fun bind(id: String, nr: SpannableString, model: SpannableString, detail: Detail) {
            binding.tvPlateNumber.text = nr
            binding.tvModel.text = model

            // The click listener is replaced on every bind, so a recycled holder reports the
            // Detail of the row it currently shows rather than an earlier one.
            binding.btnDetail.setOnClickListener { view -> onDetailClick(detail, view) }
        }

        private fun onDetailClick(detail: Detail, view: View) {
            baseItemClickListener.onItemClick(detail)
        }
    }
}
