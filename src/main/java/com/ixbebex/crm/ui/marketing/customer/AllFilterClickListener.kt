/*
 * Toggles the "other" filter dropdown of AllCustomerActivity and applies its result. A click
 * either closes the open CustomerAllFilterDialog, or closes the sibling dropdowns, builds a new
 * dialog from the activity's phase, level, WeChat-remark and tag state, and shows it with XPopup
 * under the tab row. Confirming writes phaseId, levelId, hasWxRemark and tagIds back to the
 * activity and reloads from page 1. Dismissing restores the tab style and the checks, then clears
 * the field that the next click tests. All of this state is kept on the activity and shared with
 * the other tab listeners.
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
 * Holds only the activity; every dialog, list and filter value it reads or writes is a field of
 * that activity.
 */
internal class AllFilterClickListener constructor(private val activity: AllCustomerActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The field is non-null only while the dialog is shown, because the dismiss callback
        // clears it. A second tab click therefore closes the dialog instead of opening another.
        if (activity.customerAllFilterDialog != null) {
            activity.customerAllFilterDialog?.dismiss()
        } else {
            // Closes the other dropdown dialogs so that only one is open under the tab bar.
            activity.choiceCustomerDialog?.dismiss()
            activity.choiceTimeDialog?.dismiss()
            activity.customerAllTypeDialog?.dismiss()
            activity.checkDuplicateDialog?.dismiss()
            // A new dialog is built for each opening, from the current lists, the hasWxRemark flag
            // and the current tag selection.
            activity.customerAllFilterDialog = CustomerAllFilterDialog(activity, activity.customerPhaseList, activity.customerLevelList, activity.hasWxRemark, activity.mTagList, activity.mSelectedTagIdList)
            // Cancel only dismisses. dimssCallBack then rebuilds the checks from the applied ids,
            // so nothing chosen in the dialog takes effect.
            activity.customerAllFilterDialog?.cancleCallBack = {
                activity.customerAllFilterDialog?.dismiss()
            }
            // phaseIndex and levelIndex are positions in customerPhaseList and customerLevelList.
            // The matching entry's id, or "" for a null id, becomes phaseId or levelId. Example:
            // phaseIndex 2 on an entry with id 15 gives phaseId "15" and leaves only entry 2
            // checked.
            activity.customerAllFilterDialog?.ensureCallBack = { hasWxRemark, phaseIndex, levelIndex, selectedTagIdList ->
                activity.hasWxRemark = hasWxRemark
                // Once a filter has been applied, this flag keeps the tab highlighted after later
                // dismissals.
                activity.selectDialog3 = true

                // If phaseIndex matches no entry, every phase is unchecked but phaseId keeps its
                // previous value.
                activity.customerPhaseList.forEachIndexed { index, customerLevel ->
                    if (phaseIndex == index) {
                        activity.phaseId=  if (customerLevel.id == null) "" else customerLevel.id.toString()
                        customerLevel.check = true
                    }else{
                        customerLevel.check = false
                    }
                }
                activity.customerLevelList.forEachIndexed { index, customerLevel ->
                    if (levelIndex == index) {
                        activity.levelId=  if (customerLevel.id == null) "" else customerLevel.id.toString()
                        customerLevel.check = true
                    }else{
                        customerLevel.check = false
                    }
                }

                // An empty result leaves both the tag selection and tagIds unchanged.
                if (selectedTagIdList.isNotEmpty()){
                    // each returned tag id toggles its selection
                    selectedTagIdList.forEach {
                        // Example: with mSelectedTagIdList [3, 7] and a result of [7, 9], 7 is
                        // removed and 9 is added, giving [3, 9] and tagIds "3,9".
                        if (activity.mSelectedTagIdList.contains(it)){
                            activity.mSelectedTagIdList.remove(it)
                        }else{
                            activity.mSelectedTagIdList.add(it)
                        }
                    }
                    if (activity.mSelectedTagIdList.isNotEmpty()) {
                        val tagIdsBuilder = StringBuilder()
                        activity.mSelectedTagIdList.forEach {
                            tagIdsBuilder.append(it).append(",")
                        }
                        // Drops the trailing comma, so ids 3 and 7 become "3,7".
                        tagIdsBuilder.deleteCharAt(tagIdsBuilder.length - 1)
                        activity.tagIds = tagIdsBuilder.toString()
                    } else {
                        // When every tag has been toggled off, tagIds is cleared to "".
                        activity.tagIds = ""
                    }
                }
                activity.pageNo = 1
                activity.initCustomer()
            }
            // Runs whenever the popup closes, whether by confirm, cancel or a second tab click.
            activity.customerAllFilterDialog?.dimssCallBack = {
                if (activity.selectDialog3){
                    // selectDialog3 picks the highlighted or the plain style for the closed tab;
                    // in both cases the arrow points down again.
                    activity.findViewById<TextView>(R.id.tvOther).setTextColor(ContextCompat.getColor(activity, R.color.select_text))
                    activity.findViewById<ImageView>(R.id.imgOthertatus).setImageResource(R.mipmap.pull_down_on_icon)
                }else{
                    activity.findViewById<TextView>(R.id.tvOther).setTextColor(ContextCompat.getColor(activity, R.color.c_222222))
                    activity.findViewById<ImageView>(R.id.imgOthertatus).setImageResource(R.mipmap.pull_down_icon)
                }
                // Rebuilds the checks from the applied phaseId and levelId. Choices made and then
                // cancelled revert to the last applied filter.
                activity.customerPhaseList.forEachIndexed { index, customerLevel ->
                    customerLevel.check = activity.phaseId == (if(customerLevel.id == null) "" else customerLevel.id.toString())
                }
                activity.customerLevelList.forEachIndexed { index, customerLevel ->
                    customerLevel.check = activity.levelId == (if(customerLevel.id == null) "" else customerLevel.id.toString())
                }
                activity.customerAllFilterDialog = null;
            }
            // Switches the tab to its open look (up arrow, highlighted text) before the popup
            // shows; dimssCallBack turns it back.
            activity.findViewById<ImageView>(R.id.imgOthertatus).setImageResource(R.mipmap.pull_up_on_icon)
            activity.findViewById<TextView>(R.id.tvOther).setTextColor(ContextCompat.getColor(activity, R.color.select_text))

            // The dialog cannot be closed by touching outside it. Click-through lets the tab click
            // reach this listener and close it.
            XPopup.Builder(activity).atView(activity.findViewById<LinearLayout>(R.id.linearTab)).offsetY(-10)
                .isClickThrough(true).dismissOnTouchOutside(false).isDestroyOnDismiss(true)
                .asCustom(activity.customerAllFilterDialog).show()

        }
    }
}
