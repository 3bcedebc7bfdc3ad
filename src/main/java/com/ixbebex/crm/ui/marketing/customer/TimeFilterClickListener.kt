/*
 * Handles taps on the time-sort tab of the customer list by toggling a ChoiceTimeDialog anchored
 * under linearTab. Opening it closes the other filter dialogs held by the activity, builds a new
 * dialog, and wires four sort-option callbacks plus a dismiss callback. Each sort option writes
 * sortColumn and sortRule on the activity, updates the tab label and the head arrow, resets pageNo
 * to 1 and calls initCustomer. The activity's choiceTimeDialog field is the shared open/closed
 * state: non-null means open, and the dismiss callback sets it back to null so the next tap builds
 * a fresh dialog.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lxj.xpopup.XPopup
import com.ixbebex.crm.R

/**
 * 筛选：时间排序按钮点击监听器
 *
 * 1. 现有弹窗不为空 → 关闭弹窗
 * 2. 否则：关闭联动弹窗（customerAllTypeDialog / customerAllFilterDialog / checkDuplicateDialog / choiceCustomerDialog）
 *    → 创建 ChoiceTimeDialog + dismiss/create/update/follow/back 5 回调注册
 * 3. XPopup.Builder asCustom show
 */
internal class TimeFilterClickListener(private val activity: AllCustomerActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        // Acts as a toggle: in this listener the field is cleared only inside dimssCallBack, so a
        // second tap while the dialog is showing closes it instead of stacking another.
        if (activity.choiceTimeDialog != null) {
            //todo 弹窗出现的时候点击取消关闭弹窗
            activity.choiceTimeDialog?.dismiss()
        } else {
            //todo 关闭其它弹窗
            activity.choiceCustomerDialog?.dismiss()
            // The other filter popups are closed first so that only one dropdown sits under the
            // tab at a time.
            activity.customerAllTypeDialog?.dismiss()
            activity.customerAllFilterDialog?.dismiss()
            activity.checkDuplicateDialog?.dismiss()
            // The new dialog is stored on the activity before the callbacks below are set, so each
            // `?.` assignment reaches it and other listeners can see that it is open.
            activity.choiceTimeDialog = ChoiceTimeDialog(activity, activity.sortColumn, activity.sortRule,activity.fromSea)
            //todo 创建时间弹窗关闭
            activity.choiceTimeDialog?.dimssCallBack = {
                if (activity.selectDialog1) {
                    // selectDialog1 becomes true once any time option has been picked, so after
                    // closing, the tab stays highlighted; otherwise it returns to the default
                    // arrow and text color.
                    activity.findViewById<ImageView>(R.id.imgTimeStatus).setImageResource(R.mipmap.pull_down_on_icon)
                    activity.findViewById<TextView>(R.id.tvSelectTime)
                        .setTextColor(ContextCompat.getColor(activity, R.color.select_text))
                } else {
                    activity.findViewById<ImageView>(R.id.imgTimeStatus).setImageResource(R.mipmap.pull_down_icon)
                    activity.findViewById<TextView>(R.id.tvSelectTime)
                        .setTextColor(ContextCompat.getColor(activity, R.color.c_222222))
                }
                activity.choiceTimeDialog = null
            }
            //todo 创建时间
            activity.choiceTimeDialog?.onCreateTimeClick = {
                activity.selectDialog1 = true
                activity.findViewById<TextView>(R.id.tvSelectTime).text = "创建时间"
                if (activity.sortColumn == "createTime") {
                    // Tapping the column already in use flips the direction; for example,
                    // createTime with ASC becomes DESC and shows the down arrow.
                    if (activity.sortRule == "ASC") {
                        activity.sortRule = "DESC"
                        activity.findViewById<ImageView>(R.id.imgHeadStatus).setImageResource(R.mipmap.tip_dowm_icon)
                    } else {
                        activity.sortRule = "ASC"
                        activity.findViewById<ImageView>(R.id.imgHeadStatus).setImageResource(R.mipmap.tip_up_icon)
                    }
                } else {
                    // Switching from another column always starts at DESC; for example,
                    // updateTime/ASC becomes createTime/DESC.
                    activity.sortColumn = "createTime"
                    activity.sortRule = "DESC"
                    activity.findViewById<ImageView>(R.id.imgHeadStatus).setImageResource(R.mipmap.tip_dowm_icon)
                }
                // The list is reloaded from page 1 after sortColumn and sortRule are updated, so
                // the reload sees the new values.
                activity.pageNo = 1
                activity.initCustomer()
            }
            //todo 更新时间
            activity.choiceTimeDialog?.onUpdateTimeClick = {
                activity.selectDialog1 = true
                activity.findViewById<TextView>(R.id.tvSelectTime).text = "更新时间"
                if (activity.sortColumn == "updateTime") {
                    // Same flip rule as for createTime, applied to the updateTime column.
                    if (activity.sortRule == "ASC") {
                        activity.sortRule = "DESC"
                        activity.findViewById<ImageView>(R.id.imgHeadStatus).setImageResource(R.mipmap.tip_dowm_icon)
                    } else {
                        activity.sortRule = "ASC"
                        activity.findViewById<ImageView>(R.id.imgHeadStatus).setImageResource(R.mipmap.tip_up_icon)
                    }
                } else {
                    activity.sortColumn = "updateTime"
                    activity.sortRule = "DESC"
                    activity.findViewById<ImageView>(R.id.imgHeadStatus).setImageResource(R.mipmap.tip_dowm_icon)
                }
                activity.pageNo = 1
                activity.initCustomer()
            }
            //todo 跟进时间
            activity.choiceTimeDialog?.onFollowTimeClick = {
                activity.selectDialog1 = true
                activity.findViewById<TextView>(R.id.tvSelectTime).text = "跟进时间"
                if (activity.sortColumn == "followUpTime") {
                    // Same flip rule, applied to the followUpTime column.
                    if (activity.sortRule == "ASC") {
                        activity.sortRule = "DESC"
                        activity.findViewById<ImageView>(R.id.imgHeadStatus).setImageResource(R.mipmap.tip_dowm_icon)
                    } else {
                        activity.sortRule = "ASC"
                        activity.findViewById<ImageView>(R.id.imgHeadStatus).setImageResource(R.mipmap.tip_up_icon)
                    }
                } else {
                    activity.sortColumn = "followUpTime"
                    activity.sortRule = "DESC"
                    activity.findViewById<ImageView>(R.id.imgHeadStatus).setImageResource(R.mipmap.tip_dowm_icon)
                }
                activity.pageNo = 1
                activity.initCustomer()

            }
            //todo 退回时间
            activity.choiceTimeDialog?.onBackTimeCallBack = {
                activity.selectDialog1 = true
                activity.findViewById<TextView>(R.id.tvSelectTime).text = "退收回时间"
                if (activity.sortColumn == "backTime") {
                    // Same flip rule, applied to the backTime column; this option still sets the
                    // shared label and resets the page.
                    if (activity.sortRule == "ASC") {
                        activity.sortRule = "DESC"
                        activity.findViewById<ImageView>(R.id.imgHeadStatus).setImageResource(R.mipmap.tip_dowm_icon)
                    } else {
                        activity.sortRule = "ASC"
                        activity.findViewById<ImageView>(R.id.imgHeadStatus).setImageResource(R.mipmap.tip_up_icon)
                    }
                } else {
                    activity.sortColumn = "backTime"
                    activity.sortRule = "DESC"
                    activity.findViewById<ImageView>(R.id.imgHeadStatus).setImageResource(R.mipmap.tip_dowm_icon)
                }
                activity.pageNo = 1
                activity.initCustomer()
            }
            // While the dialog is open, the tab shows the highlighted up arrow; dimssCallBack
            // restores the icon and color when it closes.
            activity.findViewById<ImageView>(R.id.imgTimeStatus).setImageResource(R.mipmap.pull_up_on_icon)
            activity.findViewById<TextView>(R.id.tvSelectTime)
                .setTextColor(ContextCompat.getColor(activity, R.color.select_text))
            // Outside touches do not dismiss the popup and pass through to the views beneath, so
            // the dialog closes only from inside or by tapping this tab again; it is destroyed on
            // dismiss because each opening builds a new one.
            XPopup.Builder(activity)
                .atView(activity.findViewById<LinearLayout>(R.id.linearTab))
                .offsetY(-10)
                .isClickThrough(true)
                .dismissOnTouchOutside(false)
                .isDestroyOnDismiss(true) //对于只使用一次的弹窗，推荐设置这个
                .asCustom(activity.choiceTimeDialog)
                .show()

        }
    }
}
