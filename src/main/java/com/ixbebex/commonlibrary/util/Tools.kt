/*
 * Top-level Android helpers: dp-to-pixel conversion, Calendar boundaries for days, hours, weeks,
 * months, quarters and years relative to now, and reading and writing files. Also Base64 encoding
 * of an image file, weekday names and date comparison for "yyyy-MM-dd" strings, hiding the
 * keyboard and checking installed packages. Rendering a View to a Bitmap runs measureSize →
 * layoutView → viewSaveToImage → viewConversionBitmap, and imageCompress can pass that result to
 * zoomImage. The Calendar helpers each start from Calendar.getInstance(), and all but the hour
 * helpers keep the current time of day.
 */
package com.ixbebex.commonlibrary.util

import android.app.Activity
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.text.TextUtils
import android.util.Base64
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.IOException
import java.io.InputStream
import java.sql.Timestamp
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Read once from Resources.getSystem(), so it reflects the system display rather than any
 * particular Context's resources; dpToPx depends on it.
 */
val DENSITY = Resources.getSystem().displayMetrics.density

fun String.e() {
    Log.e("字符串----->", this)
}

/**
 * 隐藏键盘
 *
 * @param view
 */
fun hideSoftWindow(context: Context, view: View) {
    val inputMethodManager: InputMethodManager = context
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
}

/**
 * dp转为px
 *
 * @param context
 * @param dp
 * @return
 */
fun convertDpToPixel(context: Context, dp: Int): Int {
    val displayMetrics: DisplayMetrics = context.getResources().getDisplayMetrics()
    // Truncates toward zero, unlike dpToPx, which rounds; for example, 3 dp at density 2.75 gives
    // 8.25, which becomes 8.
    return (dp * displayMetrics.density).toInt()
}

fun metrics(activity: Activity?): DisplayMetrics? {
    val dm: DisplayMetrics? = activity?.resources?.displayMetrics
    dm?.widthPixels // 屏幕宽度（像素）
    return dm
}

/**
 * 获得明天的时间,以数字区分
 *
 * @param value 数字
 * @return 日历
 */
fun getDay(value: Int): Calendar {
    val calendar: Calendar = Calendar.getInstance()
    // A negative value moves into the past; the current time of day is kept.
    calendar.add(Calendar.DATE, value)
    return calendar
}

/**
 * 获取某时间之后的分钟
 *
 * @param currentTime 时间戳
 * @param value       分钟
 * @return 日历
 */
fun getMinute(currentTime: Timestamp, value: Int): Calendar {
    val calendar: Calendar = Calendar.getInstance()
    // Timestamp extends Date, so it is passed straight to setTime.
    calendar.setTime(currentTime)
    calendar.add(Calendar.MINUTE, value)
    return calendar
}

/**
 * 设置几小时的开始
 */
fun getHourStart(value: Int): Calendar {
    val localCalendar: Calendar = Calendar.getInstance()
    // Calendar is lenient by default, so a value of 24 or more rolls into the next day; for
    // example, 25 gives 01:00 tomorrow.
    localCalendar.set(Calendar.HOUR_OF_DAY, value)
    localCalendar.set(Calendar.SECOND, 0)
    localCalendar.set(Calendar.MINUTE, 0)
    localCalendar.set(Calendar.MILLISECOND, 0)
    return localCalendar
}

/**
 * 设置几小时的结束
 */
fun getHourEnd(value: Int): Calendar {
    val localCalendar: Calendar = Calendar.getInstance()
    localCalendar.set(Calendar.HOUR_OF_DAY, value)
    // 59:59.999 is the last millisecond of the chosen hour, pairing with getHourStart to form an
    // inclusive range.
    localCalendar.set(Calendar.SECOND, 59)
    localCalendar.set(Calendar.MINUTE, 59)
    localCalendar.set(Calendar.MILLISECOND, 999)
    return localCalendar
}

/**
 * 取得某周的一天的日历
 *
 * @param value
 * @return
 */
fun getWeekStartTime(value: Int): Calendar {
    val calendar: Calendar = Calendar.getInstance()
    val dayWeek: Int = calendar.get(Calendar.DAY_OF_WEEK)// 获得当前日期是一个星期的第几天
    // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so 2 - dayWeek moves to Monday and value
    // shifts by whole weeks; on a Wednesday (4) with value 0 the offset is -2; on a Sunday (1) it
    // is +1, the following Monday.
    calendar.add(Calendar.DATE, 2 - (dayWeek - (value * 7)))
    return calendar
}

/**
 * 取得某周的七天的日历(开始时间往后加6天,即一周的开始与结束时间)
 *
 * @param value
 * @return
 */
