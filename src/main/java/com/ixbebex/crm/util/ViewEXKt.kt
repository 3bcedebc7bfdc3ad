/*
 * Kotlin extension helpers for Android UI code. They measure views at their unconstrained size,
 * attach text watchers and input limits to EditText, and run coroutine work on Dispatchers.IO.
 * They also format numeric strings into 万 or 亿 units with BigDecimal, and style views. No state is
 * shared: formatMaximum and inputRegex build on addTextChangedListenerEx, and the number
 * formatters return either a two-element array of number and unit or one joined string.
 */
@file:JvmName("ViewEXKt")

package com.ixbebex.crm.util

import android.app.Activity
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.view.View.MeasureSpec.UNSPECIFIED
import android.view.View.MeasureSpec.makeMeasureSpec
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.ColorRes
import com.luck.picture.lib.tools.ScreenUtils
import com.luck.picture.lib.tools.ToastUtils
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.LinkedList
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

//视图扩展
/** 为text
 * @param   start Int
 * @param   end Int
 * @param   top Int
 * @param   bottom Int
 * @return Unit*/
fun TextView.setImageDrawable(start: Int = 0, end: Int = 0, top: Int = 0, bottom: Int = 0) = this.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom)


/**
 * EditText addTextChangedListener扩展
 * @param   afterTextChanged Function1<Editable?, Unit>
 * @param   beforeTextChanged Function4<CharSequence?, Int, Int, Int, Unit>
 * @param   onTextChanged Function4<CharSequence?, Int, Int, Int, Unit>
 * @return Unit
 */
fun EditText.addTextChangedListenerEx(
        beforeTextChanged: (s: CharSequence?, start: Int, count: Int, after: Int) -> Unit = { _, _, _, _ -> },
        onTextChanged: (s: CharSequence?, start: Int, before: Int, count: Int) -> Unit = { _, _, _, _ -> },
        afterTextChanged: (editable: Editable?) -> Unit = {}
) = addTextChangedListener(object : TextWatcher {
    // Each override forwards its arguments unchanged to the matching lambda, so callers pass only
    // the callbacks they need and the rest stay empty.
    override fun afterTextChanged(editable: Editable?) = afterTextChanged.invoke(editable)
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = beforeTextChanged.invoke(s, start, count, after)
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = onTextChanged.invoke(s, start, before, count)
})

/**
 * Measures the view again on every read, replacing any earlier measured size, and yields a new
 * array with width at index 0 and height at index 1.
 */
val View.customWH: Array<Int>
    get() {
        // Size 0 with mode UNSPECIFIED, so the view measures its wanted size without limits
        // from the parent.
        measure(makeMeasureSpec(0, UNSPECIFIED), makeMeasureSpec(0, UNSPECIFIED))
        return arrayOf(measuredWidth, measuredHeight)
    }


/**
 * 网络或者长耗时的工作放在这里. 比如 delay会导致线程挂起
 * @param   block Function1<CoroutineScope, T>
 */
suspend fun <T> takeIOGlobalAsync(block: suspend CoroutineScope.() -> T): Deferred<T> = GlobalScope.async { takeIO { block() } }

/**
 * 网络或者长耗时的工作放在这里. 比如 delay会导致线程挂起
 * @param   block Function1<CoroutineScope, T>
 */
fun <T> takeIOGlobal(block: suspend CoroutineScope.() -> T): Deferred<T> = GlobalScope.async { takeIO { block() } }

/**
 * Runs block on Dispatchers.IO and returns its result to the suspended caller; both takeIOGlobal
 * variants wrap it in GlobalScope.async, so the Deferred is tied to no caller scope and must be
 * awaited or cancelled by whoever holds it.
 */
private suspend fun <T> takeIO(block: suspend CoroutineScope.() -> T) = withContext(Dispatchers.IO) { block() }

/** 数字转换传进来的对象必须是String类型，不带单位的数字,unit参数拼接单位，不传给默认为无单位数字
 * @return Array<String?>  ==>
 * arr[0]表示对应String类型的
 * 数值，arr[1]为单位(元，万元，亿元)里面会
 * 做一个处理如果是不超过1万的
 * 数字不加万或亿*/
