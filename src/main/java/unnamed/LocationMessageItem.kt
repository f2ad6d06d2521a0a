/*
 * Shows a shared location as a chat list item, with an incoming or outgoing layout chosen by the
 * outgoing flag. getViewHolder builds the holder for that direction and update fills it. Both
 * holders load a static map thumbnail through Glide, show the location name, and open the location
 * through LocationOpener when the thumbnail is tapped. A click uses the coordinates and name
 * stored by the holder's latest bindLocation, so a click before any bind passes empty strings.
 */
package unnamed

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lanmenia.app.app.App
import com.lanmenia.app.ui.menu.menu_messages.custom.views.PartlyRoundRectCornerImageView

/**
 * The item id is the prefix plus the message id, which keeps location message ids apart from other
 * items in the list.
 */
class LocationMessageItem(id: String, val latitude: String, val longitude: String, val locationName: String, val senderName: String, val outgoing: Boolean) : AdapterItem(if (!outgoing) 2131558851 else 2131558852, idPrefix + id) {

    override fun getViewHolder(inflater: LayoutInflater, parent: ViewGroup, onItemClickListener: ItemClickListener): RecyclerView.ViewHolder {
        val ownBinding = LocationOwnBinding.inflate(LayoutInflater.from(App.instance.applicationContext), parent, false)
        val binding = LocationIncomingBinding.inflate(LayoutInflater.from(App.instance.applicationContext), parent, false)

        if (!outgoing)
            return LocationViewHolder(binding)
        else
            return OwnLocationViewHolder(ownBinding)
    }

    /**
     * Only incoming holders get the sender name and direction; outgoing holders take just the
     * coordinates and name.
     */
    override fun update(viewHolder: RecyclerView.ViewHolder) {
        if (viewHolder is LocationViewHolder) {
            viewHolder.bindLocation(latitude, longitude, locationName, senderName, outgoing)
        } else if (viewHolder is OwnLocationViewHolder) {
            viewHolder.bindLocation(latitude, longitude, locationName)
        }
    }

    /**
     * The same string for every location message, whatever its coordinates.
     */
    override fun stringRepresentation(): String {
        return "LocationMessage"
    }

    class LocationViewHolder(val binding: LocationIncomingBinding) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {

        private var latitude: String = ""
        private var longitude: String = ""
        private var locationName: String = ""
        private val thumbView: PartlyRoundRectCornerImageView = binding.ivMessageThumb
        private val nameView: TextView = binding.tvImageName
        /**
         * The requested map width in pixels; the height is derived from it.
         */
        private val mapSize = 640

        init {
            thumbView.setOnClickListener(this)
        }

        fun bindLocation(latitude: String, longitude: String, locationName: String, name: String, isUserMessage: Boolean) {
            this.latitude = latitude
            this.longitude = longitude
            this.locationName = locationName

            val default_padding = itemView.context.resources.getDimensionPixelSize(R.dimen.default_padding);
            // The width left after subtracting 138 paddings from the screen, divided by 130
            // paddings; with a 1080 px screen and 4 px padding, (1080 − 552) / 520 ≈ 1.015.
            val widthRatio = ((LocationOpener.getScreenWidth() - ((default_padding * 30) + (default_padding * 48) + (default_padding * 60))).toFloat() / (default_padding * 130).toFloat())
            // A larger ratio gives a smaller height; the example above gives round(640 / 1.015) =
            // 630, so a 640x630 image is requested.
            val tileHeightPx: Int = Math.round(mapSize / widthRatio)

            // Zoom 16 with one red marker at latitude,longitude; the coordinates are joined in as
            // given, without encoding.
            var thumbUrl = "https://maps.googleapis.com/maps/api/staticmap" +
                    "?zoom=16&size=" + mapSize + "x" + tileHeightPx + "&markers=color:red%7Clabel:.%7C" + latitude + "," + longitude


            Glide.with(thumbView.context).load(thumbUrl).into(thumbView);

            // The sender label is only written for messages from others.
            if (!isUserMessage) {
                binding.tvSender.text = name + ":"
            }
            // Null and empty names both show as empty text.
            if (!TextUtils.isEmpty(locationName)) {
                nameView.text = locationName
            } else {
                nameView.text = ""
            }
        }

        /**
         * Opens the values stored by the latest bindLocation.
         */
        override fun onClick(view: View) {
            LocationOpener.openLocation(itemView.context, latitude, longitude, locationName)
        }
    }

    class OwnLocationViewHolder(val binding: LocationOwnBinding) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {

        private var latitude: String = ""
        private var longitude: String = ""
        private var locationName: String = ""
        private val thumbView: PartlyRoundRectCornerImageView = binding.ivMessageThumb
        private val nameView: TextView = binding.tvImageName
        private val mapSize = 640

        init {
            thumbView.setOnClickListener(this)
        }

        /**
         * Same thumbnail and name as LocationViewHolder.bindLocation, without a sender.
         */
        fun bindLocation(latitude: String, longitude: String, locationName: String) {
            this.latitude = latitude
            this.longitude = longitude
            this.locationName = locationName

            val default_padding = itemView.context.resources.getDimensionPixelSize(R.dimen.default_padding);
            val widthRatio = ((LocationOpener.getScreenWidth() - ((default_padding * 30) + (default_padding * 48) + (default_padding * 60))).toFloat() / (default_padding * 130).toFloat())
            val tileHeightPx: Int = Math.round(mapSize / widthRatio)

            var thumbUrl = "https://maps.googleapis.com/maps/api/staticmap" +
                    "?zoom=16&size=" + mapSize + "x" + tileHeightPx + "&markers=color:red%7Clabel:.%7C" + latitude + "," + longitude

            Glide.with(thumbView.context).load(thumbUrl).into(thumbView);

            nameView.text = locationName
        }

        override fun onClick(view: View) {
            LocationOpener.openLocation(itemView.context, latitude, longitude, locationName)
        }
    }

    companion object {
        const val idPrefix: String = "MESSAGE_LOCATION_"
        fun getIdPrefix(): String {
            return idPrefix
        }
    }
}
