/*
 * Shows the header block of a car's maintenance detail: address, state, last state change, driver
 * and fuel rows. The item keeps a CarTopData and on update hands it to a private holder. The
 * holder copies coordinates and title into its own fields, so the address click, wired once in
 * init, opens map options for whichever car was bound last. Each optional block is shown only when
 * its data is non-blank and hidden otherwise. stringRepresentation covers car number, address,
 * state and state change, so a change only in driver or fuel data leaves it unchanged.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.lanmenia.app.ui.maintenance.maintenance_detail.fragments.car.domain.model.CarTopData
import com.lanmenia.app.utils.DateUtil
import com.lanmenia.app.utils.bindView

/**
 * The id is the prefix plus the car number, so car number 12 gives MAINTENANCE_CAR_TOP_12.
 */
class CarTopItem(val data: CarTopData) :
    BaseTitleItem(layoutId = R.layout.maintenance_car_top, id = "$MAINTENANCE_CAR_TOP_ID_PREFIX${data.carNumber}") {

    override fun getViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        onItemClickListener: ItemClickListener
    ): RecyclerView.ViewHolder {
        val view = inflater.inflate(layoutId, parent, false)
        return CarTopViewHolder(view)
    }

    override fun update(holder: RecyclerView.ViewHolder) {
        (holder as? CarTopViewHolder)?.bind(data)
    }

    override fun stringRepresentation(): String ="$MAINTENANCE_CAR_TOP_ID_PREFIX${data.carNumber}${data.address}${data.state}${data.stateChange}"

    private class CarTopViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvAddress: TextView by bindView(R.id.tvCarAddress)
        private val tvState: TextView by bindView(R.id.tvCarState)
        private val tvStateUpdate: TextView by bindView(R.id.tvCarStateUpdate)

        private val llAddressLayout: LinearLayout by bindView(R.id.llAddressLayout)

        // Car driver
        private val llDriver: LinearLayout by bindView(R.id.llDriver)
        private val tvDriver: TextView by bindView(R.id.tvDriver)
        private val tvDriverValue: TextView by bindView(R.id.tvDriverValue)

        // Car fuel
        private val llFuel: LinearLayout by bindView(R.id.llFuel)
        private val tvFuel: TextView by bindView(R.id.tvFuel)
        private val tvFuelValue: TextView by bindView(R.id.tvFuelValue)

        /**
         * These fields stay empty strings until bind runs, so a click before the first bind passes
         * empty values to the map dialog.
         */
        private var latitude = ""
        private var longitude = ""
        private var title = ""

        init {
            // The listener is registered once and reads the fields only at click time, so
            // rebinding the holder to another car retargets the click without registering it
            // again.
            tvAddress.setOnClickListener { openMap(latitude, longitude, title) }
        }

        private fun openMap(lat: String, lng: String, title: String) {
            MapOptionsDialog.showMapOptions(itemView.context, lat, lng, title)
        }

        fun bind(data: CarTopData) {
            latitude = data.lat ?: ""
            longitude = data.lng ?: ""
            title = data.title ?: ""
            // A null or blank address hides the whole address layout rather than showing empty
            // text.
            data.address.let {
                if (!it.isNullOrBlank()) {
                    llAddressLayout.visibility = View.VISIBLE
                    tvAddress.text = it
                } else {
                    llAddressLayout.visibility = View.GONE
                }
            }
            // Text and color change only for a non-null, non-blank state; otherwise whatever this
            // holder last showed stays in place.
            data.state?.let {
                if (it.isNotBlank()) {
                    tvState.text = LocalizedStrings.byResId(CarStateResources.titleRes(it))
                    tvState.setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            CarStateResources.colorRes(it)
                        )
                    )

                }
            }
            data.stateChange?.let {
                // stateChange is multiplied by 1000 before formatting, treating it as seconds, so
                // 1700000000 becomes 1700000000000 ms; the Long literal makes the product a Long.
                tvStateUpdate.text =
                    DateUtil.formatDateTime(
                        it * 1000L,
                        data.tz,
                        itemView.context
                    )
            }
            // Driver
            val isDriverNameValid = !data.driverData.c().isNullOrBlank()
            val isDriverValueValid = !data.driverData.d().isNullOrBlank()
            // The driver row appears only when both c() and d() of driverData are non-blank; if
            // either is missing, the whole row is hidden.
            if (isDriverNameValid && isDriverValueValid) {
                llDriver.visibility = View.VISIBLE
                tvDriver.text = data.driverData.c()
                tvDriverValue.text = data.driverData.d()
            } else {
                llDriver.visibility = View.GONE
            }

            val isFuelNameValid = !data.fuelData.c().isNullOrBlank()
            val isFuelValueValid = !data.fuelData.d().isNullOrBlank()

            // Same rule for fuel: both values must be non-blank, or llFuel is gone.
            if (isFuelNameValid && isFuelValueValid) {
                llFuel.visibility = View.VISIBLE
                tvFuel.text = data.fuelData.c()
                tvFuelValue.text = data.fuelData.d()
            } else {
                llFuel.visibility = View.GONE
            }
        }
    }

    companion object {
        const val MAINTENANCE_CAR_TOP_ID_PREFIX: String = "MAINTENANCE_CAR_TOP_"
    }
}
