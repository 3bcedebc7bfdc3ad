/*
 * Drop-down menu with a lock or unlock item and an update-list item, each shown according to the
 * current user's authorities. Construction inflates the layout and dims the host activity to alpha
 * 0.7. It wires each item to call the optional listener, reset alpha to 1.0 and dismiss. The
 * dismiss listener also restores alpha, so closing by outside touch or through showPopupWindow
 * undoes the dim as well.
 */
package com.ixbebex.crm.widget.list

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView

import com.ixbebex.crm.R
import com.ixbebex.crm.util.AllAuthorityUtil
import com.ixbebex.crm.util.Util
import com.ixbebex.crm.util.viewVisibleOrGone

class TargetManagerCustomPopup(var context:Activity, var lock:Boolean, private val listener: OnPopWindowItemClickListener?) : PopupWindow() {

  init {
      val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
      val view = inflater.inflate(R.layout.layout_popup_target_manager_customer,null)
      contentView = view
      width = WindowManager.LayoutParams.WRAP_CONTENT
      height = WindowManager.LayoutParams.WRAP_CONTENT
      isFocusable = true
      isOutsideTouchable = true

      // Dimming happens here at construction, not in showPopupWindow.
      Util.setBackgroundAlpha(context,0.7f)//设置屏幕透明度
      update()
      setBackgroundDrawable(ColorDrawable(0)) //设置PopupWindow背景
      animationStyle = R.style.AnimationMainTitleMore

      val lockTv = view.findViewById<TextView>(R.id.lockTv)
      val llLock = view.findViewById<View>(R.id.llLock)
      val viewLine = view.findViewById<View>(R.id.viewLine)
      val llUpdateList = view.findViewById<View>(R.id.llUpdateList)
      // lock is the current state, so the item offers the opposite action and checks the matching
      // authority: lock true shows unlock, gated by unlock authority; false shows lock, gated by
      // lock authority.
      lockTv.text = if(lock) "解锁" else "锁定"
      llLock.visibility = if(lock) viewVisibleOrGone(AllAuthorityUtil.instant.getUnLockAuthority()) else viewVisibleOrGone( AllAuthorityUtil.instant.getLockAuthority())
      llUpdateList.visibility = viewVisibleOrGone(AllAuthorityUtil.instant.getEditRecordAuthority())
      // The divider appears only when both items are visible; for example, a locked record with
      // unlock authority but no edit authority hides it.
      viewLine.visibility = if(llLock.visibility==View.VISIBLE&&llUpdateList.visibility==View.VISIBLE) View.VISIBLE else View.GONE

      view.findViewById<View>(R.id.llLock).setOnClickListener{
          listener?.onLockClick()
          Util.setBackgroundAlpha(this.context, 1.0f)
          dismiss()
      }
      view.findViewById<View>(R.id.llUpdateList).setOnClickListener{
          listener?.onUpdateListListener()
          Util.setBackgroundAlpha(this.context, 1.0f)
          dismiss()
      }

      this.setOnDismissListener(object : OnDismissListener {
          override fun onDismiss() {
              Util.setBackgroundAlpha(this@TargetManagerCustomPopup.context, 1.0f)
          }
      })
  }

    /**
     * Toggles the menu: when closed it shows below parent, shifted 10 px down; when open it
     * restores alpha and closes.
     */
    fun showPopupWindow(parent: View) {
        if (!this.isShowing) {
            this.showAsDropDown(parent, 0, 10)
        } else {
            Util.setBackgroundAlpha(this.context, 1.0f)
            dismiss()
        }
    }

    interface OnPopWindowItemClickListener {
        fun onLockClick()

        fun onUpdateListListener()
    }

}
