/*
 * Drives the customer-type tab of AllCustomerActivity. A pick in ChoiceCustomerTypeDialog sets the
 * activity's type filter and tab label, then reloads the list from page 1. The dismiss callback
 * restyles the tab and sets customerAllTypeDialog to null. Whether the dropdown is open depends
 * only on that activity field being non-null, and the other tab listeners dismiss the same fields,
 * so only one dropdown is open at a time.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lxj.xpopup.XPopup
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.CustomerType

/**
 * 客户分类按钮点击监听器
 *
 * 行为：
 * 1. 若分类弹窗已开（`customerAllTypeDialog != null`）→ 关闭之（toggle 关闭）
 * 2. 否则：先关闭其它联动弹窗（choiceCustomerDialog / choiceTimeDialog /
 *    customerAllFilterDialog / checkDuplicateDialog），再创建 [ChoiceCustomerTypeDialog]，
 *    注册 setOnClick / setDimssCallBack，并 XPopup.Builder 弹出
 */
internal class AllTypeClickListener(
    private val activity: AllCustomerActivity,
    private val customerTypes: List<CustomerType>
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Toggle: a non-null field means the type dropdown is open, so this tap closes it.
        if (activity.customerAllTypeDialog != null) {
            //todo 弹窗出现的时候点击取消关闭弹窗
            activity.customerAllTypeDialog?.dismiss()
        } else {
            // Sibling dropdowns are dismissed first so that only one panel is open under the tab
            // row.
            activity.choiceCustomerDialog?.dismiss()
            activity.choiceTimeDialog?.dismiss()
            activity.customerAllFilterDialog?.dismiss()
            activity.checkDuplicateDialog?.dismiss()
            // The dialog and this listener share customerTypes, so the index the dialog reports
            // can be looked up here in the same list.
            activity.customerAllTypeDialog = ChoiceCustomerTypeDialog(activity, customerTypes)
            //todo 点击全部客户
            activity.customerAllTypeDialog?.onClick = {
                // Once a type has been picked, the tab keeps its highlighted style after the
                // dropdown closes.
                activity.selectDialog2 = true
                // `it` indexes the same customerTypes list the dialog was built from. An entry
                // with a null key sets type to null.
                if (customerTypes[it].key == null) {
                    activity.type = null
                } else {
                    activity.type = customerTypes[it].key
                }
                activity.findViewById<TextView>(R.id.tvSelectCustomer).text = customerTypes[it].value
                activity.pageNo = 1
                activity.initCustomer()
            }

            //todo 全部客户弹窗取消
            activity.customerAllTypeDialog?.dimssCallBack = {
                if (activity.selectDialog2) {
                    // selectDialog2 picks the highlighted or the plain style for the closed tab;
                    // in both cases the arrow points down.
                    activity.findViewById<ImageView>(R.id.imgCustomerStatus)
                        .setImageResource(R.mipmap.pull_down_on_icon)
                    activity.findViewById<TextView>(R.id.tvSelectCustomer)
                        .setTextColor(ContextCompat.getColor(activity, R.color.select_text))
                } else {
                    activity.findViewById<ImageView>(R.id.imgCustomerStatus)
                        .setImageResource(R.mipmap.pull_down_icon)
                    activity.findViewById<TextView>(R.id.tvSelectCustomer)
                        .setTextColor(ContextCompat.getColor(activity, R.color.c_222222))
                }

                // Resetting the field to null is what lets the next tap reopen the dialog.
                activity.customerAllTypeDialog = null
            }
            // Switches the tab to its open look (up arrow, highlighted label) before the popup
            // shows; dimssCallBack undoes it.
            activity.findViewById<ImageView>(R.id.imgCustomerStatus).setImageResource(R.mipmap.pull_up_on_icon)
            activity.findViewById<TextView>(R.id.tvSelectCustomer)
                .setTextColor(ContextCompat.getColor(activity, R.color.select_text))
            // Anchored under linearTab and shifted up by 10. With click-through and no
            // outside-touch dismissal, a tap on this tab reaches the listener and closes the
            // dropdown. isDestroyOnDismiss fits the rule that each opening builds a new dialog.
            XPopup.Builder(activity)
                .atView(activity.findViewById<LinearLayout>(R.id.linearTab))
                .offsetY(-10)
                .isClickThrough(true)
                .dismissOnTouchOutside(false)
                .isDestroyOnDismiss(true)
                .asCustom(activity.customerAllTypeDialog)
                .show()
        }
    }
}