fun String.digitalInterval(unit: String = ""): Array<String?>? {
    // Non-numeric text gives null here, so the function then returns null instead of an array.
    val bigDecimal = this.toBigDecimalOrNull()
    bigDecimal?.run {
        val arr = arrayOfNulls<String>(2)
        when {
            // compareTo below 1 means at most 10000, so "10000" and any negative number keep their
            // original text with only the unit.
            this.compareTo(BigDecimal(10000)) < 1 -> {
                arr[0] = this@digitalInterval
                arr[1] = unit
            }
            // Values up to and including 100000000 are shown in 万, cut down to 2 decimals:
            // "123456" becomes 12.3456 and then "12.34" with "万" plus unit.
            this.compareTo(BigDecimal(100000000)) < 1 -> {
                arr[0] = this.divide(BigDecimal(10000), 2, RoundingMode.DOWN).toString()
                arr[1] = "万$unit"
            }
            else -> {
                // "250000000" divided by 100000000 at scale 2 gives "2.50", paired with "亿" plus
                // unit.
                arr[0] = this.divide(BigDecimal(100000000), 2, RoundingMode.DOWN).toString()
                arr[1] = "亿$unit"
            }
        }
        return arr
    }
    return null
}

/**
 * 对画像数据进行使用亿做单位的数字分割
 * @param unit String 单位
 * @return Array<String?> 是一个2位的数组，[0]代表数字，[1]代表单位
 */
fun String.oneHundredMillionFormat(unit: String = ""): Array<String?> {
    val bigDecimal = this.toBigDecimalOrNull()
    val arr = arrayOfNulls<String>(2)
    // Only values strictly above 100000000 take the 亿 branch; null from non-numeric text becomes 0
    // and falls to the else branch.
    when {
        (bigDecimal?.compareTo(BigDecimal(100000000)) ?: 0) >= 1 -> {
            // ROUND_UP rounds away from zero, so "123456789" becomes 1.23456789 and then "1.24".
            arr[0] = (bigDecimal?.divide(BigDecimal(100000000)
                    .setScale(2, BigDecimal.ROUND_HALF_UP),
                    2, BigDecimal.ROUND_UP)).toString()
            arr[1] = "亿$unit"
        }
        else -> {
            // BigDecimal(String) throws NumberFormatException for non-numeric text, so this branch
            // needs numeric input; "1234.567" rounds half up to 1234.57 and prints as "1234.57".
            val doubleValue = BigDecimal(this).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toDouble()
            arr[0] = java.text.DecimalFormat("0.00").format(doubleValue)
            arr[1] = unit
        }
    }
    return arr
}

/**
 * 将元单位格式化成以万元为单位返回给用户
 * @receiver String
 * @return String?
 */
fun String.priceFormatTenThousand(): String? =
        this.toBigDecimalOrNull()?.let {
            // Always divides by 10000 whatever the size, rounding half up to 2 decimals: "123456"
            // gives "12.35" and "500" gives "0.05".
            it.divide(BigDecimal(10000)
                    .setScale(2, BigDecimal.ROUND_HALF_UP), 2, BigDecimal.ROUND_HALF_UP).toString()
        }

/**四舍五入保留2位小数*/
fun String.numberRounding(): String {
    // "2.005" is exact as a BigDecimal, so HALF_UP gives 2.01 and the "0.00" pattern prints
    // "2.01"; non-numeric text throws.
    val doubleValue = BigDecimal(this).setScale(2, BigDecimal.ROUND_HALF_UP)
            .toDouble()
    return java.text.DecimalFormat("0.00").format(doubleValue)
}

