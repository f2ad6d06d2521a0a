/*
 * Converts between epoch timestamps, server date strings and display text. Parsing helpers turn
 * server strings (space-separated, ISO 'T' or offset-bearing forms) into epoch millis or seconds.
 * Formatting helpers render those values in a chosen time zone, following the device's 12/24-hour
 * setting and using string resources for units and "today"/"yesterday". Most methods build a fresh
 * SimpleDateFormat per call; only serverDateFormat is shared, and its two users are synchronized
 * on the object. Some helpers take seconds and others take milliseconds, so callers must check
 * which unit each one expects.
 */
package com.lanmenia.app.utils

import android.content.Context
import android.os.Build
import android.text.format.DateFormat
import android.text.format.DateUtils
import com.lanmenia.app.app.App
import gr.onlinegps.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtil {

    /**
     * Selects the unit that getDifference divides the millisecond gap by.
     */
    enum class TYPE {
        DAYS,
        HOURS,
        MINUTES,
        SECONDS
    }

    fun formatTimeAgo(context: Context, createdStamp: Int, finishedStamp: Int, timeZone: TimeZone): String {
        var duration: Int

        duration = (finishedStamp - createdStamp)

        // not finished yet: measure up to now
        if (duration <= 0 && finishedStamp <= 0) {
            duration = (System.currentTimeMillis() / 1000).toInt() - createdStamp
        }


        return DateUtil.formatDuration(context, duration)
    }

    /**
     * Drops leftover seconds and builds "days hours minutes" from resource strings. For example,
     * 3725 s gives 62 minutes, which is over 59, so it becomes 1 hour and 2 minutes. Anything
     * under 60 s gives the less-than-a-minute string.
     */
    fun formatDuration(context: Context, seconds: Int): String {

        var duration = seconds
        var minutes = 0
        var hours = 0
        var days = 0

        if (duration / 60 > 59) {
            hours = duration / 60 / 60
            minutes = duration / 60 % 60
        } else {
            minutes = duration / 60
        }
        // Days are split off only above 24 hours, so exactly 24 hours stays as 24 hours, and 49
        // hours becomes 2 days 1 hour.
        if (hours > 24) {
            days = hours / 24
            hours %= 24
        }

        val msg = StringBuilder()
        if (days > 0) {
            msg.append(context.getString(R.string.unit_x_days, days))
        }
        if (hours > 0) {
            // A separating space is added only after an earlier unit was appended, so there are no
            // leading spaces.
            if (!msg.isBlank())
                msg.append(" ")
            msg.append(context.getString(R.string.unit_x_hours, hours))
        }
        if (minutes > 0) {
            if (!msg.isBlank())
                msg.append(" ")
            msg.append(context.getString(R.string.unit_x_minutes, minutes))
        }

        if (msg.length == 0) {
            return msg.append(context.getString(R.string.unit_less_than_minute)).toString()
        } else {
            return msg.toString()
        }
    }

    /**
     * This method must be synchronized because SimpleDateFormat instances are not thread-safe
     *
     * @param date date
     * @return formatted date
     */
    @Synchronized
    fun formatServerTime(date: Long): String {
        // The shared formatter is forced to GMT on each call, so the offset written is always for
        // GMT.
        serverDateFormat.timeZone = TimeZone.getTimeZone("GMT")

        return serverDateFormat.format(date)
    }

    fun formatDateTime(date: Date, timeZone: TimeZone? = null): String {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        if (timeZone != null)
            dateFormat.timeZone = timeZone
        return dateFormat.format(date)
    }

    /**
     * timeStamp is in seconds. A null zone means GMT, so 0 renders as "01.01.1970 00:00" on a
     * 24-hour device. Locale.US keeps the AM/PM marker in English.
     */
    fun formatDateTimeLocal(timeStamp: Long, context: Context, timeZone: TimeZone?): String {

        var pattern = "dd.MM.yyyy HH:mm"
        if (!DateFormat.is24HourFormat(context))
            pattern = "dd.MM.yyyy hh:mm a"

        val dateFormat = SimpleDateFormat(pattern, Locale.US)

        if (timeZone != null)
            dateFormat.timeZone = timeZone
        else
            dateFormat.timeZone = TimeZone.getTimeZone("GMT")

        val date = Date(timeStamp * 1000)
        return dateFormat.format(date)
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss" as GMT and re-renders it in timeZone via formatDateTimeLocal. A
     * string that does not match makes parse throw.
     */
    fun formatGmtDateTime(gmt: String, ctx: Context, timeZone: TimeZone?): String {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        dateFormat.timeZone = TimeZone.getTimeZone("GMT")
        val date = dateFormat.parse(gmt)
        return DateUtil.formatDateTimeLocal(date.getTime() / 1000, ctx,timeZone)
    }

    fun formatIsoDateTime(gmt: String, ctx: Context, timeZone: TimeZone?): String {

        var date: String
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        dateFormat.timeZone = TimeZone.getTimeZone("GMT")
        // Tries the 'T'-separated form first and falls back to the space-separated form on any
        // exception. If both fail, the second exception reaches the caller.
        try {
            date = DateUtil.formatDateTimeLocal(dateFormat.parse(gmt).time / 1000, ctx, timeZone)
        } catch (e: Exception) {
            date = DateUtil.formatGmtDateTime(gmt, ctx, timeZone)
        }

        return date
    }

    fun formatShortDate(date: Date, timeZone: TimeZone): String {
        val dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
        dateFormat.timeZone = timeZone
        return dateFormat.format(date)
    }


    /**
     * @param timeZone (timezone where user is located)
     * @return (if today returns time example : 22:30,
     * if not today but this year returns time + date example : 22:30, Jan 25,
     * if not this year returns time + date example : 22:30, Jan 25, 2017)
     */
    fun formatGmtTime(gmt: String, ctx: Context, timeZone: TimeZone): String {
        // The input is read as GMT. Whether it is today or this year is judged in the device's
        // default zone, while the output is rendered in timeZone.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        dateFormat.timeZone = TimeZone.getTimeZone("GMT")

        var format = "hh:mm a"
        if (DateFormat.is24HourFormat(ctx))
            format = "HH:mm"

        val calendar = Calendar.getInstance()

        val parsedDate = dateFormat.parse(gmt)
        calendar.timeInMillis = parsedDate.time

        var date = ""
        // Adds a date suffix only when the time is not today. For example, a time earlier this
        // year on a 24-hour device uses "HH:mm, MMM dd", giving "22:30, Jan 25".
        if (!isToday(calendar)) {
            if (isThisYear(calendar)) {
                date = ", MMM dd"
            } else {
                date = ", MMM dd, yyyy"
            }
        }
        format += date

        val timeFormat = SimpleDateFormat(format, Locale.US)
        timeFormat.timeZone = timeZone

        return timeFormat.format(calendar.time)
    }

    /**
     * if today example : Today, 18:20
     * not today example: 12/01/18 18:20
     *
     * @param date           example yyyy-MM-dd HH:mm:ss
     */
    fun formatSmartDateTime(date: String, ctx: Context, userTimeZone: TimeZone): String {
        val dateFormat =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.getDefault())
        dateFormat.timeZone = userTimeZone

        // Appending "+0000" lets the Z pattern read the string as UTC, whatever zone the formatter
        // holds; userTimeZone only affects the output.
        val date1 = dateFormat.parse(date + "+0000")

        // The same-day check compares against now, using the default zone of areSameDay.
        return if (areSameDay(date1, Date())) {
            // The same formatter instance is reused with a time-only pattern, keeping
            // userTimeZone.
            dateFormat.applyLocalizedPattern("HH:mm")
            ctx.getString(R.string.detail_summary_today) + ", " + dateFormat.format(date1!!)
        } else {
            dateFormat.applyPattern("dd/MM/yy HH:mm")
            dateFormat.format(date1!!)//12/01/18 18:20
        }
    }

    /**
     * @return formated date 28/09/2018
     */
    fun formatDate(mills: Long, userTimeZone: TimeZone): String {
        val dateFormat = SimpleDateFormat(
            "dd/MM/yyyy",
            Locale.getDefault()
        )
        dateFormat.timeZone = userTimeZone
        // SimpleDateFormat accepts a Number here and treats it as epoch millis.
        return dateFormat.format(mills)
    }

    /**
     * @return  28/09/2018 07:56 or today Today, 07:56
     */
    fun formatDayAndTime(mills: Long, timeZone: TimeZone, ctx: Context): String {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = mills
        // formatTime expects seconds, hence mills / 1000 in both branches.
        return if (DateUtil.isToday(calendar)) {
            ctx.getString(R.string.detail_summary_today) + ", " + DateUtil.formatTime(mills / 1000, ctx, timeZone)
        } else {
            formatDate(mills, timeZone) + " " + DateUtil.formatTime(mills / 1000, ctx, timeZone)
        }
    }

    /**
     * @param timeStamp seconds
     * @return time example 15:30
     */
    fun formatTime(timeStamp: Long, context: Context, timeZone: TimeZone?): String {
        var pattern = "HH:mm"
        if (!DateFormat.is24HourFormat(context))
            pattern = "hh:mm a"

        val dateFormat = SimpleDateFormat(pattern, Locale.US)

        if (timeZone != null)
            dateFormat.timeZone = timeZone
        else
            dateFormat.timeZone = TimeZone.getTimeZone("GMT")

        val date = Date(timeStamp * 1000)

        return dateFormat.format(date)
    }

    /**
     * @return "today", "yesterday" or the formatted date, null for 0
     */
    fun formatRelativeDay(context: Context, timeStamp: Long): String? {
        if (timeStamp == 0L) return null
        val c = Calendar.getInstance()
        c.timeInMillis = System.currentTimeMillis()
        c.set(Calendar.HOUR_OF_DAY, 0)
        c.set(Calendar.MINUTE, 0)
        c.set(Calendar.SECOND, 0)
        c.set(Calendar.MILLISECOND, 0)
        val todayMills = c.timeInMillis
        val currYear = c.get(Calendar.YEAR)

        c.timeInMillis = timeStamp
        c.set(Calendar.HOUR_OF_DAY, 0)
        c.set(Calendar.MINUTE, 0)
        c.set(Calendar.SECOND, 0)
        c.set(Calendar.MILLISECOND, 0)
        val compareMills = c.timeInMillis
        val compareYear = c.get(Calendar.YEAR)

        if (compareMills == todayMills) {
            return context.getString(R.string.today)
        } else if (isYesterday(c)) {
            return context.getString(R.string.yesterday)
        } else if (currYear == compareYear) {
            val flags = DateUtils.FORMAT_ABBREV_MONTH or DateUtils.FORMAT_NO_YEAR
            return DateUtils.formatDateTime(context, compareMills, flags)
        } else {
            val flags = DateUtils.FORMAT_ABBREV_MONTH or DateUtils.FORMAT_SHOW_YEAR
            return DateUtils.formatDateTime(context, compareMills, flags)
        }
    }

    //29. Feb
    fun formatShortDayMonth(c: Calendar, userTimeZone: TimeZone): String {
        val dateFormat = SimpleDateFormat("dd. MMM", Locale.getDefault())
        dateFormat.timeZone = userTimeZone
        return dateFormat.format(c.time)
    }

    /**
     * Integer division truncates toward zero. For example, a gap of 5,400,000 ms gives HOURS 1 and
     * MINUTES 90. A finishDate earlier than startDate gives a negative count.
     */
    fun getDifference(startDate: Long, finishDate: Long, type: TYPE): Int {
        try {
            val difference = finishDate - startDate
            val secondsInMilli: Long = 1000
            val minutesInMilli = secondsInMilli * 60
            val hoursInMilli = minutesInMilli * 60
            val daysInMilli = hoursInMilli * 24

            when (type) {
                TYPE.DAYS -> return (difference / daysInMilli).toInt()
                TYPE.HOURS -> return (difference / hoursInMilli).toInt()
                TYPE.MINUTES -> return (difference / minutesInMilli).toInt()

                else -> return (difference / secondsInMilli).toInt()
            }
        } catch (e: Exception) {
            return 0
        }

    }

    fun formatCalendarDate(calendar: Calendar): String {
        // Uses the device's short date format through the application context, in the default
        // zone.
        val df = DateFormat.getDateFormat(App.instance.applicationContext)
        return df.format(calendar.time)
    }

    /**
     * @param date - example yyyy-MM-dd HH:mm:ss
     * @return millis, or the current time if parsing fails
     */
    fun parseTimeMillis(date: String): Long {
        try {
            val calendar = Calendar.getInstance()
            // No locale or zone is set, so the text is read in the device's default zone.
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

            val stampDate = format.parse(date)

            // Both a null result and a ParseException fall back to the current time, so callers
            // cannot tell a failed parse from "now".
            return if (stampDate != null) {
                calendar.time = stampDate
                calendar.timeInMillis
            } else {
                System.currentTimeMillis()
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return System.currentTimeMillis()
    }

    /**
     * Compares era, year and day-of-year as each calendar sees them in its own zone. A null
     * argument throws IllegalArgumentException.
     */
    fun isSameDay(cal1: Calendar?, cal2: Calendar?): Boolean {
        if (cal1 == null || cal2 == null) {
            throw IllegalArgumentException("The dates must not be null")
        }

        return cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(
            Calendar.DAY_OF_YEAR
        ) == cal2.get(Calendar.DAY_OF_YEAR)
    }

    fun areSameDay(d1: Date?, d2: Date?): Boolean {
        if (d1 == null || d2 == null) {
            throw IllegalArgumentException("The dates must not be null")
        }

        // Both dates are placed in default-zone calendars before the day comparison.
        val cal1 = Calendar.getInstance()
        cal1.time = d1
        val cal2 = Calendar.getInstance()
        cal2.time = d2

        return DateUtil.isSameDay(cal1, cal2)
    }

    fun isSameYear(cal: Calendar, cal2: Calendar): Boolean {
        return cal.get(Calendar.ERA) == cal2.get(Calendar.ERA) && cal2.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
    }

    /**
     * Compares only the YEAR field against now in the default zone.
     */
    fun isThisYear(cal: Calendar): Boolean {
        return Calendar.getInstance().get(Calendar.YEAR) == cal.get(Calendar.YEAR)
    }

    fun isToday(cal: Calendar): Boolean {
        return DateUtil.isSameDay(cal, Calendar.getInstance())
    }

    fun isYesterday(cal: Calendar): Boolean {
        val yesterday = Calendar.getInstance()
        // Steps back one calendar day from now, so the time of day of cal does not matter.
        yesterday.add(Calendar.DATE, -1)

        return isSameDay(cal, yesterday)
    }

    /**
     * Reads the string in the given zone. Null input and a ParseException both return 0.
     */
    fun parseToMillis(timeStamp: String?, timeZone: TimeZone): Long {
        timeStamp ?: return 0L
        val cal = Calendar.getInstance()
        val formate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        formate.timeZone = timeZone
        try {
            cal.time = formate.parse(timeStamp)
        } catch (e: ParseException) {
            e.printStackTrace()
            return 0L
        }

        return cal.timeInMillis
    }

    // pattern letter X is only supported from API 24
    private val serverDateFormat: SimpleDateFormat =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.UK)
        else
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.UK)

    /**
     * Synchronized because it shares serverDateFormat with formatServerTime. The offset inside the
     * string decides the instant. Returns epoch millis, or null for null or unparsable input.
     */
    @Synchronized
    fun parseServerDate(timeStamp: String?): Long? {
        return try {
            if (timeStamp != null)
                serverDateFormat.parse(timeStamp).time
            else null
        } catch (e: ParseException) {
            null
        }
    }

    /**
     * Parses a 'T'-separated string without an offset in the device's default zone and returns
     * epoch seconds. Unparsable input throws.
     */
    fun parseRfcSeconds(timeStamp: String): Long {
        val formate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        return formate.parse(timeStamp).time/1000
    }

    /**
     * Whole minutes are split into hours and leftover minutes. For example, 5400 s gives 1 hour 30
     * minutes; 7200 s gives only the hours string. Under 60 s gives the hours string with 0,
     * because the leftover-minute check comes first.
     */
    fun formatHoursMinutes(seconds: Int, context: Context): String {
        val minutes = seconds/60
        val hours = minutes/60

        val minuteCounter = minutes%60


        if(minuteCounter==0) {
            return context.getString(R.string.unit_x_hours,hours)
        } else if(hours==0) {
            return context.getString(R.string.unit_x_minutes,minuteCounter)

        }else {
            return context.getString(R.string.unit_x_hours_x_minutes,hours,minuteCounter)
        }
    }
}
