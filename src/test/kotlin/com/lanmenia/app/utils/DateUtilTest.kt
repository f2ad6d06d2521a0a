/*
 * Pins the formatting and arithmetic of DateUtil: durations in seconds as day, hour and minute
 * text, server timestamps to and from an ISO-8601 UTC string, truncated differences between two
 * millisecond instants, relative day names and zone-aware dates. The default zone and locale are
 * process-wide, so they are saved at construction, forced to UTC and US before each test and
 * restored after. This keeps the expected strings fixed and leaves other tests unaffected.
 */
package com.lanmenia.app.utils

import android.content.Context
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class DateUtilTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val zone = TimeZone.getDefault()
    private val locale = Locale.getDefault()

    @Before
    fun fixZoneAndLocale() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        Locale.setDefault(Locale.US)
    }

    @After
    fun restore() {
        TimeZone.setDefault(zone)
        Locale.setDefault(locale)
    }

    @Test
    fun formatDurationSplitsDaysHoursMinutes() {
        // 25 * 3600 + 125 seconds is 1 day, 1 hour and 125 seconds, which shows as 2 min, so
        // leftover seconds are dropped, not rounded.
        assertEquals("1 d 1 h 2 min", DateUtil.formatDuration(context, 25 * 3600 + 125))
        assertEquals("1 h 2 min", DateUtil.formatDuration(context, 3725))
        assertEquals("2 min", DateUtil.formatDuration(context, 125))
        // Anything under one minute gets its own text rather than 0 min.
        assertEquals("< 1 min", DateUtil.formatDuration(context, 59))
        // Exactly 24 hours stays in hours.
        assertEquals("24 h", DateUtil.formatDuration(context, 24 * 3600))
    }

    @Test
    fun serverTimeRoundTripsAndBadInputGivesNull() {
        val text = DateUtil.formatServerTime(1_600_000_000_000L)
        assertEquals("2020-09-13T12:26:40Z", text)
        assertEquals(1_600_000_000_000L, DateUtil.parseServerDate(text))
        assertNull(DateUtil.parseServerDate("13.09.2020 12:26"))
        assertNull(DateUtil.parseServerDate(null))
    }

    @Test
    fun getDifferenceTruncatesPerUnit() {
        val start = 1_000_000L
        // finish is 2 days, 3 hours, 4 minutes, 5 seconds and 999 ms after start, so each unit
        // truncates: 2 days, 51 hours, 3064 minutes and 183845 seconds, with the 999 ms never
        // rounding up.
        val finish = start + ((2 * 24 + 3) * 3600 + 4 * 60 + 5) * 1000L + 999
        assertEquals(2, DateUtil.getDifference(start, finish, DateUtil.TYPE.DAYS))
        assertEquals(51, DateUtil.getDifference(start, finish, DateUtil.TYPE.HOURS))
        assertEquals(51 * 60 + 4, DateUtil.getDifference(start, finish, DateUtil.TYPE.MINUTES))
        assertEquals((51 * 60 + 4) * 60 + 5, DateUtil.getDifference(start, finish, DateUtil.TYPE.SECONDS))
        // Swapping the arguments gives a negative count, so the result is the second instant minus
        // the first.
        assertEquals(-51, DateUtil.getDifference(finish, start, DateUtil.TYPE.HOURS))
    }

    @Test
    fun formatRelativeDayNamesTodayAndYesterday() {
        val now = System.currentTimeMillis()
        val yesterday = Calendar.getInstance().apply { add(Calendar.DATE, -1) }.timeInMillis
        val otherYear = Calendar.getInstance().apply { set(2001, Calendar.MARCH, 5, 18, 30) }.timeInMillis
        assertEquals("Today", DateUtil.formatRelativeDay(context, now))
        assertEquals("Yesterday", DateUtil.formatRelativeDay(context, yesterday))
        assertEquals("Mar 5, 2001", DateUtil.formatRelativeDay(context, otherYear))
        // A time of zero gives null rather than a formatted day.
        assertNull(DateUtil.formatRelativeDay(context, 0L))
    }

    @Test
    fun datesAreFormattedInTheUsersZone() {
        // 23:30 UTC on 13 Sep 2020 is already 14 Sep in Athens.
        val instant = 1_600_039_800_000L
        val athens = TimeZone.getTimeZone("Europe/Athens")
        // The explicit zone overrides the UTC default set in fixZoneAndLocale. The two methods
        // differ here only in their separator.
        assertEquals("14.09.2020", DateUtil.formatShortDate(Date(instant), athens))
        assertEquals("14/09/2020", DateUtil.formatDate(instant, athens))
    }

    @Test
    fun formatHoursMinutesPicksTheString() {
        assertEquals("2 h", DateUtil.formatHoursMinutes(7200, context))
        assertEquals("30 min", DateUtil.formatHoursMinutes(1800, context))
        assertEquals("1 h 30 min", DateUtil.formatHoursMinutes(5400, context))
        // 30 seconds is under a minute, yet it gives 0 h, not 0 min.
        assertEquals("0 h", DateUtil.formatHoursMinutes(30, context))
    }
}
