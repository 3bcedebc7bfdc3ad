/*
 * Picks a default year from a list and turns date strings into Unix seconds.
 */
package com.ixbebex.crm.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * 目标年份选择
 */
object YearSelectUtil {

    /**
     * The year of [years] nearest to this calendar year: this year when it is listed, else the
     * closest one (the earlier of two equally close). Entries that are not numbers are passed
     * over; with none usable, the first entry (or "" for an empty list).
     */
    fun getSimilarYears(years: List<String>): String {
        // With the current year 2024, ["2022", "2025", "x"] gives "2025" at distance 1. ["2023",
        // "2025"] ties at distance 1, and the smaller value wins, giving "2023". The chosen entry
        // is trimmed, but the fallback first entry is returned as it is.
        val current = Calendar.getInstance().get(Calendar.YEAR)
        return years.filter { it.trim().toIntOrNull() != null }
            .minWithOrNull(compareBy<String>({ Math.abs(it.trim().toInt() - current) }, { it.trim().toInt() }))
            ?.trim() ?: years.firstOrNull() ?: ""
    }

    /**
     * 日期字符串转时间戳（秒）; 0 when [dateStr] does not match [format].
     */
    fun date2TimeStamp(dateStr: String?, format: String): Long {
        if (dateStr.isNullOrEmpty()) return 0
        // The string is parsed in the default time zone. The milliseconds are divided by 1000,
        // which drops any fraction of a second.
        return try {
            (SimpleDateFormat(format, Locale.getDefault()).parse(dateStr)?.time ?: 0) / 1000
        } catch (e: ParseException) {
            0
        }
    }
}
