/*
 * Calendar helpers for schedule and to-do screens. They set a time on a given day, round up to the
 * next hour, measure and add minute offsets, step back to yesterday or the day before, and compare
 * order and same day. They also shift a date string, parsed and re-formatted by DateUtils, by a
 * custom period. Most rely on Calendar's default lenient mode to roll overflowing fields into the
 * next day, month or year. The two list builders return new empty lists.
 */
package com.ixbebex.crm.util

import com.ixbebex.commonlibrary.util.DateUtils
import com.ixbebex.crm.entity.CalendarDate

import java.util.ArrayList
import java.util.Calendar
import java.util.Date

object CalendarUtil {
    //获取某天起的日历集合   年月日  是否+（当前返回空集合）
    fun getCustomCalendar(year: Int, month: Int, day: Int, isPlus: Boolean): List<CalendarDate> =
        ArrayList()

    //获取从某天开始的日历的集合 年月日（当前返回空集合）
    fun getFirstCalendar(year: Int, month: Int, day: Int): List<CalendarDate> = ArrayList()

    //根据传入时间动态的获取calendar
    fun getCalendarToHourMinute(calendar: Calendar, hour: Int, minute: Int): Calendar {
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        // Changes and returns the caller's own calendar rather than a copy, keeping its date and
        // setting the seconds to zero.
        calendar.set(year, month, day, hour, minute, 0)
        return calendar
    }

    //日程  获取下个整点的Calendar
    fun getCalendarNextHalfHour(): Calendar {
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        // At 23:40 the hour becomes 24, which lenient Calendar rolls to 00:00 of the next day.
        val hour = calendar.get(Calendar.HOUR_OF_DAY) + 1
        calendar.set(year, month, day, hour, 0, 0)
        return calendar
    }

    //获取两个Calendar相差的分钟数（加1）
    fun getCalendarInMinuteDiff(cal: Calendar, cal1: Calendar): Int {
        val time = (cal1.timeInMillis - cal.timeInMillis)
        //change milliseconds to minutes
        return (time / (1000 * 60)).toInt() + 1
    }

    //获取某个时间多分钟后的Calendar
    fun getCalendarAfterHowMinute(calendar: Calendar, minute: Int): Calendar {
        // Works on a new instance, so the calendar passed in is left unchanged.
        val calendar1 = Calendar.getInstance()
        calendar1.time = calendar.time
        calendar1.add(Calendar.MINUTE, minute)
        return calendar1
    }

    //待办  获取昨天的Calendar
    fun getCalendarOfYesterday(): Date {
        val calendar = Calendar.getInstance()
        // Keeps the current time of day and only moves the date back.
        calendar.add(Calendar.DAY_OF_MONTH, -1)
        return calendar.time
    }

    //待办  获取前天的Calendar
    fun getCalendarOfBeforeYesterday(): Date {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DAY_OF_MONTH, -2)
        return calendar.time
    }

    //获取时间比较   输入起始时间<结束时间，返回true   输入起始时间>结束时间，返回false
    fun getCalendarTimeDiff(cal: Calendar, cal1: Calendar): Boolean {
        // Equal times return false.
        return cal.before(cal1)
    }

    //获取两时间日期是否 同一天
    fun getCalendarIsAcrossDay(cal: Calendar, cal1: Calendar): Boolean {
        // Returns true only when both calendars fall on the same calendar day.
        return cal1.get(Calendar.YEAR) == cal.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)
    }

    /*
       周 月  年           %d
       周     加所输入的天数    +7*%d
       月 年    下一 %d
       天 周 月 年
    */
    //自定义周期传入到日历得推荐代办时间
    fun getCustomPeriodsToCalendar(dateStr: String, periodNumber: Int, unit: String): String {
        val date = DateUtils.getStrToYMD(dateStr)
        val calendar = Calendar.getInstance()
        calendar.time = date
        // The three-argument Calendar.set keeps the time of day, and lenient overflow rolls the
        // date. For example, Jan 31 plus one "月" becomes Feb 31, which is Mar 3 in a non-leap
        // year. Any other unit leaves the parsed date unchanged.
        when (unit) {
            "周" -> calendar.set(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH) + 7 * periodNumber
            )
            "天" -> calendar.set(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH) + periodNumber
            )
            "月" -> calendar.set(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + periodNumber,
                calendar.get(Calendar.DAY_OF_MONTH)
            )
            "年" -> calendar.set(
                calendar.get(Calendar.YEAR) + periodNumber,
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            )
        }
        return DateUtils.getCalendarToYMD(calendar)
    }
}
