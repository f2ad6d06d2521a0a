/*
 * Shows one alert as a list row. The item inflates its layout and creates an AlertViewHolder wired
 * to the shared LocationInterface. update then pushes the alert and time zone into that holder
 * through bind. The holder keeps the last alert it was given, so a tap on the row hands that alert
 * and the tapped layout to showLocation.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanmenia.app.R
import com.lanmenia.app.ui.car.car_detail.fragments.routes.domain.models.List
import com.lanmenia.app.utils.DateUtil
import com.lanmenia.app.utils.bindView
import java.util.TimeZone

/**
 * The key given to AdapterItem is the prefix plus the alert's datetime, so a datetime of 100
 * yields "ALERT_100".
 */
class AlertItem(
    val alert: List, val tz: TimeZone, val locationInterface: LocationInterface
) : AdapterItem(R.layout.item_alert, ALERT_PREFIX + alert.datetime) {
    override fun getViewHolder(inflater: LayoutInflater, parent: ViewGroup, onItemClickListener: ItemClickListener): RecyclerView.ViewHolder {
        val view = inflater.inflate(layoutId, parent, false)
        return AlertViewHolder(view, locationInterface)
    }

    class AlertViewHolder(itemView: View, locationInterface: LocationInterface) : RecyclerView.ViewHolder(itemView) {

        /**
         * Stays null until bind runs. The click listener reads it at tap time.
         */
        var alert: List? = null

        val alertTitle by bindView<TextView>(R.id.tv_alert_title)
        val alertTime by bindView<TextView>(R.id.tv_alert_time)
        val alertIcon by bindView<ImageView>(R.id.iv_alert_icon)
        val rlAlertMain by bindView<RelativeLayout>(R.id.rl_alert_main)

        val locationInterface: LocationInterface

        init {
            this.locationInterface = locationInterface
            // The listener is set once per holder, but it reads alert only when tapped. A recycled
            // holder therefore reports whichever alert was bound last, and a tap before any bind
            // does nothing.
            rlAlertMain.setOnClickListener {
                alert?.let { alertPriv ->
                    locationInterface.showLocation(alertPriv, rlAlertMain)
                }
            }
        }

        fun bind(alert: List, tz: TimeZone) {
            this.alert = alert
            alertTitle.text = alert.text
            // The time is formatted in the time zone carried by the item, not the device's.
            alertTime.text = DateUtil.formatDateTime(alert.datetime, this.itemView.context, tz)
            alertIcon.setImageResource(
                FieldItemFactory.getIconResId(
                    alert.groupname ?: ""
                )
            )
            ViewUtils.setDescription(rlAlertMain, alert.datetime.toString())
        }
    }

    companion object {
        private const val ALERT_PREFIX = "ALERT_"
    }

    /**
     * Any holder that is not an AlertViewHolder is left untouched.
     */
    override fun update(holder: RecyclerView.ViewHolder) {
        if (holder is AlertViewHolder) {
            holder.bind(alert, tz)
        }
    }

    override fun stringRepresentation(): String {
        return "AlertItem"
    }
}
