/*
 * Converts between Date, Calendar, epoch milliseconds and text in the patterns yyyy-MM-dd,
 * yyyy-MM-dd HH:mm and yyyy-MM-dd HH:mm:ss, using the default locale and time zone. Each call
 * creates its own SimpleDateFormat, so no formatter is shared between calls. The Calendar helpers
 * parse through the Date parsers, and isDateTwoBigger compares through getStrToYMD. Parse failures
 * throw ParseException, except in getStrToYMD, which falls back to the current time.
 */
package com.ixbebex.commonlibrary.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object DateUtils {
    fun getDateToWeekStr(date: Date): String {
        // The E letter gives the abbreviated weekday name in the default locale, for example Mon
        // with an English locale.
        val sdf = SimpleDateFormat("yyyy-MM-dd E HH:mm")
        return sdf.format(date)
    }

    fun getDateToYMD(date: Date): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        return sdf.format(date)
    }

    fun getDateToYMDHM(date: Date): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        return sdf.format(date)
    }


    fun getStrToYMD(dateStr: String): Date {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        try {
            // SimpleDateFormat is lenient by default, so out-of-range fields roll over: 2020-13-01
            // becomes 2021-01-01. Only text that cannot be parsed at all reaches the catch.
            return sdf.parse(dateStr)
        } catch (e: Exception) {
            return Date()
        }

    }

    fun getDateToYMDHMS(date: Date): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return sdf.format(date)
    }

    fun getCalendarToYMD(calendar: Calendar): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        return sdf.format(calendar.time)
    }

    fun getYMDHMSStrToDate(dateStr: String): Date {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return sdf.parse(dateStr)
    }

    fun getYMDHMStrToDate(dateStr: String): Date {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        return sdf.parse(dateStr)
    }

    fun getStrToWhatDay(dateStr: String): String {
        var result = ""
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val date = sdf.parse(dateStr)
        val c = Calendar.getInstance()
        if (date != null) {
            c.time = date
            val week = c.get(Calendar.DAY_OF_WEEK)
            // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so every parsed date maps to one
            // label.
            when (week) {
                Calendar.SUNDAY -> result = "周日"
                Calendar.MONDAY -> result = "周一"
                Calendar.TUESDAY -> result = "周二"
                Calendar.WEDNESDAY -> result = "周三"
                Calendar.THURSDAY -> result = "周四"
                Calendar.FRIDAY -> result = "周五"
                Calendar.SATURDAY -> result = "周六"
            }
        }
        return result
    }

    fun getYMDHMSStrToWhatDay(dateStr: String): String {
        var result = ""
        // Parsing stops after the minutes, so trailing seconds are ignored: 2024-05-01 10:20:30 is
        // read as 10:20.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val date = sdf.parse(dateStr)
        val c = Calendar.getInstance()
        if (date != null) {
            c.time = date
            val week = c.get(Calendar.DAY_OF_WEEK)
            when (week) {
                Calendar.SUNDAY -> result = "周日"
                Calendar.MONDAY -> result = "周一"
                Calendar.TUESDAY -> result = "周二"
                Calendar.WEDNESDAY -> result = "周三"
                Calendar.THURSDAY -> result = "周四"
                Calendar.FRIDAY -> result = "周五"
                Calendar.SATURDAY -> result = "周六"
            }
        }
        return result
    }

    fun getDateYMDHMSStrToCalendar(startTimeStr: String): Calendar {
        val date = getYMDHMSStrToDate(startTimeStr)
        val c = Calendar.getInstance()
        c.time = date
        return c
    }

    fun getDateYMDHMStrToCalendar(startTimeStr: String): Calendar {
        val date = getYMDHMStrToDate(startTimeStr)
        val c = Calendar.getInstance()
        c.time = date
        return c
    }

    fun getYMDStrToCalendar(timeStr: String): Calendar {
        var date = Date()
        // Empty text yields a Calendar set to now. Other text goes through getStrToYMD, which also
        // falls back to now on failure.
        if (timeStr.isNotEmpty())
            date = getStrToYMD(timeStr)
        val c = Calendar.getInstance()
        c.time = date
        return c
    }

    fun isDateTwoBigger(oneDate: String, twoDate: String): Boolean {
        val one = getStrToYMD(oneDate).time
        val two = getStrToYMD(twoDate).time
        // Returns true when the first day is on or before the second, so equal dates give true.
        return one <= two
    }

    //时间戳转换成字符窜
    fun million2YYMMDD(value: Long): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        // The value is epoch milliseconds, formatted in the default time zone; for example, 0
        // gives 1970-01-01 in a UTC zone.
        return sdf.format(Date(value))
    }

    fun YYMMDD2Million(str: String): Long {
        // A time part is required: plain yyyy-MM-dd text throws ParseException. The result is
        // epoch milliseconds.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        return sdf.parse(str).time
    }

}
