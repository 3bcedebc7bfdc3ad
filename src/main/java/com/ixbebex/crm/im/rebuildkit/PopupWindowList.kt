/*
 * Holds the popup's settings in fields and applies them only when show() builds a new
 * ListPopupWindow, so changing the data, anchor, height or modal flag after show() takes effect
 * only at the next show(). Clicks are the exception: the popup reads itemClickListener at the
 * moment of each click.
 */
package com.ixbebex.crm.im.rebuildkit

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListPopupWindow

/**
 * A list of text items that pops up at an anchor view (the long-press menu of the conversation
 * list). The item listener may be set before or after show().
 */
class PopupWindowList(private val context: Context) {

    private var popupWindow: ListPopupWindow? = null
    private var anchorView: View? = null
    private var itemData: List<String> = emptyList()
    private var popupWindowHeight = ViewGroup.LayoutParams.WRAP_CONTENT
    private var modal = false
    private var itemClickListener: AdapterView.OnItemClickListener? = null

    fun setAnchorView(anchorView: View) {
        this.anchorView = anchorView
    }

    fun setItemData(itemData: List<String>) {
        this.itemData = itemData
    }

    fun setPopupWindowHeight(height: Int) {
        popupWindowHeight = height
    }

    fun setModal(modal: Boolean) {
        this.modal = modal
    }

    fun setOnItemClickListener(listener: AdapterView.OnItemClickListener?) {
        itemClickListener = listener
    }

    fun show() {
        // Closes the previous popup first; otherwise each show() would leave the old popup on
        // screen and drop the only reference to it.
        popupWindow?.dismiss()
        popupWindow = ListPopupWindow(context).apply {
            setAdapter(ArrayAdapter(context, android.R.layout.simple_list_item_1, itemData))
            anchorView = this@PopupWindowList.anchorView
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            height = popupWindowHeight
            isModal = modal
            // Reads the field when the click arrives instead of capturing the listener, so a
            // listener set later still receives clicks, and a null listener means clicks are
            // ignored.
            setOnItemClickListener { parent, view, position, id -> itemClickListener?.onItemClick(parent, view, position, id) }
            show()
        }
    }

    /**
     * Keeps the reference after dismissing; the next show() dismisses it again and then replaces
     * it.
     */
    fun hide() {
        popupWindow?.dismiss()
    }
}