fun getWeekEndTime(value: Int): Calendar {
    val calendar: Calendar = Calendar.getInstance()
    val dayWeek: Int = calendar.get(Calendar.DAY_OF_WEEK)// 获得当前日期是一个星期的第几天.
    // Six days after getWeekStartTime's result; on a Wednesday the offset is 8 - 4 = +4, giving
    // Sunday; on a Sunday it is +7.
    calendar.add(Calendar.DATE, 8 - (dayWeek - (value * 7)))
    return calendar
}

/**
 * 用于学习计划结束周日子DAY_OF_WEEK在新版里是默认第一天,所以应该这样获得周日是第七天
 *
 * @param value
 * @return
 */
fun getWeekStuEndTime(value: Int): Calendar {
    val calendar: Calendar = Calendar.getInstance()
    // Lands on DAY_OF_WEEK 7, which is Saturday; on a Wednesday the offset is 7 - 4 = +3, and on a
    // Sunday it is +6.
    calendar.add(
        Calendar.DATE,
        7 - (calendar.get(Calendar.DAY_OF_WEEK) - (value * 7))
    )
    return calendar
}

/**
 * 取得某月开始的日历
 *
 * @param value
 * @return
 */
fun getMonthStartTime(value: Int): Calendar {
    val calendar: Calendar = Calendar.getInstance()
    calendar.add(Calendar.MONTH, value)
    // The month is added first, and add clamps the day, so 31 January plus one month gives the end
    // of February before the day is reset to 1.
    calendar.set(
        Calendar.DATE,
        calendar.getActualMinimum(Calendar.DATE)
    )
    return calendar
}

/**
 * 取得某月结束的日历
 *
 * @param value
 * @return
 */
fun getMonthEndTime(value: Int): Calendar {
    val calendar: Calendar = Calendar.getInstance()
    calendar.add(Calendar.MONTH, value)
    // Evaluated after the month shift, so it gives 28–31 for the target month.
    calendar.set(
        Calendar.DATE,
        calendar.getActualMaximum(Calendar.DATE)
    )
    return calendar
}

/**
 * 取得某季度开始的日历
 *
 * @param value
 * @return
 */
fun getQuarterStartTime(value: Int): Calendar {
    val calendar: Calendar = Calendar.getInstance()
    val currentMonth: Int = calendar.get(Calendar.MONTH) + 1
    var month: Int = 0
    // The 1-based current month shifted by value quarters; for example, May (5) with value -1
    // gives 2, which maps to January of this year.
    val seaMonth = value * 3 + currentMonth

    // Any result below 1 maps to October of the previous year, and any result above 12 keeps month
    // 0 (January) of the next year. So the year moves by one at most: May with value -4 gives -7,
    // which is still last October.
    if (seaMonth < 1) {
        month = Calendar.OCTOBER;
    } else if ((seaMonth) in 1..3) {
        month = Calendar.JANUARY;
    } else if ((seaMonth) in 4..6) {
        month = Calendar.APRIL;
    } else if ((seaMonth) in 7..9) {
        month = Calendar.JULY;
    } else if ((seaMonth) in 10..12) {
        month = Calendar.OCTOBER;
    }

    if (seaMonth < 1) {
        calendar.add(Calendar.YEAR, -1)
    } else if (seaMonth > 12) {
        calendar.add(Calendar.YEAR, 1)
    }
    calendar.set(Calendar.MONTH, month)
    calendar.set(
        Calendar.DATE,
        1
    )
    return calendar
}

/**
 * 取得某季度结束的日历
 *
 * @param value
 * @return
 */
fun getQuarterEndTime(value: Int): Calendar {
    val calendar: Calendar = Calendar.getInstance()
    val currentMonth: Int = calendar.get(Calendar.MONTH) + 1
    // Defaults to 31; only the June and September branches use 30.
    var day: Int = 31
    var month: Int = Calendar.DECEMBER
    // November (11) with value 1 gives 14, which takes the else branch: 31 March of the next year.
    val seaMonth: Int = currentMonth + value * 3
    if (seaMonth < 1) {
        month = Calendar.DECEMBER;
    } else if ((seaMonth) in 1..3) {
        month = Calendar.MARCH;
    } else if ((seaMonth) in 4..6) {
        month = Calendar.JUNE;
        day = 30;
    } else if ((seaMonth) in 7..9) {
        month = Calendar.SEPTEMBER;
        day = 30;
    } else if ((seaMonth) in 10..12) {
        month = Calendar.DECEMBER;
    } else {
        month = Calendar.MARCH;
    }
    if (seaMonth < 1) {
        calendar.add(Calendar.YEAR, -1)
    } else if (seaMonth > 12) {
        calendar.add(Calendar.YEAR, 1)
    }
    calendar.set(Calendar.MONTH, month)
    calendar.set(
        Calendar.DATE, day
    )
    return calendar
}

