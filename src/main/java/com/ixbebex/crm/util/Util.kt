/*
 * Gathers stateless UI helpers for an Android CRM app: window dimming, clipboard copy, dialer and
 * SMS intents, text placeholders, price and decimal-input formatting, and fixed code-to-label
 * option lists. The two trends renderers scan text for brace-delimited JSON objects, parse each
 * into a TrendsContentInfo and substitute the object's name. One of them produces HTML; the other
 * builds clickable, coloured spans on a TextView. The toast functions at the bottom all funnel
 * into one private showToast. The option lists are MutableLists held by a singleton, so a change
 * made by one caller is seen by every later reader.
 */
package com.ixbebex.crm.util

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.enums.PopupPosition
import com.lxj.xpopup.interfaces.OnSelectListener
import com.ixbebex.commonlibrary.util.GsonUtils
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.ItemData
import com.ixbebex.crm.entity.TrendsContentInfo
import com.ixbebex.crm.ui.marketing.trends.adapter.OrderEnum
import java.util.HashMap
import java.util.Locale
import java.util.regex.Pattern
import java.util.regex.PatternSyntaxException

object Util {

    /**
     * Dims the window by setting its alpha. An alpha of exactly 1 counts as a restore and clears
     * FLAG_DIM_BEHIND; any other value sets that flag. The edited attributes only take effect once
     * they are reassigned to the window at the end.
     */
    fun setBackgroundAlpha(activity: Activity, bgAlpha: Float) {
        val lp = activity.window
            .attributes
        lp.alpha = bgAlpha
        if (bgAlpha == 1f) {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        } else {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        activity.window.attributes = lp
    }

    fun CopyTextToClipboard(context: Context, text: String) {
        // If the clipboard service is unavailable the safe cast yields null and the copy is
        // skipped without error.
        val clipboard = context .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clip = ClipData.newPlainText("Label", text)
        clipboard?.setPrimaryClip(clip)
    }

    /**
     * 打电话
     */
    fun call(context: Context, phone: String) {
        // ACTION_DIAL only opens the dialer prefilled with the number rather than placing the
        // call. NEW_TASK lets a non-activity context start it.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    /**
     * 发短信
     */
    fun sendMag(context: Context, phone: String) {
        val uri: Uri = Uri.parse("smsto:$phone")
        // ACTION_SENDTO with an smsto: URI targets messaging apps, prefilled with the number and
        // an empty body.
        val intent = Intent(Intent.ACTION_SENDTO, uri)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("sms_body", "")
        context.startActivity(intent)
    }


    fun validationFormat(psd: String?): Boolean {
        // 密码由字母加数字组成，至少6位
        val format = "^(?![0-9]+\$)(?![a-zA-Z]+\$)[0-9A-Za-z]{6,}\$"
        // Example: "abc123" matches, while "123456" (digits only), "abcdef" (letters only) and
        // "ab12" (too short) do not. Any character other than an ASCII letter or digit also fails.
        val p = Pattern.compile(format)
        val m = p.matcher(psd)
        return m.matches()
    }


    /**
     * 表单字段值为空获取默认值“--”
     *
     * @param textView 文本控件
     * @param text 当前需要获取的值
     */
    fun setTextWithPlaceholder(
        textView: TextView,
        text: String?,
        placeholder: String = "--"
    ) {
        // The text is trimmed and the placeholder is used when it is null or blank, so "  x "
        // shows "x" and "   " shows "--".
        var textContent: String = placeholder
        if (text != null) {
            val trimText = text.trim()
            if (!TextUtils.isEmpty(trimText)) textContent = trimText
        }
        textView.text = textContent
    }

    /**
     * 表单字段值为空获取默认值“”
     *
     * @param textView 文本控件
     * @param text 当前需要获取的值
     */
    fun setTextWithEmptyPlaceholder(textView: TextView, text: String?) {
        setTextWithPlaceholder(textView, text, "")
    }

    /**
     * Colour follows state: c_222 when enabled, c_999 when disabled.
     */
    fun setTextViewEnable(textView: TextView, enabled: Boolean){
        textView.isEnabled = enabled
        if (enabled) textView.setTextColor(textView.resources.getColor(R.color.c_222))
        else textView.setTextColor(textView.resources.getColor(R.color.c_999))
    }

    /**
     * Linear search that returns the title of the first entry whose type equals the key, or an
     * empty string when nothing matches. It suits mapping a code from the option lists below to
     * its label.
     */
    fun getItemDataValueByKey(key: String, list: List<ItemData>): String {
        for (data in list) {
            if (key == data.type) return data.title
        }
        return ""
    }

    /**
     * 小数位保留两位精度
     */
    fun formatPrice(price: String?): String {
        // "3" gives "3.00". The separator is always ".", and non-numeric text throws.
        return if (TextUtils.isEmpty(price)) "0.00" else String.format(Locale.US, "%.2f", price!!.toDouble())
    }

    /**
     * 限制小数点后位数，默认两位
     */
    fun limitDecimalNumberCount(
        s: Editable,
        n: Int = 2
    ) {
        // The Editable is changed in place, and at most one character is removed by each rule per
        // call.
        val temp = s.toString()
        val position = temp.indexOf(".")

        // 2.删除.后面超出限制的数字
        if (position != -1) {
            // A leading dot gets a zero prepended, so ".5" becomes "0.5".
            if (temp.startsWith(".") && position == 0) {
                s.insert(0, "0")
            }
            // With n = 2, "1.234" has three digits after the dot, so the character at position + n
            // + 1 (the "4") is deleted, giving "1.23". Only one surplus digit is dropped per call.
            if (temp.length - position - 1 > n) {
                s.delete(position + n + 1, position + n + 2)
            }
        }

        // 1.过滤0开头的数字
        if (temp.startsWith("0") && temp.length > 1) {
            // A leading zero is removed only when a digit follows it: "05" becomes "5", while
            // "0.5" is kept because its dot sits at position 1.
            if (position == -1 || position > 1) {
                //0后面直接是数字的
                s.delete(0, 1)
            }
        }
    }


    /**
     * Registers a long press that shows a one-item attach popup above the view, using custom
     * layouts. Choosing the item passes the view's text, read at selection time, to clipPlainText.
     * Returning true consumes the long press.
     */
    fun showClipPopup(context: Context, view: TextView){
        val popupBuilder = XPopup.Builder(context)
            .watchView(view)
            .popupPosition(PopupPosition.Top)
            .isDarkTheme(false)
            .hasShadowBg(false)
            .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
        view.setOnLongClickListener { v: View? ->
            popupBuilder.asAttachList(arrayOf<String>("复制"), null,
                OnSelectListener { position, text ->
                    clipPlainText(
                        view.text.toString()
                    )
                }, R.layout.layout_clipboard_custom, R.layout.item_clipboard_text
            )
                .show()
            true
        }
    }

    /**
     * Each {…} group is parsed as JSON and replaced by its name, padded with spaces. The name is
     * wrapped in <b> when showBold is set and the item is bold or highlighted; an empty name
     * removes the group. Newlines become <br> only when braces are present. The result is parsed
     * as HTML, so any other markup in the content is interpreted too.
     */
    fun getTrendsContent(content: String?, showBold: Boolean = true): CharSequence {
        if (TextUtils.isEmpty(content)) return ""
        var content = content!!
        // The reluctant .+? ends each match at the first closing brace, so group 1 is a single
        // braced object such as {"name":"A"}.
        val p = Pattern.compile("(\\{(.+?)\\})")
        if (content.contains("{") && content.contains("}")) {
            val m = p.matcher(content)
            val gson = Gson()
            // The matcher walks the original string while replacements go into content, so every
            // group is still found after earlier substitutions.
            while (m.find()) {
                val param = m.group(1)
                val info: TrendsContentInfo = gson.fromJson(param, TrendsContentInfo::class.java)
                var head = info.name ?: ""
                val bold: Boolean = info.bold!!
                val highLight: Boolean = info.highLight!!
                if(TextUtils.isEmpty(head)) {
                    head = ""
                }else if(showBold && (bold || highLight)) {
                    head = " <b>$head</b> "
                }
                content = content.replace(param!!, " "+head+" ").replace("\n", "<br>").trim()
            }
        }
        // The flags overload is used on API 24 and above, where the one-argument form is
        // deprecated.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY)
        }else Html.fromHtml(content)


    }

    /**
     * 动态内容处理
     */
    fun getTrendsContentDealWith(
        view: TextView, content: String?,
        clickColor: Int = R.color.blue_5969ff,
        unClickColor: Int = R.color.gray_99,
        userColor: Int = R.color.black_22,
        callBack: (type: String, id: String) -> Unit = { t: String, id: String -> }
    ) {
        // Null or empty content clears the view and returns before the movement method is set.
        if (TextUtils.isEmpty(content)) {
            view.text = ""
            return
        }
        var index = 0
        // A transparent highlight hides the background that LinkMovementMethod draws behind a
        // pressed span.
        view.highlightColor = Color.TRANSPARENT
        var content = content ?: ""
        if (content.contains("{") && content.contains("}")) {
            val p = Pattern.compile("(\\{(.+?)\\})")
            val m = p.matcher(content)
            val mapAll = HashMap<String, TrendsContentInfo?>()
            // Each group is replaced by its trimmed name plus a trailing space, and that
            // replacement text is the key under which its info is stored. Two items with the same
            // name share one key, so the later info wins.
            while (m.find()) {
                val param = m.group(1) ?: ""
                val info: TrendsContentInfo? = GsonUtils.fromJson(param, TrendsContentInfo::class.java)
                val head = (if(index == 1) " " else "") + (info?.name?.trim() ?: "") + " "
                content = content.replace(param, head)
                mapAll[head] = info
                index++
            }
            Log.d("编号------>", content)
            val builder = SpannableStringBuilder(content)
            for ((matChars, value) in mapAll) {
                // Keys are searched literally through Pattern.quote, so every occurrence in the
                // built text is styled, including identical text that was never a placeholder.
                val m = Pattern.compile(Pattern.quote(matChars)).matcher(builder)
                while (m.find()) {
                    Log.d("编号------>", m.group())
                    builder.setSpan(
                        object : ClickableSpan() {
                            override fun onClick(widget: View) {
                                // USER items never fire the callback. Any other item fires it,
                                // with its type and id, only when click is true.
                                if(value?.type != "USER") {
                                    if (value?.click == true) callBack(value.type!!, value.id!!)
                                }
                            }
                            override fun updateDrawState(ds: TextPaint) {
                                // The colour is first chosen by the click flag. The userColor
                                // override then applies to every type except the three OrderEnum
                                // values, so only those keep the click-based colour.
                                if (value?.click == true) ds.color = view.context.resources.getColor(clickColor)
                                else ds.color = view.context.resources.getColor(unClickColor)
                                if(value?.type != OrderEnum.REPAY_PLAN.value
                                    && value?.type != OrderEnum.RECEIPT.value
                                    && value?.type != OrderEnum.INVOICE.value
                                ) ds.color = view.context.resources.getColor(userColor)
                                ds.isUnderlineText = false
                                ds.clearShadowLayer() // 清除文字内容的阴影
                            }
                        },
                        m.start(),
                        m.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // Bold is layered on top of the clickable span when the item is bold or
                    // highlighted.
                    if(value?.bold == true || value?.highLight == true) builder.setSpan(
                        StyleSpan(Typeface.BOLD), m.start(), m.end(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE)

                }
            }
            view.text = builder
        } else {
            view.text = content
        }
        // ClickableSpan onClick needs this movement method to receive touches. It is set even when
        // no placeholders were found.
        view.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * 提取中文文字
     */
    @Throws(PatternSyntaxException::class)
    fun stringFilter1(str: String?, block: () -> Unit): String{
        // Removes every character outside U+4E00–U+9FA5, so "ab张三 1" gives "张三". If at least one
        // character is removed, block runs once, before filtering.
        val regEx = "[^\u4E00-\u9FA5]" //只保留汉字
        val p = Pattern.compile(regEx)
        val m = p.matcher(str)
        if(m.find()) block.invoke()
        // 这里的.trim()是去除首尾空格
        return m.replaceAll("").trim()
    }

    /**
     * Code-to-label pairs for pickers, looked up with getItemDataValueByKey. This list and the
     * target-type list start with an entry whose code is empty.
     */
    val customerTypeItemList: MutableList<ItemData> = mutableListOf(
        ItemData("", "全部类型"),
        ItemData("PERSONAL", "个人客户"),
        ItemData("COMPANY", "企业客户"),
        ItemData("GOVERNMENT", "政府事业单位"),
    )

    val targetTypeItemList: MutableList<ItemData> = mutableListOf(
        ItemData("", "全部类型"),
        ItemData("USER", "考核人员"),
        ItemData("CUSTOMER", "考核客户"),
        ItemData("PRODUCT", "考核产品"),
    )

    val invoiceTypeItemList: MutableList<ItemData> = mutableListOf(
            ItemData("VAT", "增值税普通发票"),
            ItemData("VATS", "增值税专用发票"),
            ItemData("NTGMP", "国税通用机打发票"),
            ItemData("LTGMP", "地税通用机打发票"),
            ItemData("RECEIPT", "收据"),
    )

    val titleTypeItemList: MutableList<ItemData> = mutableListOf(
        ItemData("PERSON", "个人"),
        ItemData("BUSINESS", "企业"),
    )

    val repaymentPlanTypeItemList: MutableList<ItemData> = mutableListOf(
        ItemData("COMMON", "常规"),
        ItemData("ADVANCE", "预收款"),
        ItemData("BALANCE", "尾款"),
        ItemData("BOND", "保证金"),
    )

    val repaymentPlanStatusItemList: MutableList<ItemData> = mutableListOf(
        ItemData("UNREPAY", "未收款"),
        ItemData("REPAY", "已收款"),
        ItemData("PART_REPAY", "部分收款"),
        ItemData("BAD_DEBT", "已坏账"),
        ItemData("PART_BAD_DEBT", "部分坏账"),
    )

    val payTypeList: MutableList<ItemData> = mutableListOf(
        ItemData("BANK", "网银转账"),
        ItemData("CASH", "现金"),
        ItemData("CHECK", "支票"),
        ItemData("WIRE_TRANSFER", "电汇"),
        ItemData("ACCEPTANCE_BILL", "承兑汇票"),
    )

    val trendsFollowUpTypeList: MutableList<ItemData> = mutableListOf(
        ItemData("NETWORK", "网络拜访"),
        ItemData("FACE", "当面拜访"),
        ItemData("TELEPHONE", "电话拜访"),
    )

    val trendsFollowUpBusinessTypeList: MutableList<ItemData> = mutableListOf(
        ItemData("SALE_CHANCE", "销售机会"),
        ItemData("CONTRACT_ORDER", "合同订单"),
    )

}

/**
 * Toasts used across the app, as an extension of the context or with the context as the first
 * argument. Nothing is shown without a context or with an empty message.
 */
@JvmName("showShortCenterToastOn")
fun Context?.showShortCenterToast(msg: String?) = showToast(this, msg, Toast.LENGTH_SHORT, true)

fun showShortCenterToast(context: Context?, msg: String?) = showToast(context, msg, Toast.LENGTH_SHORT, true)

@JvmName("showShortToastOn")
fun Context?.showShortToast(msg: String?) = showToast(this, msg, Toast.LENGTH_SHORT, false)

fun showShortToast(context: Context?, msg: String?) = showToast(context, msg, Toast.LENGTH_SHORT, false)

@JvmName("showLongCenterToastOn")
fun Context?.showLongCenterToast(msg: String?) = showToast(this, msg, Toast.LENGTH_LONG, true)

fun showLongCenterToast(context: Context?, msg: String?) = showToast(context, msg, Toast.LENGTH_LONG, true)

private fun showToast(context: Context?, msg: String?, duration: Int, center: Boolean) {
    // Null contexts and null or empty messages are ignored, so callers need not check them first.
    if (context == null || TextUtils.isEmpty(msg)) return
    // The application context is used, so the toast does not keep a reference to a calling
    // activity.
    val toast = Toast.makeText(context.applicationContext, msg, duration)
    // Centred toasts use zero offsets; others keep the system's default position.
    if (center) toast.setGravity(Gravity.CENTER, 0, 0)
    toast.show()
}
