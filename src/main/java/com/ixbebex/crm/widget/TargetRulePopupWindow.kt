/*
 * A drop-down shadow popup that lets the user pick one rule from a main list, with a second list
 * for search results. The host supplies data through function properties. targetRuleList fills the
 * main adapter once, on first access. targetRuleIdBack gives the preselected id in onCreate.
 * targetRuleSearch receives the query, and results come back through searchList. Both adapters
 * write the shared selectTargetRuleId and selectTargetRuleTitle, and a pick in the search list is
 * copied onto the main list through synchronousData. Confirm dismisses the popup and then passes
 * the title and id to onCallBack.
 */
package com.ixbebex.crm.widget

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.tools.ToastUtils
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.impl.PartShadowPopupView
import com.lxj.xpopup.util.KeyboardUtils
import com.ixbebex.crm.BaseAdapter
import com.ixbebex.crm.R
import com.ixbebex.crm.RecycleViewManager
import com.ixbebex.crm.adapter.TargetRuleAdapter
import com.ixbebex.crm.entity.Record
import com.ixbebex.crm.util.addTextChangedListenerEx
import com.ixbebex.crm.util.switchThread

class TargetRulePopupWindow(context: Context) : PartShadowPopupView(context),
    View.OnClickListener {
    var selectTargetRuleId = ""//选择的规则id
    var selectTargetRuleTitle = ""//选择的规则名称
    var onDialogDismiss: (() -> Unit)? = null//页面关闭回调
    var onDialogShow: (() -> Unit)? = null//页面展示回调
    var onCallBack: ((title: String, id: String) -> Unit)? = null//完成回调
    var targetRuleList: (() -> MutableList<Record>)? = null//主数据源接口
    var targetRuleIdBack: (() -> String?)? = null//规则id回调
    var targetRuleSearch: ((searchKey: String) -> Unit)? = null//搜索回调接口

    /**
     * The lazy block reads targetRuleList only once, when onCreate first touches the adapter, so
     * later changes to the supplier are not picked up. A null supplier gives an empty list.
     */
    private val mAdapter: TargetRuleAdapter by lazy {//初始化适配器
        val mAdapter = TargetRuleAdapter()
        val list = targetRuleList?.invoke() ?: mutableListOf()//主数据源
        mAdapter.addList(list)
        mAdapter.setOnItemClickListener(object : BaseAdapter.OnClickListener() {//子项点击事件
            override fun onClick(position: Int) {
                // Both fields are reset before the loop, so a position that matches no row leaves
                // them empty.
                selectTargetRuleId = ""//重置选择规则id
                selectTargetRuleTitle = ""//重置选择规则名称
                mAdapter.list.forEachIndexed { index, record ->
                    record.select = index == position//是否被选中
                    if (record.select) {//如果被选中
                        selectTargetRuleId = record.id.toString()//记录当前选中规则id
                        selectTargetRuleTitle = record.name//记录当前选中名称
                    }
                }
                // The whole range is refreshed because the previous selection could be on any row.
                mAdapter.notifyItemRangeChanged(0, mAdapter.itemCount)//刷新UI
            }
        })
        mAdapter
    }

    private val mSearchAdapter: TargetRuleAdapter by lazy {//初始化搜索适配器
        val mAdapter = TargetRuleAdapter()
        mAdapter.setOnItemClickListener(object : BaseAdapter.OnClickListener() {//子项点击事件
            override fun onClick(position: Int) {
                selectTargetRuleId = ""//重置选择规则id
                selectTargetRuleTitle = ""//重置选择规则名称
                mAdapter.list.forEachIndexed { index, record ->
                    record.select = index == position//是否被选中
                    if (record.select) {//如果被选中
                        selectTargetRuleId = record.id.toString()//记录当前选中规则id
                        selectTargetRuleTitle = record.name//记录当前选中规则名称
                    }
                }
                mAdapter.notifyItemRangeChanged(0, mAdapter.itemCount)//刷新UI
                // The qualified name is needed because the local val mAdapter shadows the field.
                // This marks the same id as selected in the main list, so clearing the search
                // shows the same choice.
                synchronousData(this@TargetRulePopupWindow.mAdapter.list)//同步主数据源规则id及选中的规则名称
            }
        })
        mAdapter
    }

    /**
     * 同步数据源的选中状态及选中的规则名称
     */
    private fun synchronousData(list: MutableList<Record>, isSearch: Boolean = false) {
        // The first block updates the flags and the title. The second refreshes the matching
        // adapter and the empty-state text.
        switchThread({
            list.forEach {//同步数据源的规则id及规则名称
                // Ids are compared as strings, so id 12 matches the stored "12". If no record
                // matches, selectTargetRuleTitle keeps its previous value.
                it.select = selectTargetRuleId == it.id.toString()
                if (it.select) {//如果被选中
                    selectTargetRuleTitle = it.name//记录当前选中名称
                }
            }
        }, {
            if (isSearch) {
                mSearchAdapter.notifyItemRangeChanged(0, mSearchAdapter.itemCount)//刷新UI
                findViewById<TextView>(R.id.tv_no_data).visibility = if (mSearchAdapter.size() == 0) View.VISIBLE else View.GONE//处理缺省状态
            } else {
                mAdapter.notifyItemRangeChanged(0, mAdapter.itemCount)//刷新UI
                findViewById<TextView>(R.id.tv_no_data).visibility = if (mAdapter.size() == 0) View.VISIBLE else View.GONE//处理缺省状态
            }
        })
    }

    override fun onCreate() {
        //初始化主列表
        val list = findViewById<RecyclerView>(R.id.rc_list)
        RecycleViewManager.recycleVerticalLayout(list, mAdapter)
        //初始化搜索列表
        val searchList = findViewById<RecyclerView>(R.id.rc_search_list)
        RecycleViewManager.recycleVerticalLayout(searchList, mSearchAdapter)
        selectTargetRuleId = targetRuleIdBack?.invoke() ?: ""//记录规则id
        synchronousData(mAdapter.list)//同步主数据源规则id及选中的规则名称
        //取消
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        //确定
        findViewById<TextView>(R.id.tv_sure).setOnClickListener(this)
        //初始化搜索框
        findViewById<EditText>(R.id.et_search).clearFocus()
        findViewById<EditText>(R.id.et_search).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val editText = findViewById<EditText>(R.id.et_search)
                    // An empty query shows a toast and consumes the action without calling
                    // targetRuleSearch.
                    if (editText.text.toString().isEmpty()) {
                        ToastUtils.s(context, "请输入搜索内容")
                        return true
                    }
                    //搜索回调
                    targetRuleSearch?.invoke(editText.text.toString())
                    // The search list is shown right away. Its rows and empty-state text are
                    // refreshed later, when searchList is called.
                    searchUI(true)//刷新UI
                }
                return true
            }
        })
        // Only clearing the text switches back to the main list. Typing alone never starts a
        // search.
        findViewById<EditText>(R.id.et_search).addTextChangedListenerEx {
            if (it == null || it.isEmpty()) {
                //恢复为主列表展示
                searchUI(false)//刷新UI
            }
        }
        //点击时关闭弹窗
        findViewById<ConstraintLayout>(R.id.linearContent)?.setOnClickListener {
            dismiss()
        }
    }

    /**
     * 搜索UI
     * 是否是搜索状态
     */
    private fun searchUI(isSearch: Boolean = false) {
        findViewById<RecyclerView>(R.id.rc_list).visibility = if (isSearch) View.GONE else View.VISIBLE//主列表
        findViewById<RecyclerView>(R.id.rc_search_list).visibility = if (isSearch) View.VISIBLE else View.GONE//搜索列表
        if (isSearch) {
            findViewById<TextView>(R.id.tv_no_data).visibility = if (mSearchAdapter.size() == 0) View.VISIBLE else View.GONE//处理缺省状态
        } else {
            findViewById<TextView>(R.id.tv_no_data).visibility = if (mAdapter.size() == 0) View.VISIBLE else View.GONE//处理缺省状态
        }
    }

    /**
     * A null list leaves the search results empty. The sync still runs, so the empty-state text
     * updates.
     */
    fun searchList(list: MutableList<Record>?) {
        mSearchAdapter.clear()//搜索适配器数据重置
        list?.let {
            mSearchAdapter.addList(it)//加载搜索列表数据
        }
        synchronousData(mSearchAdapter.list, true)//同步搜索数据源的选中状态及选中的规则名称
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_cancel -> {//取消
                dismiss()
            }
            R.id.tv_sure -> {//确定
                // The popup closes before the callback runs. The selection fields keep their
                // values afterwards.
                dismiss()
                //完成回调
                onCallBack?.invoke(selectTargetRuleTitle, selectTargetRuleId)
            }
        }
    }

    /**
     * The keyboard is hidden before the base dismiss, and onDialogDismiss runs after it.
     */
    override fun dismiss() {
        findViewById<EditText>(R.id.et_search)?.let {
            KeyboardUtils.hideSoftInput(it) //强制隐藏键盘
        }
        super.dismiss()
        onDialogDismiss?.invoke()//页面关闭回调
    }

    override fun show(): BasePopupView {
        // onDialogShow runs before the base show is called.
        onDialogShow?.invoke()//页面展示回调
        return super.show()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_target_rule
    }
}
