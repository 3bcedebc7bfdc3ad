/*
 * A title bar view that inflates its own layout into itself, sets a white background and dark
 * text, then applies any title, images, right-hand text or background given as XML attributes.
 * Background color calls go to the inner root layout instead of the bar itself. Child views are
 * looked up by id on every access, both through the Kotlin properties and through the Java-style
 * get functions.
 */
package com.ixbebex.crm

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

class TitleBar @JvmOverloads constructor(context: Context,attrs:AttributeSet?=null,defStyleAttr:Int=0) :RelativeLayout(context,attrs,defStyleAttr){
    init {
        // Inflation must come first, because every later step finds child views by id.
        LayoutInflater.from(context).inflate(R.layout.layout_base_titlebar,this)
        // The defaults go first, so a background given in XML replaces the white one.
        setDefaultBGColor()
        setStyle(context,attrs)
    }

    private fun setStyle(context: Context,attrs: AttributeSet?){
        attrs?.let {
            // The indices 0 to 4 must match the positions of the attributes in
            // R.styleable.TitleBar; if those positions shift, each read returns a different
            // attribute.
            val array = context.obtainStyledAttributes(it,R.styleable.TitleBar)
            // 标题文字
            val title = array.getString(4)
            findViewById<AppCompatTextView>(R.id.titleBarTitle).text = title

            // 左侧图片
            val leftImg = array.getDrawable(1)
            leftImg?.let {
                findViewById<AppCompatImageView>(R.id.titleBarLeftImg).setImageDrawable(it)
            }

            // 右侧图片，设置后隐藏右侧文字
            val rightImg = array.getDrawable(2)
            rightImg?.let {
                findViewById<AppCompatImageView>(R.id.titleBarRightImg).setImageDrawable(it)
                findViewById<AppCompatTextView>(R.id.titleBarRightTxt).visibility = View.GONE

            }
            // 右侧文字
            val rightTxt = array.getString(3)
            // The right-hand text is used only when there is no right image; with both set, the
            // image shows and the text stays hidden and empty.
            if (rightImg == null && rightTxt != null){
                findViewById<AppCompatTextView>(R.id.titleBarRightTxt).text = rightTxt
            }

            // 根布局背景
            val rootBg = array.getDrawable(0)
            rootBg?.let {
                findViewById<RelativeLayout>(R.id.titleBarRoot).background = it
            }

            // Every read must come before this, because the TypedArray goes back to the pool here.
            array.recycle()
        }
    }

    private fun setDefaultBGColor(){
        // 设置根布局默认背景颜色为白色
        this.setBackgroundColor(ContextCompat.getColor(context,R.color.c_FFF))
        // 设置标题文字颜色默认为黑色
        findViewById<AppCompatTextView>(R.id.titleBarTitle).setTextColor(ContextCompat.getColor(context,R.color.c_222))
        // 设置标题右边文字按钮颜色默认为黑色
        findViewById<AppCompatTextView>(R.id.titleBarRightTxt).setTextColor(ContextCompat.getColor(context,R.color.c_222))
    }

    // 设置根布局的背景颜色
    override fun setBackgroundColor(color: Int) {
        // setDefaultBGColor calls this override, so the default white lands on titleBarRoot, where
        // an XML background set later replaces it.
        findViewById<RelativeLayout>(R.id.titleBarRoot).setBackgroundColor(color)
    }

    // Callers use these views both as properties and through the get functions below.
    @get:JvmName("titleBarTitle")
    val titleBarTitle: TextView
        get() = getTitleBarTitle()
    /**
     * Each getter needs its JvmName: a plain getter would compile to getTitleBarLeftLayout(),
     * which is the same JVM signature as the function below and would clash with it.
     */
    @get:JvmName("titleBarLeftLayout")
    val titleBarLeftLayout: FrameLayout
        get() = getTitleBarLeftLayout()

    // 获取标题TextView
    fun getTitleBarTitle() : TextView{
        return findViewById<AppCompatTextView>(R.id.titleBarTitle)
    }

    // 获取返回按钮点击viewGroup容器
    fun getTitleBarLeftLayout() : FrameLayout{
        return findViewById<FrameLayout>(R.id.titleBarLeftLayout)
    }

    //获取返回按钮
    fun getTitleBarLeftImage() : AppCompatImageView{
        return findViewById<AppCompatImageView>(R.id.titleBarLeftImg)
    }



}
