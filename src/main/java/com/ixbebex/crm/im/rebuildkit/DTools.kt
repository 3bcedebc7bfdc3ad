/*
 * Turns millisecond timestamps into conversation-list labels, either by elapsed time
 * (conversationTime) or by local calendar day (formatConversationTime); both format through
 * timeChange.
 */
package com.ixbebex.crm.im.rebuildkit

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 *  会话时间显示
 * @param utcTime utc-time
 * @return 按与当前时间的间隔格式化后的时间
 */
fun conversationTime(utcTime: Long): String {
    val time = System.currentTimeMillis() - utcTime
    // A negative gap is a future timestamp, shown as time of day.
    if (time < 0) return timeChange("HH:mm", utcTime)
    return when {
        // 86,400,000 ms is one day, 172,800,000 is two and 31,536,000,000 is 365 days; e.g. a
        // 30-hour gap (108,000,000) shows "MM月dd日 HH:mm".
        time < 86400000L -> {
            //一天内 (显示时间)
            timeChange("HH:mm", utcTime)
        }
        time < 172800000L && time > 86400000L -> {
            // 两天内 (显示日期加时间)
            timeChange("MM月dd日 HH:mm", utcTime)
        }
        time > 172800000L && time < 31536000000L -> {
            // 一年内 (显示日期加时间)
            timeChange("MM月dd日 HH:mm", utcTime)
        }
        else -> {
            // 其余 (显示年月日)

            timeChange("yyyy年MM月dd日", utcTime)

        }
    }

}

/**
 *  时间更改工具
 * @param format "yyyy/M/d HH：mm：ss"、"yyyy年MM月dd日"等
 * @param time utc-time
 * @return 变更好后的时间
 */
fun timeChange(format: String, time: Long): String {
    val data = Date()
    data.time = time
    // A new SimpleDateFormat per call formats in the default locale and time zone.
    return SimpleDateFormat(format).format(data)
}

fun formatConversationTime(timeStamp: Long): String {
    val curTime = System.currentTimeMillis()
    var result = ""

    //获得当天0点时间
    val calendar = Calendar.getInstance()
    val hour = calendar[Calendar.HOUR_OF_DAY]
    val minute = calendar[Calendar.MINUTE]
    val second = calendar[Calendar.SECOND]
    // Today's local midnight: now minus the time already elapsed today.
    val zero = curTime - (hour * 60 * 60 + minute * 60 + second) * 1000
    // E.g. at 10:00, 23:00 yesterday lies in [zero − 24 h, zero) and shows "昨天".
    if (timeStamp >= zero) {
        result = timeChange("HH:mm", timeStamp)
    } else if (timeStamp >= zero - 24 * 60 * 60 * 1000) {
        result = "昨天"
    } else if (timeStamp >= zero - 24 * 60 * 60 * 1000 * 2) {
        result = timeChange("MM月dd日", timeStamp)
    }  else if (timeStamp >= zero - 31536000000L) {
        result = timeChange("MM月dd日", timeStamp)
    }else {
        result = timeChange("yyyy年MM月dd日", timeStamp)
    }

    return result
}
