/*
 * Centered popup that lists seven fixed reminder options and lets the user pick one. onCreate
 * checks the option whose type matches selected. Tapping a row moves the single check mark.
 * Confirm dismisses the popup and passes the checked entry to listener. Confirming does not write
 * back to selected, so getSelected returns the value given to the constructor or to setSelected.
 */
package com.ixbebex.crm.widget

import android.content.Context
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lxj.xpopup.animator.PopupAnimator
import com.lxj.xpopup.core.CenterPopupView
import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.BaseAdapter
import com.ixbebex.crm.adapter.RemindAdapter
import com.ixbebex.crm.entity.RemindEntity

class RemindSelectPopup : CenterPopupView {

  /**
   * Matched against the options by type only; if no option shares its type, nothing starts
   * checked, and confirming without a tap calls no listener.
   */
  private var selected: RemindEntity
  /**
   * lateinit: it must be assigned before confirm is tapped, or reading it throws
   * UninitializedPropertyAccessException.
   */
  lateinit var listener: (remind: RemindEntity) -> Unit

  // Callers set the listener as setListener { }; the JVM name keeps clear of the property setter.
  @JvmName("setListenerBlock")
  fun setListener(listener: (remind: RemindEntity) -> Unit) {
    this.listener = listener
  }

  /**
   * The initial true on the first entry is overwritten in onCreate by the type match against
   * selected.
   */
  private var remindList = mutableListOf(
    RemindEntity("不提醒", true, "UNREMIND"),
    RemindEntity("提前10分钟", false, "REMIND_TEN"),
    RemindEntity("提前30分钟", false, "REMIND_THIRTY"),
    RemindEntity("提前1小时", false, "REMIND_HOUR"),
    RemindEntity("提前2小时", false, "REMIND_TWO_HOUR"),
    RemindEntity("提前6小时", false, "REMIND_SIX_HOUR"),
    RemindEntity("提前1天", false, "REMIND_DAY")
  )

  constructor(context: Context, selected: RemindEntity ) : super(context) {
    this.selected = selected
  }

  override fun onCreate() {
    super.onCreate()

    remindList.forEach {
      // Example: a selected type of REMIND_HOUR leaves only index 3 checked and all others false.
      it.isSelect = it.type == selected.type
    }

    val tvTitle = findViewById<TextView>(R.id.tvTitle)
    tvTitle.text = "提醒"

    val adapter = RemindAdapter(context, R.layout.layout_item_week, remindList)
    findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
    findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    adapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
      override fun onItemClick(position: Int) {
        for (index in remindList.indices) {
          // Tapping position 2 makes REMIND_THIRTY the only checked entry, so at most one entry is
          // checked at a time.
          remindList[index].isSelect = index == position
        }
        adapter.notifyDataSetChanged()
      }
    })

    findViewById<TextView>(R.id.tvCancel).setOnClickListener {
      dismiss()
    }

    findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
      dismiss()
      for (remindEntity in remindList) {
        if (remindEntity.isSelect) {
          // Because at most one entry is checked, the listener runs once at most, after the popup
          // has already been dismissed.
          listener.invoke(remindEntity)
        }
      }
    }
  }

  override fun getImplLayoutId(): Int {
    return R.layout.layout_popup_week_select
  }

  override fun getMaxWidth(): Int {
    return super.getMaxWidth()
  }

  override fun getMaxHeight(): Int {
    return super.getMaxHeight()
  }

  override fun getPopupAnimator(): PopupAnimator {
    return super.getPopupAnimator()
  }

  override fun getPopupHeight(): Int {
    return 0
  }

  override fun getPopupWidth(): Int {
    return 0
  }

  /**
   * 获取被选中的
   */
  fun getSelected(): RemindEntity {
    return selected
  }

  fun setSelected(selected: RemindEntity) {
    this.selected = selected
  }
}
