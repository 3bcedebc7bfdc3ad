/*
 * Shows a drop-down filter list of strings as selectable rows, with optional ascending/descending
 * sort controls, anchored under a partial shadow. Callers configure it through builder, which
 * stores lambdas that are read later rather than values. The list, the selected index and the sort
 * rule are read in onCreate; the line and icon settings are read when the adapter is first built,
 * so builder must be called before the popup is created. Every row tap goes through clickAdapter,
 * which moves the check mark, records selectPosition and reports (position, sort) to the caller.
 */
package com.ixbebex.crm.ui.marketing.repayment_plan.dialog

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import com.lxj.xpopup.animator.PopupAnimator
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.impl.PartShadowPopupView
import com.ixbebex.crm.BaseAdapter
import com.ixbebex.crm.R
import com.ixbebex.crm.RecycleViewManager
import com.ixbebex.crm.ui.marketing.customer.CustomerTranslateAnimator
import com.ixbebex.crm.ui.marketing.repayment_plan.FilterBean
import com.ixbebex.crm.ui.marketing.repayment_plan.adapter.FilterAdapter

/**
 * 筛选弹框
 */
class FilterPopupWindowDialog(context: Context) : PartShadowPopupView(context) {

    /**
     * Index of the checked row; it starts at 0 even when no row is checked, so the first click
     * clears row 0.
     */
    private var selectPosition = 0

    /**
     * Null until builder runs, in which case each invoke below is skipped.
     */
    private var onDialogDismiss: (() -> Unit)? = null
    private var onDialogShow: (() -> Unit)? = null
    private var onCallBack: ((Int, String) -> Unit)? = null

    //设置默认选中项
    private var getSelectItem: (() -> Int)? = null

    //设置list
    private var getList: (() -> List<String>)? = null

    //当前弹框是否带有排序ui
    private var getVisibleSortUI: (() -> Boolean)? = null

    //当前排序规则(Asc升序或Desc降序)
    private var getSortRule: (() -> String)? = null
    /**
     * Read only once, when mAdapter is first created.
     */
    private var customizeSelectIcon: (() -> Int)? = null
    private var dialogContentLineVisible: (() -> Boolean)? = null
    private var dialogContentLineMargin: (() -> Int)? = null

    /**
     * Stores every lambda and returns this for chaining; with the defaults, row 0 starts checked
     * and the line margin is 15.
     */
    fun builder(
        dismiss: () -> Unit = {},
        show: () -> Unit = {},
        callBack: (Int, String) -> Unit = { _, _ -> },
        selectItem: () -> Int = { 0 },
        visibleSortUI: () -> Boolean = { false },
        sortRule: () -> String = { "" },
        customizeSelectIcon: () -> Int = { 0 },
        dialogContentLineVisible: () -> Boolean = { false },
        dialogContentLineMargin: () -> Int = { 15 },
        list: () -> MutableList<String> = { mutableListOf() },
    ): FilterPopupWindowDialog {
        onDialogDismiss = dismiss
        onCallBack = callBack
        getSelectItem = selectItem
        getList = list
        onDialogShow = show
        getVisibleSortUI = visibleSortUI
        getSortRule = sortRule
        this.customizeSelectIcon = customizeSelectIcon
        this.dialogContentLineVisible = dialogContentLineVisible
        this.dialogContentLineMargin = dialogContentLineMargin
        return this
    }

    /**
     * The fallbacks repeat the builder defaults. A plain row click selects with an empty sort
     * string and closes the popup, while the two-argument click keeps the popup open.
     */
    private val mAdapter: FilterAdapter by lazy {
        FilterAdapter().apply {
            this.bottomLineVisible = dialogContentLineVisible?.invoke() ?: false
            this.bottomLineMargin = dialogContentLineMargin?.invoke() ?: 15
            this.customizeSelectIcon = this@FilterPopupWindowDialog.customizeSelectIcon?.invoke() ?: 0
            setOnItemClickListener(object : BaseAdapter.OnClickListener() {
                override fun onClick(position: Int) {
                    clickAdapter(position, "")
                    dismiss()
                }

                override fun onClick(position: Int, sort: String) {
                    clickAdapter(position, sort)
                }
            })
        }
    }

    /**
     * The old row's sort state is reset only when a different row is chosen, so tapping the
     * checked row again keeps its arrow. For example, with row 2 selected, tapping row 4 clears
     * row 2's arrow, checks row 4, sets selectPosition to 4 and calls back with (4, sort).
     */
    private fun clickAdapter(position: Int, sort: String) {
        mAdapter.getListT(selectPosition)?.check = false
        if (position != selectPosition) {
            mAdapter.getListT(selectPosition)?.isSortUp = null
            mAdapter.getListT(selectPosition)?.isSortVisible = false
        }
        mAdapter.notifyPositionItemChanged(selectPosition)

        mAdapter.getListT(position)?.check = true
        mAdapter.getListT(position)?.isSortVisible = getVisibleSortUI?.invoke() ?: false
        mAdapter.notifyPositionItemChanged(position)
        selectPosition = position
        onCallBack?.invoke(position, sort)
    }

    override fun onCreate() {
        super.onCreate()
        RecycleViewManager.recycleVerticalLayout(findViewById(R.id.rc_list), mAdapter)
        // With no list lambda, no rows are added.
        getList?.invoke()?.let {
            mAdapter.clear()
            val list = ArrayList<FilterBean>()
            for (i in 0 until it.size) {
                // Only the index returned by selectItem is checked; an out-of-range index leaves
                // no row checked.
                val check = null != getSelectItem && getSelectItem?.invoke() == i

                if (check) {
                    selectPosition = i
                }

                // "Desc" or "DESC" gives descending (false); any other value, an empty one, or a
                // missing lambda gives ascending. Only the checked row gets this value, and the
                // other rows get null.
                val sortRule = getSortRule?.invoke()?.let {
                    when (it) {
                        "Desc", "DESC" -> false
                        else -> {
                            true
                        }
                    }
                } ?: true
                // isSortVisible is true only on the checked row, while isSortVisibleClick carries
                // the sort-UI flag on every row.
                list.add(
                    FilterBean(
                        content = it[i],
                        check = check,
                        isSortUp = if (check) sortRule else null,
                        isSortVisible = if (check) getVisibleSortUI?.invoke() ?: false else false,
                        isSortVisibleClick = getVisibleSortUI?.invoke() ?: false,
                    ))
            }
            mAdapter.addAllList(list)
        }
        // Tapping the layout_content container closes the popup.
        findViewById<ConstraintLayout>(R.id.layout_content).setOnClickListener {
            dismiss()
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        onDialogDismiss?.invoke()
    }

    override fun onShow() {
        super.onShow()
        onDialogShow?.invoke()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_filter
    }

    /**
     * Slides in from the bottom when the popup opens upward, and from the top otherwise.
     */
    override fun getPopupAnimator(): PopupAnimator {
        return CustomerTranslateAnimator(popupImplView, if (isShowUp) PopupAnimation.TranslateFromBottom else PopupAnimation.TranslateFromTop)
    }

}
