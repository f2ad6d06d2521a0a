/*
 * Shows a place search result with highlighted text in a list and reports the place id on tap. Its
 * adapter id is the place id with a fixed prefix, which stringRepresentation also returns. Update
 * hands the raw id and text to a data-binding holder.
 */
package unnamed

import android.text.SpannableString
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class PlaceSearchItem(
    private val placeId: String,
    private val text: SpannableString,
) :
    AdapterItem(R.layout.place_search, ITEM_PLACE_SEARCH_ITEM_PLACE_ID_PREFIX + placeId) {

    companion object {
        private const val ITEM_PLACE_SEARCH_ITEM_PLACE_ID_PREFIX = "PLACE_SEARCH_ITEM_"

    }

    override fun getViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        onItemClickListener: ItemClickListener,
    ): RecyclerView.ViewHolder {
        // The inflater argument is not used; the layout is inflated from the parent's context and
        // cast to PlaceSearchBinding.
        val binding =
            BindingInflater.inflate(LayoutInflater.from(parent.context), layoutId, parent, false) as PlaceSearchBinding
        return PlaceSearchViewHolder(binding, onItemClickListener)
    }

    override fun stringRepresentation(): String {
        return id
    }

    override fun update(holder: RecyclerView.ViewHolder) {
        if (holder is PlaceSearchViewHolder) {
            holder.bind(placeId, text)
        }
    }

    class PlaceSearchViewHolder(
        val binding: PlaceSearchBinding,
        val baseItemClickListener: ItemClickListener,
    ) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(id: String, text: SpannableString) {
            binding.placeText.text = text
            // The listener is replaced on each bind, so a recycled holder reports the raw place
            // id, without the prefix.
            binding.placeContainer.setOnClickListener {
                baseItemClickListener.onItemClick(id)
            }

        }
    }

}