/**
 * 取得某年开始的日历
 *
 * @param value
 * @return
 */
fun getYearStartTime(value: Int): Calendar {
    val calendar: Calendar = Calendar.getInstance()
    calendar.add(Calendar.YEAR, value)
    // The year is added first, so 29 February clamps to 28 February before the date becomes 1
    // January; the time of day stays as it is now.
    calendar.set(Calendar.MONTH, 0)
    calendar.set(
        Calendar.DATE,
        1
    ) // 设置为当年第一天
    return calendar
}

/**
 * 取得某年结束的日历
 *
 * @param value
 * @return
 */

fun getYearEndTime(value: Int): Calendar {
    val calendar: Calendar = Calendar.getInstance()
    calendar.add(Calendar.YEAR, value)
    // Month 11 is December, and the day is set to 31, the year's last day.
    calendar.set(Calendar.MONTH, 11)
    calendar.set(
        Calendar.DATE,
        31
    ) // 设置为当年最后一天
    return calendar
}

/**
 * 将本地图片转为base64
 *
 * @param path 图片路径
 * @return
 */

fun imageToBase64(path: String?): String? {
    // A null or empty path returns null without touching the file system.
    if (TextUtils.isEmpty(path)) return null
    var input: InputStream? = null
    var data: ByteArray? = null
    var result: String? = null
    try {
        input = FileInputStream(path)
        // The buffer is sized from available() and filled by a single read; NO_WRAP keeps the
        // Base64 output on one line.
        data = ByteArray(input.available())
        input.read(data)
        result = Base64.encodeToString(data, Base64.NO_WRAP)
    } catch (e: Exception) {
        e.printStackTrace()
        // Any failure, including a missing file, gives null, and the finally block still closes
        // the stream.
        return null
    } finally {
        try {
            input?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
    return result
}

/**
 * @方法描述: 将内容写入文件
 * @param fileName 要生成的文件的名字(eg:xxx.json)
 * @param path 要生成的文件的路径
 */
fun writeFile(fileName: String, path: String, content: String) {
    // path and fileName are joined with the platform separator, and missing parent directories are
    // created.
    val file = File(path + File.separator + fileName)
    val parentFile = file.parentFile
    if (!parentFile.exists()) {
        parentFile.mkdirs()
    }
    if (!file.exists()) {
        file.createNewFile()
    }
    // FileWriter truncates an existing file; I/O exceptions are not caught here and reach the
    // caller.
    val fileWriter = FileWriter(file)
    fileWriter.write(content)
    fileWriter.close()
}

/**
 * 将dp转换为px
 * @param dpValue
 * @return
 */
fun dpToPx(dpValue: Int): Int {
    // Adding 0.5 rounds positive results to the nearest pixel; for example, 10 dp at density 2.75
    // gives 27.5 + 0.5, which becomes 28.
    return (dpValue * DENSITY + 0.5f).toInt()
}

/**
 * 根据时间获取星期
 *
 * @return
 */

fun getWeek(time: String): String {
    // If the string does not match yyyy-MM-dd, the parse error is only printed and the calendar
    // keeps today, so today's weekday is returned.
    val sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
    var calendar: Calendar = Calendar.getInstance()
    try {
        calendar.setTime(sdf.parse(time))
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    var week: String = ""
    var weekList = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")
    // Calendar.SUNDAY is 1, so each weekday constant maps to its index in weekList minus one.
    when (calendar.get(Calendar.DAY_OF_WEEK)) {
        Calendar.SUNDAY -> week = weekList[0]
        Calendar.MONDAY -> week = weekList[1]
        Calendar.TUESDAY -> week = weekList[2]
        Calendar.WEDNESDAY -> week = weekList[3]
        Calendar.THURSDAY -> week = weekList[4]
        Calendar.FRIDAY -> week = weekList[5]
        Calendar.SATURDAY -> week = weekList[6]
    }
    return week

}
//判断两个时间的大小
fun isDateOneBigger(str1: String, str2: String): Boolean {
    // Stays false for equal dates and for any string that fails to parse.
    var isBigger = false
    var sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
    var dt1: Date
    var dt2: Date
    try {
        dt1 = sdf.parse(str1)
        dt2 = sdf.parse(str2)
        var result: Int
        if (dt1.getTime() > dt2.getTime()) {
            result = 1
        } else if (dt1.getTime() < dt2.getTime()) {
            result = -1
        } else {
            result = 0
        }
        isBigger = (result == 1)
    } catch (e: ParseException) {
        e.printStackTrace()
    }

    return isBigger
}

/**
 * 检测某个应用是否安装
 *
 * @param context
 * @param packageName
 * @return
 */
fun isAvilible(context: Context, packageName: String): Boolean {
    //获取 packagemanager
    val packageManager: PackageManager = context.getPackageManager()
    //获取所有已安装程序的包信息
    val packageinfos: List<PackageInfo>? = packageManager.getInstalledPackages(0)
    var result: Boolean = false
    // A linear scan that stops at the first matching package name.
    if (packageinfos != null) {
        val count = packageinfos.size - 1
        for (item in 0..count) {
            if (packageinfos[item].packageName == packageName) {
                result = true
                break
            }
        }
    }
    return result
}

/**
 * View转bitmap
 */
fun measureSize(activity: Activity, viewBitmap: View, selefHeight: Int = 0): Bitmap {
    val windowManager: WindowManager = activity.windowManager
    val displayMetrics: DisplayMetrics = DisplayMetrics()
    windowManager.defaultDisplay.getMetrics(displayMetrics)
    // The screen size from the default display becomes the layout width and the height limit.
    return layoutView(viewBitmap, displayMetrics.widthPixels, displayMetrics.heightPixels, selefHeight)
}

fun layoutView(viewBitmap: View, width: Int, height: Int, selefHeight: Int = 0): Bitmap {
    // The first layout gives the view full-screen bounds before measuring.
    viewBitmap.layout(0, 0, width, height)
    val widthMeasureSpec =
        View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
    // Width is fixed to the screen width, while height may be smaller than the screen but not
    // larger.
    val heightMeasureSpec =
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST)
    viewBitmap.measure(widthMeasureSpec, heightMeasureSpec)
    // selefHeight acts as a minimum height: measured 800 with selefHeight 1200 lays out at 1200,
    // and the default 0 keeps the measured height.
    if (selefHeight < viewBitmap.measuredHeight) {
        viewBitmap.layout(
            0, 0, viewBitmap.measuredWidth,
            viewBitmap.measuredHeight
        )
    } else {
        viewBitmap.layout(
            0,
            0,
            viewBitmap.measuredWidth,
            selefHeight
        )
    }
    return viewSaveToImage(viewBitmap)

}

/*** 保存方法 */
fun viewSaveToImage(view: View): Bitmap {
    return viewConversionBitmap(view)
}

fun viewConversionBitmap(v: View): Bitmap {
    val w: Int = v.getWidth()
    val h: Int = v.getHeight()
    // The bitmap is sized from the current layout, at 4 bytes per pixel; a zero width or height
    // makes createBitmap throw.
    val bmp: Bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    val c: Canvas = Canvas(bmp)
    // Re-anchors the view at the origin so drawing fills the bitmap from (0, 0).
    v.layout(0, 0, w, h)
    v.draw(c)
    return bmp
}

//bitmap压缩
fun imageCompress(bitmap: Bitmap): Bitmap {
    val baos = ByteArrayOutputStream()
    // JPEG at quality 100 is used only to estimate the size in bytes; the encoded data is then
    // discarded.
    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
    val contentByte = baos.toByteArray()
    var sizeInKB = contentByte.size / 1024
    var newBitmap: Bitmap
    if (sizeInKB > 32) {
        // Each side is divided by the square root of the ratio, so the pixel count falls by that
        // ratio; for example, 128 KB gives a ratio of 4 and halves both sides.
        val overen = sizeInKB / 32.0
        newBitmap = zoomImage(
            bitmap, bitmap.width / Math.sqrt(overen),
            bitmap.height / Math.sqrt(overen)
        )
    } else {
        // At 32 KB or less, the same Bitmap instance is returned.
        newBitmap = bitmap
    }
    return newBitmap

}

fun zoomImage(bgimage: Bitmap, newWidth: Double, newHeight: Double): Bitmap {
    // 获取图片的宽和高
    val width = bgimage.width
    val height = bgimage.height
    // 创建操作图片的Matrix对象
    val matrix = Matrix()
    // 计算缩放率，新尺寸除原尺寸
    val scaleWidth = (newWidth / width).toFloat()
    // The scale factors are the target size divided by the source size per axis.
    val scaleHeight = (newHeight / height).toFloat()
    // 缩放图片动作
    matrix.postScale(scaleWidth, scaleHeight)
    // Scales the whole source with filtering on, producing roughly newWidth by newHeight pixels
    // after rounding.
    val bitmap = Bitmap.createBitmap(bgimage, 0, 0, width, height, matrix, true)
    return bitmap
}
