/*
 * Opens a three-level province, city and area picker on the add-customer screen and writes the
 * choice back to the activity. It reads options1Items, options2Items and options3Items, which must
 * already be filled, stores the chosen names in province, city and area, and shows them joined in
 * tvCustomerAddress.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.ixbebex.crm.R

class CustomerCityClickListener(var activity: AddCustomerActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        // Returns silently until all three option lists are loaded, so the picker never opens on
        // empty data.
        if (activity.options1Items.isEmpty() || activity.options2Items.isEmpty() || activity.options3Items.isEmpty()) return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(v.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        //条件选择器
        val pvOptions = OptionsPickerBuilder(activity, OnOptionsSelectListener { options1, options2, options3, view ->
            //返回的分别是三个级别的选中位置
            activity.province = if (activity.options1Items.size > 0) {
                activity.options1Items[options1].pickerViewText
            } else {
                ""
            }
            // The picker returns one position per level: with options1=2, options2=0 and
            // options3=1, city is options2Items[2][0] and area is options3Items[2][0][1]; empty
            // inner lists fall back to an empty string.
            activity.city = if (activity.options2Items.isNotEmpty() && activity.options2Items[options1].isNotEmpty()) {
                activity.options2Items[options1][options2]
            } else {
                ""
            }
            activity.area = if (activity.options2Items.isNotEmpty() && activity.options3Items[options1].isNotEmpty() && activity.options3Items[options1][options2].isNotEmpty()) {
                activity.options3Items[options1][options2][options3]
            } else {
                ""
            }
            // The parts are joined with single spaces, so an empty city or area still leaves its
            // separator in the text.
            activity.findViewById<TextView>(R.id.tvCustomerAddress).text = activity.province + " " + activity.city + " " + activity.area
        })
            .setTitleText("城市选择")
            .setDividerColor(Color.BLACK)
            .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
            .setContentTextSize(20)
            .build<Any>()
        pvOptions.setPicker(activity.options1Items, activity.options2Items, activity.options3Items)//三级选择器
        pvOptions.show()
    }

}
