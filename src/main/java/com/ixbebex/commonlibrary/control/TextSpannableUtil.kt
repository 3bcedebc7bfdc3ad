/*
 * Styles TextView text by running a regex over the view's current plain text and attaching spans
 * at each match. The number helpers, addTextClick and textRegexReplaceColor read textView.text as
 * a String, build a fresh SpannableStringBuilder or SpannableString from it, add color, size, bold
 * or clickable spans at each matcher range, and assign the result back to the view;
 * textRegexSelectColor instead returns the builder to the caller. The matcher always runs over the
 * same string the builder was made from, so match offsets line up with builder positions. Spans
 * already on the view are not carried over, since only toString() is copied.
 */
package com.ixbebex.commonlibrary.control

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import java.util.regex.Pattern

// 字符颜色相关插件
object TextSpannableUtil {

    //仅数字（阿拉伯数字，含小数点）变色
    // [size:字体大小，color：字体颜色]
    val textRegexSelectNumberColor = fun(textView: TextView, size: Int, @ColorRes color: Int) {
        // Built from toString(), so any spans the view already had are dropped and only the new
        // ones remain.
        val msp = SpannableStringBuilder(textView.text.toString())
        // Each match is a single digit or a single dot, so "3.14" yields four separate matches and
        // four pairs of spans rather than one span over the number.
        val rex = "[0-9]|(\\.)"
        val pattern = Pattern.compile(rex)
        val matcher = pattern.matcher(textView.text.toString())
        while (matcher.find()) {
            msp.setSpan(
                ForegroundColorSpan(textView.context.resources.getColor(color)),
                matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Without the dip flag the size is in pixels, unlike textRegexReplaceColor, which
            // passes true and sizes in dp.
            msp.setSpan(
                AbsoluteSizeSpan(size),
                matcher.start(),
                matcher.end(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
        // Assigning the builder replaces the view's text with the styled copy.
        textView.text = msp
    }
    // 更改字符串部分颜色
    val textRegexSelectColor =
        fun(text: String, regex: Regex, context: Context, @ColorRes color: Int): SpannableStringBuilder {

            // The caller gets the builder back and decides where to show it; no view is changed
            // here.
            val mSpan = SpannableStringBuilder(text)
            // Only the pattern text of the Regex is reused, so any options it was built with are
            // replaced by case-insensitive matching and DOTALL, where '.' also matches line
            // breaks.
            val pattern = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE or Pattern.DOTALL)
            val matcher = pattern.matcher(text)
            while (matcher.find()) {
                mSpan.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(context, color)),
                    matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return mSpan
        }
    /**
     * 仅数字（阿拉伯数字，含小数点）变色加粗
     *  [size:字体大小]
     *  [color：字体颜色]
     *  [bold：是否加粗]
     */
    val textRegexSelectNumberBoldColor = fun (textView: TextView, size: Int,bold:Boolean, @ColorRes color: Int){
        // Same digit and dot matching as textRegexSelectNumberColor, with an optional bold span
        // added on each match.
        val msp = SpannableStringBuilder(textView.text.toString())
        val rex = "[0-9]|(\\.)"
        val pattern = Pattern.compile(rex)
        val matcher = pattern.matcher(textView.text.toString())
        while (matcher.find()) {
            msp.setSpan(
                ForegroundColorSpan(textView.context.resources.getColor(color)),
                matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            msp.setSpan(
                AbsoluteSizeSpan(size),
                matcher.start(),
                matcher.end(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            // When bold is false only color and size are applied, matching
            // textRegexSelectNumberColor.
            if (bold) {
                msp.setSpan(
                    StyleSpan(Typeface.BOLD),
                    matcher.start(),
                    matcher.end(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                ); // 粗体
            }
        }
        textView.text = msp

    }

    /**
     *
     * @param view TextView
     * @param regular String 正则表达的内容
     * @param colorRes Int 设置的颜色的res
     * @param click Function1<String, Unit>
     */
    val addTextClick =
        fun(view: TextView, regular: String, @ColorRes colorRes: Int, click: ((text: String) -> Unit)) {
            val text = view.text.toString()
            //设置背景颜色透明
            view.highlightColor = Color.TRANSPARENT

            // On empty text no spans are set and the text is left as is, but the movement method
            // below is still installed.
            if (text.isNotEmpty()) {
                val spanableInfo = SpannableString(text)
                val p = Pattern.compile(regular) //正则表达式
                val m = p.matcher(text)
                while (m.find()) {
                    // Each iteration gets its own clickText, so every span passes the exact text
                    // it covers to click.
                    val clickText = m.group()
                    Log.e("=======", clickText)
                    val myClick = object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            click(clickText)
                        }

                        // Overriding the draw state replaces the default link look: the text takes
                        // colorRes, with no underline and no shadow.
                        override fun updateDrawState(ds: TextPaint) {
                            ds.color = view.context.resources.getColor(colorRes)//设置文字颜色
                            ds.isUnderlineText = false//不显示下划线
                            ds.clearShadowLayer()
                        }
                    }


                    spanableInfo.setSpan(
                        myClick, m.start(), m.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                }
                view.text = spanableInfo
            }

            //设置了才能点击
            view.movementMethod = LinkMovementMethod.getInstance()

        }

    /**
     * 替换字符并设置颜色和字体大小
     * @param textView TextView
     * @param regular String
     * @param fontSize Int
     * @param color Int
     * @param replaceTextRegular String
     */
    fun textRegexReplaceColor(
        textView: TextView,
        regular: String,
        fontSize: Int = 12,
        color: Int,
        replaceTextRegular: String = ""
    ) {
        // As in the other helpers, spans start from plain text, so earlier styling on the view is
        // lost.
        val mSpan = SpannableStringBuilder(textView.text.toString())
        //通过正则表达式，找到符合要求的“子串”，然后设置颜色和字体大小
        val pattern = Pattern.compile(Pattern.quote(regular))
        // Pattern.quote makes regular a literal, so "1.5" matches only "1.5" and not "125".
        val matcher = pattern.matcher(textView.text.toString())
        while (matcher.find()) {
            // color goes through resources.getColor, so it must be a color resource id, not an
            // ARGB value.
            mSpan.setSpan(
                ForegroundColorSpan(textView.context.resources.getColor(color)),
                matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // The true flag sizes in dp, so the default fontSize of 12 gives 12dp text.
            mSpan.setSpan(
                AbsoluteSizeSpan(fontSize, true),
                matcher.start(),
                matcher.end(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )

        }

        //需要替换的字符串
        if (replaceTextRegular.isNotEmpty()) {
            // Matched on the original string, so these offsets stay valid in mSpan.
            val pattern = Pattern.compile(Pattern.quote(replaceTextRegular))
            val matcher = pattern.matcher(textView.text.toString())

            while (matcher.find()) {

                // A size of 0 shrinks the match so it takes no visible room while still staying in
                // the text.
                mSpan.setSpan(
                    AbsoluteSizeSpan(0, true),
                    matcher.start(),
                    matcher.end(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )

            }

        }
        textView.text = mSpan


    }

    //正则匹配
    private fun String.containRegular(regular: String): Boolean {
        // matches() needs the whole string to fit the pattern, unlike the find() loops above: "12"
        // fits "[0-9]+" but "a12" does not.
        val pattern = Pattern.compile(regular) //正则表达式
        val matcher = pattern.matcher(this)
        return matcher.matches()
    }

}
