/*
 * Computes date ranges relative to the current day as comma-joined formatted strings. Three
 * private helpers do the work: day for single days, week for weeks starting on Monday, and months
 * for aligned blocks of 1, 3 or 12 months. Every public property calls one of them with an offset
 * of -1, 0 or 1.
 */
package com.ixbebex.crm.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * 目标完成情况的时间段: each value is "start,end" as "yyyy-MM-dd,yyyy-MM-dd", both days included,
 * computed from today on every read. Weeks run Monday to Sunday.
 */
object TimeUtil {

    /**
     * A new formatter is made on every call in the default locale, because SimpleDateFormat
     * instances are not thread-safe and none is shared.
     */
    private fun format(calendar: Calendar): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)

    private fun today(): Calendar = Calendar.getInstance()

    /** The range of the day [offset] days from today. */
    private fun day(offset: Int): String {
        val calendar = today()
        calendar.add(Calendar.DAY_OF_MONTH, offset)
        return format(calendar) + "," + format(calendar)
    }

    /** The Monday-to-Sunday week [offset] weeks from this one. */
    private fun week(offset: Int): String {
        val start = today()
        // Days since Monday: Monday 0 ... Sunday 6.
        val sinceMonday = (start.get(Calendar.DAY_OF_WEEK) + 5) % 7
        start.add(Calendar.DAY_OF_MONTH, -sinceMonday + offset * 7)
        val end = start.clone() as Calendar
        end.add(Calendar.DAY_OF_MONTH, 6)
        return format(start) + "," + format(end)
    }

    /** A run of [months] whole months, starting [offset] such runs from the one holding today. */
    private fun months(months: Int, offset: Int): String {
        val start = today()
        start.set(Calendar.DAY_OF_MONTH, 1)
        // Months are numbered from 0, so blocks line up with January. In May (4) with months 3, 4
        // % 3 = 1 steps back to April, which gives 04-01 to 06-30. With months 12, every month
        // steps back to January.
        start.add(Calendar.MONTH, -(start.get(Calendar.MONTH) % months) + offset * months)
        val end = start.clone() as Calendar
        end.add(Calendar.MONTH, months)
        // One day before the first day of the next block is this block's last day, whatever its
        // length.
        end.add(Calendar.DAY_OF_MONTH, -1)
        return format(start) + "," + format(end)
    }

    val nowadays: String get() = day(0)
    val yesterday: String get() = day(-1)
    val tomorrow: String get() = day(1)

    val week: String get() = week(0)
    val lastWeek: String get() = week(-1)
    val nextWeek: String get() = week(1)

    val moon: String get() = months(1, 0)
    val lastMoon: String get() = months(1, -1)
    val nextMoon: String get() = months(1, 1)

    val quarterly: String get() = months(3, 0)
    val lastQuarterly: String get() = months(3, -1)
    val nextQuarterly: String get() = months(3, 1)

    val year: String get() = months(12, 0)
    val lastYear: String get() = months(12, -1)
    val nextYear: String get() = months(12, 1)

    /** 本月, as the call form `TimeUtil.getMoon()`. */
    @JvmName("getMoonRange")
    fun getMoon(): String = moon
}
