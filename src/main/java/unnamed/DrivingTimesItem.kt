/*
 * Renders one RecyclerView row of tachograph-style driving times for up to two drivers, with tab
 * headers to switch which driver's table is shown. update passes the summary, error flag and time
 * zone to the holder's bind. bind caches them so a tab click can re-run bind without the item.
 * bind sets up both headers and picks the selected driver, with the route standing in when tab 1
 * has no driver. It then fills the table through bindDriver and finally chooses between the table
 * and the error layout.
 */
package unnamed

import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lanmenia.app.app.App
import com.lanmenia.app.localisation.TextViewTranslatable
import com.lanmenia.app.utils.DateUtil
import com.lanmenia.backend_api.generated.tacho.struct.SummaryDriver
import com.lanmenia.backend_api.generated.tacho.struct.SummaryDrivers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Holds the data for one row. The same summary, error flag and zone reach the holder on every
 * update.
 */
class DrivingTimesItem(val summaryDrivers: SummaryDrivers, val errorFlag: Boolean?, val timeZone: TimeZone) :
    BaseTitleItem(R.layout.driving_times_item, idPrefix) {

    override fun getViewHolder(inflater: LayoutInflater, parent: ViewGroup, onItemClickListener: ItemClickListener): RecyclerView.ViewHolder {
        return DrivingTimesViewHolder(DrivingTimesItemBinding.inflate(
            LayoutInflater.from(App.instance.applicationContext), parent, false))
    }

    override fun stringRepresentation(): String {
        return "DrivingTimesItem"
    }

    override fun update(holder: RecyclerView.ViewHolder) {
        (holder as? DrivingTimesViewHolder)?.bind(summaryDrivers, timeZone, errorFlag)
    }

    companion object {
        /**
         * Kept in the companion so the superclass constructor call can use it.
         */
        const val idPrefix = "DRIVING_TIMES_"
    }

    class DrivingTimesViewHolder(val binding: DrivingTimesItemBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Tab ids compared against selectedTab; the clicks, the indicators and the driver choice
         * all use them.
         */
        private val driver1Tab = 1
        private val driver2Tab = 2

        private val driver1Layout: LinearLayout = binding.rlDriver1
        private val driver2Layout: LinearLayout = binding.rlDriver2
        private val driver1Name: TextView = binding.tvDriver1
        private val driver2Name: TextView = binding.tvDriver2
        private val driver1CardStatus: TextView = binding.tvDriver1CardStatus
        private val driver2CardStatus: TextView = binding.tvDriver2CardStatus
        private val currentStateDuration: TextView = binding.tvCurrentStateDuration
        private val currentState: TextView = binding.tvCurrentState
        private val totalDrivenToday: TextView = binding.tvTotalDrivenTodayValue
        private val totalDrivenTodayLeft: TextView = binding.tvTotalDrivenTodayLeft
        private val drivingPeriods10h: TextView = binding.tvDrivingPeriods10h
        private val restingPeriods9h: TextView = binding.tvRestingPeriods9h
        private val dailyRestStartBefore: TextView = binding.tvDailyRestStartBefore
        private val dailyRestUntilNext: TextView = binding.tvDailyRestUntilNext
        private val weeklyDrivenThis: TextView = binding.tvWeeklyDrivenThis
        private val weeklyDrivenRemaining: TextView = binding.tvWeeklyDrivenThisRemaining
        private val weeklyNextLeft: TextView = binding.tvWeeklyNextLeft
        private val weeklyRest: TextView = binding.tvWeeklyRest
        private val currentNow: TextViewTranslatable = binding.tvCurrentNow

        private val driver1Indicator: View = binding.vDriver1
        private val driver2Indicator: View = binding.vDriver2

        private val tableLayout: LinearLayout = binding.llTable
        private val errorLayout: LinearLayout = binding.llError

        /**
         * Reset in bind only when there is no co-driver, so a recycled holder otherwise keeps
         * whichever tab was last chosen.
         */
        private var selectedTab: Int = driver1Tab

        // Reference time from which the daily rest start is estimated
        private var lastBindTimeMillis = 0L

        /**
         * The listeners are set once per holder. They only switch tabs, and the redraw comes from
         * the cached bind arguments.
         */
        init {
            driver1Layout.setOnClickListener { selectTab(driver1Tab) }
            driver2Layout.setOnClickListener { selectTab(driver2Tab) }
        }

        /**
         * These hold the last bind arguments so selectTab can repeat that bind.
         */
        private var zone: TimeZone? = null
        private var drivers: SummaryDrivers? = null
        private var errorFlag: Boolean? = null

        /**
         * Formats in the item's time zone, or the device default zone when none is bound. Locale.US
         * keeps the digits and AM/PM markers fixed.
         */
        private fun formatTime(millis: Long, withDate: Boolean): String {
            // The pattern follows the device's 12/24-hour setting. The same time shows as "14:05"
            // or "02:05 PM", and withDate adds a day/month prefix in front.
            val is24 = DateFormat.is24HourFormat(binding.root.context)
            val timePattern = if (is24) "HH:mm" else "hh:mm a"
            val pattern = if (withDate) "dd/MM $timePattern" else timePattern
            return SimpleDateFormat(pattern, Locale.US).apply { zone?.let { timeZone = it } }.format(millis)
        }

        private fun bindDriver(driver: SummaryDriver) {
            currentNow.text = LocalizedStrings.translate("now")
            // The duration shown depends on the state. DRIVING and WORKING use drivingNow, while
            // REST and AVAILABLE use todayResting. A missing value or an unknown state shows
            // no_data.
            currentStateDuration.text = when (driver.state) {
                "WORKING", "DRIVING" -> driver.drivingNow?.let { DateUtil.formatDuration(it, binding.root.context) } ?: LocalizedStrings.translate("no_data")
                "REST", "AVAILABLE"  -> driver.todayResting?.let { DateUtil.formatDuration(it, binding.root.context) } ?: LocalizedStrings.translate("no_data")
                else                 -> LocalizedStrings.translate("no_data")
            }
            // An unknown or null state falls back to the car icon.
            val stateIcon = iconForState(driver.state)
            currentStateDuration.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(binding.root.context, stateIcon), null, null, null)
            // Bind Current State
            when (driver.state) {
                "DRIVING" -> {
                    // For DRIVING with untilRest set, the time left until rest is shown instead of
                    // a label. A value of zero or less, such as 0, turns it red.
                    driver.untilRest?.let { seconds ->
                        currentState.text = DateUtil.formatDuration(seconds, binding.root.context)
                        val stateColor = if (seconds <= 0) R.color.red else R.color.text_black
                        currentState.setTextColor(ContextCompat.getColor(binding.root.context, stateColor))
                    } ?: run {
                        // Any other case shows the translated state key from stateLabel, in black.
                        // The colour is reset each time because a recycled view may still be red.
                        currentState.text = LocalizedStrings.translate(stateLabel(driver.state))
                        currentState.setTextColor(ContextCompat.getColor(binding.root.context, R.color.text_black))
                    }
                }
                else -> {
                    currentState.text = LocalizedStrings.translate(stateLabel(driver.state))
                    currentState.setTextColor(ContextCompat.getColor(binding.root.context, R.color.text_black))
                }
            }

            // Bind Today's Hours
            totalDrivenToday.text = driver.todayCurrent?.let { DateUtil.formatDuration(it, binding.root.context) } ?: LocalizedStrings.translate("no_data")
            totalDrivenTodayLeft.text = driver.todayRemaining?.let { DateUtil.formatDuration(it, binding.root.context) } ?: LocalizedStrings.translate("no_data")

            // Bind Periods
            drivingPeriods10h.text = "${driver.week10hDrivingExtensions}/${driver.week10hDrivingExtensionsMax}"
            restingPeriods9h.text = "${driver.week9hRestShortening}/${driver.week9hRestShorteningMax}"

            // Bind Daily Rest
            dailyRestStartBefore.text = driver.nextDailyRestRemaining?.let { formatTime(lastBindTimeMillis + it * 1000, false) } ?: LocalizedStrings.translate("no_data")

            dailyRestUntilNext.text = driver.nextDailyRestRemaining?.let { DateUtil.formatDuration(it, binding.root.context) } ?: LocalizedStrings.translate("no_data")

            // Bind Weekly Hours
            weeklyDrivenThis.text = driver.weekCurrent?.let { DateUtil.formatDuration(it, binding.root.context) } ?: LocalizedStrings.translate("no_data")
            weeklyDrivenRemaining.text = driver.weekRemaining?.let { DateUtil.formatDuration(it, binding.root.context) } ?: LocalizedStrings.translate("no_data")
            weeklyNextLeft.text = driver.nextWeek?.let { DateUtil.formatDuration(it, binding.root.context) } ?: LocalizedStrings.translate("no_data")
            // A null or empty value shows no_data. Otherwise the value is formatted in the item's
            // zone, or the device default zone when none is set.
            weeklyRest.text = driver.nextWeeklyRest?.let { if(it.isNotEmpty()) DateUtil.formatDate(it, zone ?: TimeZone.getDefault()) else LocalizedStrings.translate("no_data") } ?: LocalizedStrings.translate("no_data")
        }

        private fun iconForState(state: String?): Int = when (state) {
            "WORKING"   -> R.drawable.ic_work
            "DRIVING"   -> R.drawable.ic_car
            "AVAILABLE" -> R.drawable.ic_available
            "REST"      -> R.drawable.ic_rest
            else        -> R.drawable.ic_car
        }

        /**
         * Returns translation keys that callers pass to LocalizedStrings.translate. Anything
         * unrecognised maps to no_data.
         */
        private fun stateLabel(state: String?): String = when (state) {
            "DRIVING"   -> "driving"
            "WORKING"   -> "working"
            "AVAILABLE" -> "available"
            "REST"      -> "resting"
            else        -> "no_data"
        }

        /**
         * Tapping the tab that is already selected does nothing. A new tab re-binds using the
         * cached arguments.
         */
        private fun selectTab(tabIndex: Int) {
            if (selectedTab != tabIndex) {
                selectedTab = tabIndex
                bind(drivers, zone, errorFlag)
            }
        }

        fun bind(drivers: SummaryDrivers?, timeZone: TimeZone?, errorFlag: Boolean?) {
            // The current time is taken before the table is filled, so the daily rest start
            // estimate is based on it.
            lastBindTimeMillis = Calendar.getInstance().timeInMillis
            zone = timeZone
            this.drivers = drivers
            this.errorFlag = errorFlag

            // When drivers is null, the headers and table keep their previous contents. Only the
            // error visibility below is updated.
            drivers?.let {
                // The tab 1 header shows the driver when it has an id. Otherwise it shows the
                // route, labelled "route" with the card status hidden, or it is dimmed and
                // disabled.
                val driver1Present = drivers.driver?.driverId != null
                val driver1RoutePresent = drivers.route?.driverId != null


                // Driver 1
                if (driver1Present) {
                    // Enabled
                    driver1Layout.alpha = 1f
                    driver1Layout.isEnabled = true
                    driver1Name.text = drivers.driver?.driverName
                    driver1CardStatus.visibility = View.VISIBLE
                } else if (driver1RoutePresent) {
                    driver1Layout.alpha = 1f
                    driver1Layout.isEnabled = true
                    driver1Name.text = LocalizedStrings.translateRes(R.string.route)
                    driver1CardStatus.visibility = View.GONE
                } else {
                    // Disabled
                    driver1Layout.alpha = 0.3f
                    driver1Layout.isEnabled = false
                    driver1Name.text = LocalizedStrings.translateRes(R.string.empty)
                }

                // Card status text is written only when the driver has an id. In the other cases
                // the previous text is left in place.
                if (drivers.driver?.driverId != null) driver1CardStatus.text = if (drivers.driver?.isCardInserted!!) LocalizedStrings.translateRes(R.string.card_inserted) else LocalizedStrings.translateRes(R.string.card_missing)

                // Driver 2
                if (drivers.codriver?.driverId != null) {
                    // Enabled
                    driver2Layout.alpha = 1f
                    driver2Layout.isEnabled = true
                    driver2Name.text = drivers.codriver?.driverName
                    // A present co-driver is always shown as card inserted.
                    driver2CardStatus.text = LocalizedStrings.translateRes(R.string.card_inserted)
                } else {
                    // Disabled
                    driver2Layout.alpha = 0.3f
                    driver2Layout.isEnabled = false
                    driver2Name.text = LocalizedStrings.translateRes(R.string.empty)
                    driver2CardStatus.text = LocalizedStrings.translateRes(R.string.card_missing)
                    // Without a co-driver the selection returns to tab 1, so the table never reads
                    // the missing co-driver.
                    selectedTab = driver1Tab
                }

                driver1Indicator.visibility = if (selectedTab == driver1Tab) View.VISIBLE else View.GONE
                driver2Indicator.visibility = if (selectedTab == driver2Tab) View.VISIBLE else View.GONE

                // Tab 1 prefers the driver and falls back to the route. For example, with driver
                // null and route set, the route's figures fill the table.
                val selectedDriver = if (selectedTab == driver1Tab) drivers.driver ?: drivers.route else drivers.codriver

                // If the chosen entry is null, the table keeps the values from the previous bind.
                selectedDriver?.let { bindDriver(it) }
            }

            // Only an explicit true hides the table. Both null and false show it.
            if (errorFlag == true) {
                tableLayout.visibility = View.GONE
                errorLayout.visibility = View.VISIBLE
            } else {
                tableLayout.visibility = View.VISIBLE
                errorLayout.visibility = View.GONE
            }
        }
    }
}