/** 数字转换传进来的对象必须是String类型，不带单位的数字
 * @return  超过1万的数字以《万》或《亿》为单位，不是数字时返回null
* */
fun String.millionFormat(unit: String = ""): String? {
    // A null decimal skips the when and reaches the final return null.
    val decimal = this.toBigDecimalOrNull()
    decimal?.run {
        return when {
            // Returns the original text plus unit, so "0100" stays "0100" rather than "100".
            this.compareTo(BigDecimal(10000)) < 1 -> {
                this@millionFormat + unit
            }
            // Unlike digitalInterval, this rounds half up, so "123456" becomes "12.35万" rather
            // than "12.34万".
            this.compareTo(BigDecimal(100000000)) < 1 -> {
                this.divide(BigDecimal(10000)
                        .setScale(2, BigDecimal.ROUND_HALF_UP), 2, BigDecimal.ROUND_HALF_UP)
                        .toString() + "万" + unit
            }
            else -> {
                this.divide(BigDecimal(100000000)
                        .setScale(2, BigDecimal.ROUND_HALF_UP), 2, BigDecimal.ROUND_HALF_UP)
                        .toString() + "亿" + unit
            }
        }
    }
    return null
}

/**
 * 切换线程
 * 在IO调度器中执行block，再在主线程中把结果交给success
 */
fun <T> switchThread(block: suspend CoroutineScope.() -> T, success: (T) -> Unit = {}) {
    // Starts on the main dispatcher, suspends while block runs on IO through switchThreadIO, then
    // calls success on the main thread with the result.
    GlobalScope.launch(Dispatchers.Main) {
        success(switchThreadIO { block() })
    }
}

private suspend fun <T> switchThreadIO(block: suspend CoroutineScope.() -> T) = withContext(Dispatchers.IO) { block() }

/**
 * Builds a new list holding each element's toString in the same order; an empty list gives an
 * empty list.
 */
fun LinkedList<Any>.toAnyString(): LinkedList<String> {
    val linked = LinkedList<String>()
    this.forEach {
        linked.add(it.toString())
    }
    return linked
}

/**
 * 延时运行
 */
fun timeDelay(time: Long, block: () -> Unit = {}) {
    // Handler() with no arguments binds to the calling thread's Looper, so this must be called on
    // a thread that has one, and block runs on that thread after time milliseconds.
    Handler().postDelayed(object : java.lang.Runnable {
        override fun run() {
            block.invoke()
        }
    }, time)
}

/**
 * 限制输入的最大金额
 * @param max String 传入最大金额，默认为99999999.99
 */
fun EditText.formatMaximum(max: String = "99999999.99") {
    // setText and setSelection inside these callbacks change the text again, so the watcher runs
    // again on the corrected value.
    addTextChangedListenerEx(
            onTextChanged = { s: CharSequence?, _: Int, _: Int, _: Int ->
                if (s.toString().contains(".") && (s?.length ?: 0) - 1 - s.toString().indexOf(".") > 2) {
                    // Keeps at most two digits after the point: "12.345" has 3 of them, so it is
                    // cut to "12.34".
                    var s1 = s.toString().subSequence(0, s.toString().indexOf(".") + 3)
                    setText(s1)
                    setSelection(s1.length)
                }
                if (s.toString().trim().substring(0) == ".") {
                    // A lone "." becomes "0." with the cursor after the point.
                    setText("0$s")
                    setSelection(2)
                }
                if (s.toString().startsWith("0")
                        && s.toString().trim().length > 1
                        && s.toString().substring(1, 2) != ".") {
                    // A leading zero followed by anything but "." is reset to "0", so "05" becomes
                    // "0".
                    setText(s?.subSequence(0, 1))
                    setSelection(1)
                    return@addTextChangedListenerEx
                }
            },
            afterTextChanged = {
                it?.run {
                    if (length == 0) {
                        return@run
                    }
                    // Editable.delete fires the watchers again, just as setText does.
                    if (length == 1 && it.toString() == ".") {
                        delete(0, 1)
                    }
                    // max must be numeric text, since BigDecimal(String) throws otherwise.
                    val bigDecimal: BigDecimal = BigDecimal(max)
                    // The elvis binds before >=, so non-numeric text counts as 0 and passes;
                    // typing "999999999" against the default max exceeds it, loses its last
                    // character and shows a toast.
                    if (it.toString().toBigDecimalOrNull()?.compareTo(bigDecimal) ?: 0 >= 1) {
                        val index = length
                        delete(index - 1, index)
                        ToastUtils.s(context, "目标不能超过${bigDecimal}元")
                    }
                }
            }
    )
    // When focus leaves an empty field, the field is filled with "0.00".
    setOnFocusChangeListener { _, hasFocus ->
        if (!hasFocus && (text == null || text.isEmpty())) {
            setText("0.00")
            setSelection(text.length)
        }
    }
}

