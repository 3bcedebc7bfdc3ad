/*
 * Shows a drop-down filter popup attached to an anchor view, listing strings with one checked row
 * and an optional sort indicator. Callers set the list, the selected index, the sort rule, layout
 * values and the callbacks through builder(). They must do so before the popup's onCreate runs,
 * because that step and the lazy adapter read them then. onCreate sizes and styles the
 * RecyclerView and turns the strings into FilterBean rows. A row click goes through clickAdapter,
 * which moves the check mark, records selectPosition and reports the position and text through the
 * callback.
 */
package com.ixbebex.crm.ui.marketing.repayment_plan.dialog

import android.annotation.SuppressLint
import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.lxj.xpopup.animator.PopupAnimator
import com.lxj.xpopup.core.AttachPopupView
import com.lxj.xpopup.enums.PopupAnimation
import com.yalantis.ucrop.util.ScreenUtils
import com.ixbebex.crm.BaseAdapter
import com.ixbebex.crm.R
import com.ixbebex.crm.RecycleViewManager
import com.ixbebex.crm.ui.marketing.customer.CustomerTranslateAnimator
import com.ixbebex.crm.ui.marketing.repayment_plan.FilterBean
import com.ixbebex.crm.ui.marketing.repayment_plan.adapter.FilterAdapter

/**
*@Description: 筛选弹窗 绘制
*/
class DropDownBoxDialog(context: Context) : AttachPopupView(context) {
    private var onDialogDismiss: (() -> Unit?)? = null
    private var onCallBack: ((Int, String) -> Unit?)? = null
    private var getSelectItem: (() -> Int)? = null
    private var getList: (() -> List<String>)? = null
    private var getVisibleSortUI: (() -> Boolean?)? = null
    private var onDialogShow: (() -> Unit?)? = null
    private var getSortRule: (() -> String?)? = null
    private var selectPosition: Int = 0
    /**
     * Read in onCreate: 0.0, the builder default, means full screen width; any other value is
     * truncated by toInt() and used as the width in pixels, e.g. 300.7 gives 300.
     */
    private var dialogMaxWidth: Double = 0.6
    private var marginEnd: Float = 16F
    @SuppressLint("ResourceType")
    private var backgroundRes: Int = R.drawable.bg_white_12r

    //弹窗列表item字体大小
    private var listTextSize: Float = 13F
    private var dialogContentLineMargin: (() -> Int)? = null
    private var dialogContentLineVisible: (() -> Boolean)? = null


    /**
     * Built on first access, which happens in onCreate, so the text size and bottom-line settings
     * must be given to builder() before then; unset lambdas fall back to margin 15 and a hidden
     * line.
     */
    private val mAdapter: FilterAdapter by lazy {
        FilterAdapter(
        ).apply {
            textSize = listTextSize
            bottomLineMargin = dialogContentLineMargin?.invoke() ?: 15
            bottomLineVisible= dialogContentLineVisible?.invoke() ?: false

            setOnItemClickListener(object : BaseAdapter.OnClickListener() {
                // This overload updates the selection with the given text but leaves the popup
                // open.
                override fun onClick(position: Int, s: String) {
                    clickAdapter(position, s)
                }

                // This overload takes the text from the row, using "" when the position has no
                // item, and then closes the popup.
                override fun onClick(position: Int) {
                    clickAdapter(position, getListT(position)?.content ?: "")
                    dismiss()
                }
            })
        }
    }

    /**
     * 建造者
     */
    fun builder(
        dismiss: () -> Unit = {},
        show: () -> Unit = {},
        callBack: (Int, String) -> Unit = { _,_-> },
        selectItem: () -> Int = { 0 },
        visibleSortUI: () -> Boolean = { false },
        dialogContentLineVisible:() -> Boolean = { false },
        dialogContentLineMargin: () -> Int = { 15 },
        sortRule: () -> String = { "" },
        list: () -> MutableList<String> = { ArrayList<String>() },
        dialogMaxWidth: Double = 0.0,
        marginEnd: Float = 16F,
        backgroundRes: Int = R.drawable.bg_white_12r,
        listTextSize: Float = 13F
    ): DropDownBoxDialog {
        this.onDialogDismiss = dismiss
        this.onCallBack = callBack
        this.getSelectItem = selectItem
        this.getList = list
        this.onDialogShow = show
        this.getVisibleSortUI = visibleSortUI
        this.getSortRule = sortRule
        this.dialogMaxWidth = dialogMaxWidth
        this.marginEnd = marginEnd
        //背景设置
        this.backgroundRes = backgroundRes
        this.listTextSize = listTextSize
        this.dialogContentLineVisible = dialogContentLineVisible
        this.dialogContentLineMargin = dialogContentLineMargin
        return this
    }


