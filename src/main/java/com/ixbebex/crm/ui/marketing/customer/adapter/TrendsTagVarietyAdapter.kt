/*
 * Builds one chip view per tag for a TagFlowLayout, styled from the bean's color. A null or empty
 * color falls back to a default. The literal "transparent" gives a grey outlined chip with no
 * fill. Any other color gives a chip with no border, a faint fill of that color and text in that
 * color.
 */
package com.ixbebex.crm.ui.marketing.customer.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.TrendsTagVarietyBean
import com.ixbebex.crm.util.DensityUtil
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

class TrendsTagVarietyAdapter(list: List<TrendsTagVarietyBean>) : TagAdapter<TrendsTagVarietyBean>(list) {

    override fun getView(parent: FlowLayout?, position: Int, t: TrendsTagVarietyBean?): View {
        val view= LayoutInflater.from(parent?.context).inflate(R.layout.common_item_tag,parent,false)
        view.findViewById<TextView>(R.id.tv_title).text=t?.tagName?:""
        val mdrawableNormal = GradientDrawable()//默认样式
        //标签组默认颜色  用户端展示判断颜色逻辑
        val color = when(t?.color.isNullOrEmpty()){
            true -> "#5969FF"
            false ->if (t?.color.isNullOrEmpty()) "#5969FF"  else  t?.color
        }

        // The match is exact and case-sensitive, since it uses ==.
        val transparent = "transparent"
        var isTransparent = false
        //如果返回值为透明色，默认灰色显示，取值："#999999"   // 用于文字显示颜色及背景底色
        val normalStrokeColor = if (transparent == color){ isTransparent =  true;"#999999"}else { color }
        // 用于边框颜色
        val drawableNormalColor = if (isTransparent) "#E5E5E5" else color

        //设置圆角度数
        val radius = DensityUtil.dp2px(2).toFloat()
        // The radius is 2dp in pixels; in the transparent case the stroke is 1dp of "#E5E5E5",
        // otherwise its width is 0.
        mdrawableNormal.cornerRadius = radius
        //设置默认标签按钮
        mdrawableNormal.setStroke(if (isTransparent) DensityUtil.dp2px(1) else 0, Color.parseColor(drawableNormalColor))//默认色
        // Replacing "#" with "#1A" adds an alpha byte, e.g. "#5969FF" becomes "#1A5969FF", a faint
        // tint; a color that already has alpha would give nine hex digits and parseColor throws.
        // The transparent case fills with 0.
        mdrawableNormal.setColor(if (isTransparent) 0 else Color.parseColor(normalStrokeColor?.replace("#", "#1A")))//默认色

        val textview = view.findViewById<TextView>(R.id.tv_title)
        // The cast needs the TextView's layout params to be MarginLayoutParams, or it throws
        // ClassCastException.
        val layoutParams = textview.layoutParams as ViewGroup.MarginLayoutParams

        layoutParams.rightMargin = DensityUtil.dp2px(10)
        layoutParams.bottomMargin = DensityUtil.dp2px(5)
        view.findViewById<TextView>(R.id.tv_title).layoutParams = layoutParams
        view.findViewById<TextView>(R.id.tv_title).setBackgroundDrawable(mdrawableNormal)
        view.findViewById<TextView>(R.id.tv_title).setTextColor(android.graphics.Color.parseColor(normalStrokeColor))
        return  view
    }
}
