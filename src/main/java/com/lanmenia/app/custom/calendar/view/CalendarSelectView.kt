/*
 * Shows a selected date or date range as text between two arrow buttons. The arrows move the whole
 * selection backward or forward by its own span in days. Tapping the text opens a DatePickerDialog
 * fragment seeded with the selection, and that dialog answers through the DateRangeListener
 * callbacks. Both paths redraw the text and arrows, then pass the new start and end to the
 * registered listener.
 */
package com.lanmenia.app.custom.calendar.view

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentTransaction

import com.lanmenia.app.app.App
import com.lanmenia.app.custom.calendar.CalendarDateUtils
import com.lanmenia.app.custom.calendar.DatePickerDialog
import com.lanmenia.app.utils.DateUtil

import gr.onlinegps.R

import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class CalendarSelectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), DatePickerDialog.DateRangeListener {

    private val tvDateText : TextView
    private val ivLeftArrow : ImageView
    private val ivRightArrow : ImageView
    private lateinit var datePickerDialog : DatePickerDialog
    /**
     * Lower bound for the left arrow: the first day of the month ten years before construction,
     * keeping the current time of day.
     */
    private var firstDateInCalendar : Calendar
    /**
     * Taken once at construction and never refreshed.
     */
    private var todayInCalendar : Calendar
    /**
     * Arrow taps change these instances in place, while a dialog result replaces them with the
     * dialog's own Calendar objects.
     */
    private var selectedStartDate : Calendar
    private var selectedEndDate : Calendar
    /**
     * Blocks a second dialog while one is open; cleared in onDialogDismissed.
     */
    private var isDialogShown = false
    private var pickerType = SelectionMode.RANGE
    /**
     * The no-op default lets notifyDateChanged run before a listener is set. The end is nullable
     * in the type, but this class always passes selectedEndDate.
     */
    private var onDateChangedListener: (Calendar, Calendar?) -> Unit = { _, _ -> }


    enum class SelectionMode {
        SINGLE,
        RANGE
    }

    init {
        val loginManager = App.instance.getLoginManager()

        // Each calendar starts at the current instant, in the default time zone and the login
        // manager's language locale.
        selectedStartDate = Calendar.getInstance(TimeZone.getDefault(), Locale(loginManager.getLanguageCode()))
        selectedEndDate = Calendar.getInstance(TimeZone.getDefault(), Locale(loginManager.getLanguageCode()))
        firstDateInCalendar = Calendar.getInstance(TimeZone.getDefault(),Locale(loginManager.getLanguageCode()))
        todayInCalendar = Calendar.getInstance(TimeZone.getDefault(), Locale(loginManager.getLanguageCode()))

        inflate(context, R.layout.layout_calendar_select, this)

        firstDateInCalendar.add(Calendar.YEAR, -10)
        firstDateInCalendar.set(Calendar.DAY_OF_MONTH, 1)

        readStyleAttributes(attrs)

        ivLeftArrow = findViewById(R.id.ivArrowLeft)
        setupLeftArrow()

        ivRightArrow = findViewById(R.id.ivArrowRight)
        setupRightArrow()

        tvDateText = findViewById(R.id.tvDateText)
        setupDateText()

    }

    private fun buildStateBundle(): Bundle {
        val bundle = Bundle()
        bundle.putLong("start_time", selectedStartDate.time.time)
        bundle.putLong("end_time", selectedEndDate.time.time)
        bundle.putInt("picker_type", pickerType.ordinal)
        return bundle
    }


    private fun readStyleAttributes(attrs: AttributeSet) {
        val styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.CalendarSelectView)

        // Attribute index 0 selects the SelectionMode by ordinal. When it is absent, 0 picks
        // SINGLE over the RANGE initial value, and any value above 1 throws.
        pickerType = SelectionMode.values()[styledAttributes.getInt(0, 0)]

        styledAttributes.recycle()
    }

    private fun setupRightArrow() {
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        ).apply {
            addRule(ALIGN_PARENT_END)
        }
        ivRightArrow.layoutParams = layoutParams

        // This is the right arrow's only starting visibility; the left arrow gets none here.
        ivRightArrow.visibility = View.INVISIBLE

        ivRightArrow.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                var diff = 0
                try{
                    // An exception leaves diff at 0, and 0 is raised to 1, so a one-day selection
                    // still moves by one day. Otherwise both ends move by the reported span, e.g.
                    // 7 days for a span of 7.
                    diff = DateUtil.getDifference(selectedStartDate.time.time, selectedEndDate.time.time, DateUtil.TYPE.DAYS)
                }catch (ex: Exception){}
                if(diff == 0){
                    diff = 1
                }

                shiftSelection(diff)
            }
        })
    }

    /**
     * Negative dayShift moves back. If both fields are one instance, adding to each would move it
     * twice. Arrows, listener and text all read the updated fields.
     */
    private fun shiftSelection(dayShift: Int) {
        // The end date is shifted on its own only when it is a separate instance
        if (selectedStartDate !== selectedEndDate) selectedEndDate.add(Calendar.DATE, dayShift)
        selectedStartDate.add(Calendar.DATE, dayShift)

        updateArrowVisibility(selectedStartDate, selectedEndDate)
        notifyDateChanged()
        updateDateText(selectedStartDate, selectedEndDate)
    }

    private fun setupLeftArrow() {
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        ).apply {
            addRule(ALIGN_PARENT_START)
        }
        ivLeftArrow.layoutParams = layoutParams

        ivLeftArrow.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                var diff = 0
                try{
                    diff = DateUtil.getDifference(selectedStartDate.time.time, selectedEndDate.time.time, DateUtil.TYPE.DAYS)
                }catch (ex: Exception){}
                if(diff == 0){
                    diff = 1
                }

                shiftSelection(-diff)
            }
        })
    }

    private fun setupDateText() {
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        ).apply {
            addRule(END_OF, ivLeftArrow.id)
            addRule(START_OF, ivRightArrow.id)
        }
        tvDateText.layoutParams = layoutParams

        // At first only the start date shows, even in RANGE mode.
        tvDateText.text = DateUtil.formatCalendarDate(selectedStartDate)

        tvDateText.setOnClickListener(object : OnClickListener{
            override fun onClick(v: View?) {
                if(isDialogShown){
                    return
                }

                // Set before building the dialog, so a quick second tap returns at the check
                // above.
                isDialogShown = true
                // Start and end go in as epoch milliseconds, plus the SelectionMode ordinal, so
                // reordering the enum changes what is sent.
                val dateRangeBundle : Bundle = buildStateBundle()
                datePickerDialog = DatePickerDialog().also { dialog ->
                    dialog.arguments = dateRangeBundle
                    dialog.setDateRangeListener(this@CalendarSelectView)
                }
                // Throws ClassCastException unless the view's context is an AppCompatActivity.
                val fm = (context as AppCompatActivity).supportFragmentManager
                val ft: FragmentTransaction = fm.beginTransaction()
                ft.addToBackStack(null)
                datePickerDialog.show(ft, datePickerDialog.getTag())
                // Runs the transaction now so the fragment creates its Dialog; otherwise dialog
                // could still be null at the !! below.
                fm.executePendingTransactions()

                datePickerDialog.dialog!!.setOnDismissListener(object : DialogInterface.OnDismissListener {
                    override fun onDismiss(dialog: DialogInterface) {
                        onDialogDismissed()
                    }
                })
            }
        })
    }

    private fun updateArrowVisibility(selectedStartDate: Calendar, selectedEndDate: Calendar) {
        updateLeftArrowVisibility(selectedStartDate, selectedEndDate)
        updateRightArrowVisibility(selectedStartDate, selectedEndDate)
    }

    /**
     * Both checks take the passed dates, not the fields, so onDateRangeSelected can call this
     * before storing them.
     */
    private fun updateLeftArrowVisibility(selectedStartDate: Calendar, selectedEndDate: Calendar) {
        if (!CalendarDateUtils.isOnOrAfter(firstDateInCalendar, selectedStartDate) &&
            CalendarDateUtils.isBeforeRange(firstDateInCalendar, selectedStartDate, selectedEndDate)
        ) {
            ivLeftArrow.visibility = View.VISIBLE
        } else {
            ivLeftArrow.visibility = View.INVISIBLE
        }
    }

    private fun updateRightArrowVisibility(
        selectedStartDate: Calendar,
        selectedEndDate: Calendar
    ) {
        if (CalendarDateUtils.isAfterRange(todayInCalendar, selectedStartDate, selectedEndDate)) {
            ivRightArrow.visibility = View.VISIBLE
        } else {
            ivRightArrow.visibility = View.INVISIBLE
        }
    }

    /**
     * The end is appended after " - " only when it is non-null and on a different day from the
     * start.
     */
    private fun updateDateText(startDate: Calendar, endDate: Calendar?) {
        val sb = StringBuilder()
        sb.append(DateUtil.formatCalendarDate(startDate))
        if (endDate != null) {
            if (!DateUtil.isSameDay(endDate, startDate)) {
                sb.append(" - ").append(DateUtil.formatCalendarDate(endDate))
            }
        }
        tvDateText.text = sb
    }

    /**
     * Reached from the dismiss listener and from onDateRangeSelected, both only after
     * datePickerDialog is assigned.
     */
    override fun onDialogDismissed(){
        isDialogShown = false
        datePickerDialog.dismiss()
    }

    /**
     * Closes the dialog, redraws from the arguments, then stores those same objects, so later
     * arrow taps change them. The listener is notified last so it sees the stored values.
     */
    override fun onDateRangeSelected(startDate: Calendar, endDate: Calendar) {
        onDialogDismissed()

        updateDateText(startDate, endDate)
        updateArrowVisibility(startDate, endDate)

        selectedStartDate = startDate
        selectedEndDate = endDate

        notifyDateChanged()

    }

    fun notifyDateChanged(){
        onDateChangedListener(selectedStartDate, selectedEndDate)
    }

    /**
     * Only one listener is held; a new one replaces the old.
     */
    fun setOnDateChangedListener(f: (Calendar, Calendar?) -> Unit){
        onDateChangedListener = f
    }

}
