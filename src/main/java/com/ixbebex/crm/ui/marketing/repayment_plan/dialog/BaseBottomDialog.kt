/*
 * A bottom popup that lists strings as selectable rows, with optional sort-direction markers.
 * builder only stores suppliers and callbacks. onCreate reads them to size the list and build its
 * rows, so builder must run before the popup is created. Row taps go through clickAdapter, which
 * moves the check mark, resets sort state when the selection changes and reports the position and
 * text to the caller. Show and dismiss events are passed on to the caller's callbacks.
 */
package com.ixbebex.crm.ui.marketing.repayment_plan.dialog

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.lxj.xpopup.core.BottomPopupView
import com.yalantis.ucrop.util.ScreenUtils
import com.ixbebex.crm.BaseAdapter
import com.ixbebex.crm.R
import com.ixbebex.crm.RecycleViewManager
import com.ixbebex.crm.ui.marketing.repayment_plan.FilterBean
import com.ixbebex.crm.ui.marketing.repayment_plan.adapter.BaseBottomAdapter

class BaseBottomDialog(context: Context) : BottomPopupView(context) {


    private var getList: (() -> MutableList<String>)? = null
    private var getSelectItem: (() -> Int)? = null
    private var getVisibleSortUI: (() -> Boolean)? = null
    private var getSortRule: (() -> String)? = null
    private var onCallBack: ((Int, String) -> Unit)? = null
    private var onDialogDismiss: (() -> Unit)? = null
    private var onDialogShow: (() -> Unit)? = null
    /**
     * Index of the currently checked row. onCreate sets it from the selectItem supplier, and
     * clickAdapter updates it after each tap.
     */
    private var selectPosition = 0
    /**
     * onCreate turns a non-zero value into a pixel width with toInt; 0.0 means full screen width.
     */
    private var dialogMaxWidth = 0.6
    private var marginEnd = 16f
    private var listTextSize = 13f
    private var backgroundRes = R.drawable.bg_white_12r
    /**
     * Every argument overwrites its stored field, so a value left at its default also replaces any
     * earlier setting. It returns this so calls can be chained.
     */
    fun builder(
        dismiss: () -> Unit = {},
        show: () -> Unit = {},
        callBack: (Int, String) -> Unit = { _, _ -> },
        selectItem: () -> Int = { 0 },
        visibleSortUI: () -> Boolean = { false },
        sortRule: () -> String = { "" },
        list: () -> MutableList<String> = { mutableListOf() },
        dialogMaxWidth: Double = 0.0,
        marginEnd: Float = 16f,
        backgroundRes: Int = R.drawable.bg_white_12r,
        listTextSize: Float = 13f
    ): BaseBottomDialog {
        onDialogDismiss = dismiss
        onCallBack = callBack
        getSelectItem = selectItem
        getList = list
        onDialogShow = show
        getVisibleSortUI = visibleSortUI
        getSortRule = sortRule
        this.dialogMaxWidth = dialogMaxWidth
        this.marginEnd = marginEnd
        this.backgroundRes = backgroundRes
        this.listTextSize = listTextSize
        return this
    }


    /**
     * The adapter is created on first access, which happens in onCreate, so listTextSize has to be
     * set by builder before then.
     */
    private val mAdapter by lazy {
        BaseBottomAdapter().also { adapter ->
            adapter.textSize = listTextSize
            adapter.setOnItemClickListener(object : BaseAdapter.OnClickListener() {
                // This overload selects the row using its own content text, then closes the popup.
                override fun onClick(position: Int) {
                    clickAdapter(position, adapter.getListT(position)?.content ?: "")
                    this@BaseBottomDialog.dismiss()
                }

                // This overload selects the row with the given text but leaves the popup open.
                override fun onClick(position: Int, s: String) {
                    clickAdapter(position, s)
                }
            })
        }
    }

    /**
     * If selectPosition is 2 and row 4 is tapped, row 2 is unchecked and loses its sort direction
     * and sort visibility. Row 4 is then checked and shown with sort. If row 2 is tapped again,
     * its isSortUp is kept.
     */
    fun clickAdapter(position: Int, s: String){
        val lastSelectBean = mAdapter.getListT(selectPosition)
        lastSelectBean?.check = false
        if (position != selectPosition) {
            lastSelectBean?.isSortUp = null
            lastSelectBean?.isSortVisible = false
        }
        mAdapter.notifyPositionItemChanged(selectPosition)
        val selectBean = mAdapter.getListT(position)
        selectBean?.check = true
        selectBean?.isSortVisible = true
        mAdapter.notifyPositionItemChanged(position)
        selectPosition = position
        onCallBack?.invoke(position, s)
    }

    override fun onCreate() {
        super.onCreate()
        RecycleViewManager.recycleVerticalLayout(findViewById(R.id.rc_list), mAdapter)
        findViewById<RecyclerView>(R.id.rc_list).setBackgroundResource(backgroundRes)
        findViewById<RecyclerView>(R.id.rc_list).layoutParams.apply {
            if (this is ConstraintLayout.LayoutParams) {
                // For example, 300.0 gives a 300 px width and 0.0 gives the screen width.
                // marginEnd is converted from dp to px.
                width = dialogMaxWidth.takeIf { it != 0.0 }?.toInt() ?: ScreenUtils.getScreenWidth(context)
                marginEnd = ScreenUtils.dip2px(context, this@BaseBottomDialog.marginEnd)
            }
            findViewById<RecyclerView>(R.id.rc_list).layoutParams = this
        }
        getList?.invoke()?.let { list ->
            mAdapter.clear()
            val data = mutableListOf<FilterBean>()

            for (i in list.indices) {
                // If no index matches the supplier, selectPosition keeps its previous value, which
                // starts at 0.
                val isSelect = getSelectItem?.invoke() == i
                if (isSelect){
                    selectPosition = i
                }
                // Ascending unless the sort rule is "Desc"
                val isSortUp = getSortRule?.invoke() != "Desc"
                // Only the selected row gets a sort direction and visible sort state. The last
                // argument carries whether sort UI is enabled at all.
                data.add(
                    FilterBean(
                        list[i],
                        isSelect,
                        if (isSelect) isSortUp else null,
                        isSelect && getVisibleSortUI?.invoke() == true,
                        getVisibleSortUI?.invoke() == true
                    )
                )
            }
            mAdapter.addAllList(data)
        }

        // Tapping the surrounding content layout closes the popup.
        findViewById<ConstraintLayout>(R.id.layout_content).setOnClickListener {
            this.dismiss()
        }
    }

    /**
     * The dismiss callback runs after the base class finishes its own dismissal.
     */
    override fun onDismiss() {
        super.onDismiss()
        onDialogDismiss?.invoke()
    }

    override fun onShow() {
        super.onShow()
        onDialogShow?.invoke()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_base_bottom
    }
}