    /**
     * recycle点击事件抽象
     */
    private fun clickAdapter(position: Int, s: String) {
        // Clears the check on the previously selected row first, so only one row stays checked.
        mAdapter.getListT(selectPosition)?.check = false
        // Clicking a different row resets that old row's sort direction to null. Clicking the same
        // row again keeps its isSortUp, so the direction can be toggled by the adapter.
        if (position != selectPosition) {
            mAdapter.getListT(selectPosition)?.isSortUp = null
            mAdapter.getListT(selectPosition)?.isSortVisible = getVisibleSortUI?.invoke() ?: false
        }
        // The old row is redrawn before the new one is marked, and selectPosition is updated
        // before the callback runs.
        mAdapter.notifyPositionItemChanged(selectPosition)
        mAdapter.getListT(position)?.check = true
        mAdapter.getListT(position)?.isSortVisible = getVisibleSortUI?.invoke() ?: false
        mAdapter.notifyPositionItemChanged(position)
        selectPosition = position
        onCallBack?.invoke(position, s)
    }


    /**
     * popWindow布局初始化
     */
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_drop_down
    }


    override fun onDismiss() {
        super.onDismiss()
        onDialogDismiss?.invoke()
    }


    override fun onCreate() {
        super.onCreate()
        RecycleViewManager.recycleVerticalLayout(
            findViewById<RecyclerView>(R.id.rc_list),
            mAdapter
        )
        findViewById<RecyclerView>(R.id.rc_list).setBackgroundResource(backgroundRes)
        val param = findViewById<RecyclerView>(R.id.rc_list).layoutParams
        if (param is ConstraintLayout.LayoutParams) {
            // Width rule: 0.0 gives the screen width from ScreenUtils, otherwise the truncated
            // value is used directly.
            param.width = if (dialogMaxWidth == 0.0) {
                ScreenUtils.getScreenWidth(context)
            } else {
                dialogMaxWidth.toInt()
            }
            // marginEnd is given in dp and converted to pixels here, e.g. the default 16F.
            param.marginEnd = ScreenUtils.dip2px(context, marginEnd)
        }
        findViewById<RecyclerView>(R.id.rc_list).layoutParams = param
        getList?.invoke()?.let { list ->
            mAdapter.clear()
            val temp = ArrayList<FilterBean>()
            for (index in list.indices) {
                // A row is checked only when the selectItem lambda is set and returns its index.
                // If the index is outside the list, no row is checked and selectPosition keeps its
                // earlier value.
                val check = getSelectItem != null && getSelectItem?.invoke() == index
                if (check) {
                    selectPosition = index
                }
                // The sort is ascending unless sortRule returns exactly "Desc"; "" or null also
                // mean ascending. Only the checked row receives this value; the other rows get
                // null.
                val sortUp = (getSortRule?.invoke() == "Desc").not()
                temp.add(
                    FilterBean(
                        list[index],
                        check,
                        if (check) {
                            sortUp
                        } else null,
                        check && (getVisibleSortUI?.invoke() == true),
                        getVisibleSortUI?.invoke() == true
                    )
                )
            }
            mAdapter.addAllList(temp)
        }
        // Tapping the area around the list closes the popup.
        findViewById<ConstraintLayout>(R.id.layout_content).setOnClickListener { dismiss() }
    }

    override fun onShow() {
        super.onShow()
        onDialogShow?.invoke()
    }


    /**
     * The slide direction follows where the popup opens: from the bottom when shown above the
     * anchor, from the top otherwise.
     */
    override fun getPopupAnimator(): PopupAnimator? {
        return CustomerTranslateAnimator(
            popupImplView,
            if (isShowUp) PopupAnimation.TranslateFromBottom else PopupAnimation.TranslateFromTop
        )
    }

}
