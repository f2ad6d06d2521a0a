/*
 * A title row with an image, keyed by idPrefix plus the title. getViewHolder inflates layoutId
 * into a TitleImageViewHolder, and update fills in the title and image only on that holder type.
 * The string representation also appends the image resource id. As a result, two items with the
 * same title but different images compare as different.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanmenia.app.utils.bindView

class TitleImageItem(val title: String, val imageResId: Int) :
    BaseTitleItem(R.layout.title_image_item, idPrefix + title) {

    override fun getViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        onItemClickListener: ItemClickListener
    ): RecyclerView.ViewHolder {
        return TitleImageViewHolder(inflater.inflate(layoutId, parent, false))
    }

    override fun stringRepresentation(): String {
        // For example, title "Cars" with resource id 5 gives "TITLE_IMAGE_ITEM_Cars5".
        return idPrefix + title + imageResId
    }

    override fun update(holder: RecyclerView.ViewHolder) {
        if (holder is TitleImageViewHolder) {
            holder.bind(title, imageResId)
        }
    }

    class TitleImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView by bindView(R.id.tvTitle)
        val ivImage: ImageView by bindView(R.id.ivImage)
        fun bind(title: String, imageResId: Int) {
            tvTitle.text = title
            ivImage.setImageResource(imageResId)
        }
    }

    companion object {
        /**
         * The same prefix is used for both the item key and the string representation.
         */
        val idPrefix = "TITLE_IMAGE_ITEM_"
    }
}