/**
 * @param number Array<out Any>
 * @return Double
 */
fun bigDecimalFormatNumber(vararg number: Any): Double {
    // The first argument becomes the running total and each later one is added to it, all parsed
    // from toString; (1, "2.5", 0.1) gives 3.6, no arguments give 0.0, and non-numeric text
    // throws.
    var bigDecimal: BigDecimal? = null
    number.forEach {
        val b = BigDecimal(it.toString())
        bigDecimal ?: kotlin.run {
            bigDecimal = b
            return@forEach
        }
        bigDecimal = bigDecimal?.add(b)
    }
    return bigDecimal?.toDouble() ?: 0.0
}

/**
 * 对字符串截取指定长度
 * @param length Int 截取长度
 * @param unit String 超出长度时拼接的字符串
 * @return String 返回的字符串
 */
fun String.formationLength(length: Int, unit: String): String {
    var str = this
    // "abcdef".formationLength(3, "...") gives "abc..."; a negative length always passes the check
    // and coerces to 0, leaving just unit.
    if (this.length > length) {
        str = "${this.substring(0, length.coerceAtLeast(0))}$unit"
    }
    return str
}

/**数字转换为dp2px*/
fun toDp2px(num: Int): Int = DensityUtil.dp2px(num)

/***将数字转换为sp2px*/
fun Number.textSpToPx(context: Context?): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this.toFloat(), context?.resources?.displayMetrics)
        
/**为View快速定制圆角背景
 * @param radius 默认统一圆角,若要固定可设置cornerRadii  圆角都不设置默认为8
 * @param solidColor 背景色
 * @param cornerRadii 左上 右上 右下 左下 的圆角
 */
fun View.setBackGround(
        radius: Float = 8f,
        @ColorRes
        solidColor: Int,
        vararg cornerRadii: Float = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
) {
    // setCornerRadii runs after cornerRadius and overrides it, so radius only matters through the
    // default array, which gives each of the four corners an x and y value.
    GradientDrawable().apply {
        cornerRadius = radius
        setCornerRadii(cornerRadii)
        setColor(resources.getColor(solidColor))
        // Inside apply, background resolves to the view's background, which is set to this
        // drawable.
        background = this
    }
}

/**
 * @Description:   点击结束当前Activity
 */
fun View.finishActivity() {
    // Does nothing when the view's context is not itself an Activity, such as a wrapper context.
    setOnClickListener {
        if (context is Activity) {
            (context as Activity).finish()
        }
    }
}

/**
 * @Description:   根据状态栏高度 修改View高度
 */
fun View.statusBarHeight() {
    // layoutParams must already exist; assigning it back makes the view lay out again with the
    // status bar height.
    layoutParams.apply {
        height = ScreenUtils.getStatusBarHeight(context)
        layoutParams = this
    }
}

/**
 * Same unconstrained measurement as customWH, but the width and height go straight to block.
 */
inline fun View.getMeasurement(block: (width: Int, height: Int) -> Unit) {
    measure(makeMeasureSpec(0, UNSPECIFIED), makeMeasureSpec(0, UNSPECIFIED))
    return block.invoke(measuredWidth, measuredHeight)
}

/**
 * 根据指定的正则表达式输入，删除匹配的内容
 * @param regex 正则表达式
 * @param block Function1<String, Unit>
 */
inline fun EditText.inputRegex(regex: String, crossinline block: (str: String) -> Unit) {
    // Only the first match is deleted per change; since delete fires afterTextChanged again, later
    // matches are removed in further rounds.
    addTextChangedListenerEx(
            afterTextChanged = {
                val input: String = it?.toString() ?: ""
                val pattern = Pattern.compile(regex)
                val matcher = pattern.matcher(input)
                if (matcher.find()) {
                    it?.delete(matcher.start(), matcher.end())
                }
            }
    )
}
