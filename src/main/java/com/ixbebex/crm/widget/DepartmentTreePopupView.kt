/*
 * Drives a drop-down picker for departments and users laid out as a tree. A breadcrumb row holds
 * the path of opened departments, and the list below shows the open node's sub-departments, in a
 * header list, followed by its users. Every toggle, in the tree or in search results, edits one
 * shared insertion-ordered set of DepartmentSelect entries, and the confirm label is rewritten
 * with the set's size after each change. Opening a department pushes it onto the path and caches
 * its children by key, so a breadcrumb tap can cut the path back and reload from that cache. On
 * creation the caller's selection is copied in and the view opens on the current user's department
 * chain or on the first root; confirm hands the selection out through onCallBack, while cancel
 * reloads the caller's selection.
 */
package com.ixbebex.crm.widget

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.impl.PartShadowPopupView
import com.lxj.xpopup.util.KeyboardUtils
import com.ixbebex.crm.BaseAdapter
import com.ixbebex.crm.R
import com.ixbebex.crm.RecycleViewManager
import com.ixbebex.crm.adapter.DepartmentSearchAdapter
import com.ixbebex.crm.adapter.SelectDepartmentAdapter
import com.ixbebex.crm.entity.DepartmentBean
import com.ixbebex.crm.entity.DepartmentChildren
import com.ixbebex.crm.entity.DepartmentSelect
import com.ixbebex.crm.entity.UserDepartmentBean
import com.ixbebex.crm.util.UserCacheUtil
import com.ixbebex.crm.util.addTextChangedListenerEx
import java.util.LinkedList

/**
 * departmentChildrenList holds the root entries; userDepartmentList is the current user's
 * department chain, matched by id one level per entry starting at the roots.
 */
class DepartmentTreePopupView(
    context: Context,
    private val departmentChildrenList: List<DepartmentChildren>,
    private val userDepartmentList: List<UserDepartmentBean> = mutableListOf(),
) : PartShadowPopupView(context), View.OnClickListener {
    var onDialogDismiss: (() -> Unit)? = null
    var onDialogShow: (() -> Unit)? = null
    var onCallBack: ((List<DepartmentSelect>) -> Unit)?=null
    /**
     * Supplies the caller's selection; it is read on creation and again on cancel, and its entries
     * are copied, so the caller's objects are not placed in this set.
     */
    var onGetSelectList: (() -> LinkedHashSet<DepartmentSelect>?)? = null
    /**
     * Notified when getData auto-selects the current user while the view opens on the user's own
     * department chain.
     */
    var onSetDefaultUserData: ((DepartmentSelect)->Unit)? = null
    /**
     * Receives the search box text when the keyboard search action fires; results are shown by
     * calling searchUI(true, list).
     */
    var onSearch: ((String)->Unit)? = null

// 用户的id
    private val userId by lazy { UserCacheUtil.userId }
    /**
     * Breadcrumb path from a root to the department whose children are on screen; the last entry
     * is the open node.
     */
    private val departmentInfoSource = mutableListOf<DepartmentChildren>()
    private val departmentAdapter: DepartmentPopupAdapter by lazy {
        DepartmentPopupAdapter(context, departmentInfoSource).apply {
            // Breadcrumb tap: for path [A, B, C] and position 1, the path becomes [A, B] and B's
            // cached children are reloaded. The prefix is copied into h before
            // departmentInfoSource is cleared because subList is a view over its backing list.
            onClickListener = { position ->
                val departmentBean = mutableList[position]
                val h = LinkedList<DepartmentChildren>()
                h.addAll(mutableList.subList(0, position + 1))
                departmentInfoSource.clear()
                departmentInfoSource.addAll(h)
                departmentAdapter.notifyDataSetChanged()
                getData(allMap[departmentBean.key])
            }
        }
    }
    /**
     * Maps a department key to its children and is filled whenever a node is opened; breadcrumb
     * taps read from it, so every path entry has an entry here.
     */
    private val allMap by lazy { mutableMapOf<String, MutableList<DepartmentChildren>>() }
    private val organizationAdapter by lazy {
        SelectDepartmentAdapter().apply {
            isUser = false
            setOnItemClickListener(object : BaseAdapter.OnClickListener() {
                override fun onClick(position: Int) {
                    // Drilling into a sub-department pushes it onto the path, caches a copy of its
                    // children the first time, and shows them.
                    val departmentChildren = this@apply.list[position]
                    departmentInfoSource.add(departmentChildren)
                    if (!allMap.containsKey(departmentChildren.key)) {
                        if (!this@apply.list.isNullOrEmpty()) {
                            val list = LinkedList<DepartmentChildren>()
                            list.addAll(this@apply.list[position].children)
                            allMap[departmentChildren.key] = list
                        }
                    }
                    getData(this@apply.list[position].children)
                }

                // Toggles this department's selection: the set entry is removed by
                // DepartmentSelect equality before the flag flips, and a fresh entry is added back
                // only when the item is now selected.
                override fun onClick(position: Int, id: String) {
                    val listInfo = this@apply.list[position]
                    val departmentBean = DepartmentSelect(
                        listInfo.key,
                        listInfo.title,
                        listInfo.dataType,
                        isSelect = listInfo.isSelect
                    )
                    selectDepartmentStaff.remove(departmentBean)
                    listInfo.isSelect = !listInfo.isSelect
                    departmentBean.isSelect = listInfo.isSelect
                    if (listInfo.isSelect) {
                        selectDepartmentStaff.add(departmentBean)
                    }
                    confirmButtonText(selectDepartmentStaff.size)
                    notifyDataSetChanged()
                }
            })
        }
    }
    private val userAdapter by lazy {
        SelectDepartmentAdapter().apply {
            // The department list lives in a header view of the user list, so sub-departments
            // scroll above the users as one list.
            val view =
                LayoutInflater.from(context).inflate(R.layout.view_department_head, null, false)
            addHeadView(view)
            RecycleViewManager.recycleVerticalLayout(
                view.findViewById(R.id.organizationRecycleView),
                organizationAdapter
            )
            setOnItemClickListener(object : BaseAdapter.OnClickListener() {
                override fun onClick(position: Int, id: String) {
                    val listInfo = list[position]
                    val departmentBean = DepartmentSelect(
                        listInfo.key,
                        listInfo.title,
                        listInfo.dataType,
                        isSelect = listInfo.isSelect
                    )
                    // Same toggle as the department list, but only the clicked row is redrawn.
                    selectDepartmentStaff.remove(departmentBean)
                    listInfo.isSelect = !listInfo.isSelect
                    departmentBean.isSelect = listInfo.isSelect
                    if (listInfo.isSelect) {
                        selectDepartmentStaff.add(departmentBean)
                    }
                    confirmButtonText(selectDepartmentStaff.size)
                    notifyPositionItemChanged(position)
                }
            })
        }
    }
    /**
     * Working selection, kept in insertion order, which is the order handed to onCallBack; rows
     * are matched against it by key when their flags are refreshed.
     */
    private val selectDepartmentStaff by lazy { LinkedHashSet<DepartmentSelect>() }
    /**
     * Writes the count into the confirm label, so three entries give 确定(3); the ?. skips the write
     * when the view is not found.
     */
    private fun confirmButtonText(size: Int) {
        val count = "确定(${size})"
        findViewById<TextView>(R.id.tv_confirm_button)?.text = count
    }

    /**
     * Re-derives every visible tree row's isSelect from the set by key, so changes made in search
     * results or a cancelled session show correctly; cost grows as rows times selections.
     */
    private fun refreshSearchOldList() {
        organizationAdapter.list.forEach {
            it.isSelect = false
            selectDepartmentStaff.forEach { select ->
                if (it.key == select.key) {
                    it.isSelect = true
                }
            }
        }
        organizationAdapter.notifyDataSetChanged()
        userAdapter.list.forEach{
            it.isSelect = false
            selectDepartmentStaff.forEach { select ->
                if (it.key == select.key) {
                    it.isSelect = true
                }
            }
        }
        userAdapter.notifyDataSetChanged()
    }

    private val mSearchAdapter by lazy {
        DepartmentSearchAdapter().apply {
            setOnItemClickListener(object : BaseAdapter.OnClickListener() {
                override fun onClick(position: Int) {
                    val departmentBean = list[position]
                    val departmentSelect = DepartmentSelect(
                        departmentBean.id,
                        departmentBean.departName,
                        departmentBean.dataType,
                        departmentBean.isSelect
                    )
                    // Search rows use DepartmentBean.id as the selection key.
                    selectDepartmentStaff.remove(departmentSelect)
                    departmentBean.isSelect = !departmentBean.isSelect
                    departmentSelect.isSelect = departmentBean.isSelect
                    if (departmentBean.isSelect) {
                        selectDepartmentStaff.add(departmentSelect)
                    }
                    confirmButtonText(selectDepartmentStaff.size)
                    notifyPositionItemChanged(position)
                    // Keeps the hidden tree rows in step, so they are correct when the search box
                    // is cleared.
                    refreshSearchOldList()
                }
            })
        }
    }

    override fun onCreate() {
        super.onCreate()
        // The lists are bound before dataFormat runs, because getData notifies these adapters and
        // scrolls the breadcrumb view.
        RecycleViewManager.recycleLevelLayout(
            findViewById(R.id.departmentRecycle),
            departmentAdapter
        )
        RecycleViewManager.recycleVerticalLayout(findViewById(R.id.userRecycleView), userAdapter)
        RecycleViewManager.recycleVerticalLayout(findViewById(R.id.rc_search), mSearchAdapter)

        findViewById<FrameLayout>(R.id.linearCancel).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.linearEnsure).setOnClickListener(this)
        findViewById<EditText>(R.id.et_search).clearFocus()
        // Returning true consumes every editor action, not only search.
        findViewById<EditText>(R.id.et_search).setOnEditorActionListener { v, actionId, event ->
            when(actionId){
                EditorInfo.IME_ACTION_SEARCH ->{
                    onSearch?.invoke(findViewById<EditText>(R.id.et_search).text.toString())
                }
            }
            true
        }
        // Clearing the box returns to the tree; typing alone never starts a search.
        findViewById<EditText>(R.id.et_search).addTextChangedListenerEx(
        afterTextChanged = {editable  ->
            if (editable.isNullOrEmpty())
            {
                searchUI(false)
            }
        })

        dataFormat()
    }

    /**
     * Switches between the tree lists and the search result list. Results whose id is already in
     * the set are flagged selected before being added, and flags are only ever set true here,
     * never cleared. With isSearch false or a null list, the search adapter content is left as it
     * is.
     */
    fun searchUI(isSearch: Boolean = true,searchList:MutableList<DepartmentBean>? = mutableListOf()) {
        findViewById<RecyclerView>(R.id.departmentRecycle).visibility =
            if (isSearch) View.GONE else View.VISIBLE
        findViewById<RecyclerView>(R.id.userRecycleView).visibility =
            if (isSearch) View.GONE else View.VISIBLE
        findViewById<RecyclerView>(R.id.rc_search).visibility =
            if (isSearch) View.VISIBLE else View.GONE
        if (isSearch && searchList != null) {
            searchList.forEach {
                selectDepartmentStaff.forEach { select ->
                    if (it.id == select.key){
                        it.isSelect = true
                    }
                }
            }
            mSearchAdapter.addList(searchList)
        }
    }

    /**
     * The prior selection is loaded first so that getData can flag rows from it.
     */
    private fun dataFormat() {
        getUserSelectDepartmentList(onGetSelectList?.invoke())
        // With no roots, the path stays as it was and only the button label has been updated.
        if (departmentChildrenList.isEmpty()) return
        departmentInfoSource.clear()
        allMap.clear()
        // With no prior selection, the view opens on the current user's own department path.
        // Otherwise, or when that path matches no root, it opens at the first root entry.
        if (selectDepartmentStaff.isEmpty()) {
            dataFormatFilling(0, departmentChildrenList)
        }
        if (departmentInfoSource.isEmpty()) {
            val itemInfo = departmentChildrenList[0]
            departmentInfoSource.add(itemInfo)
            allMap[itemInfo.key] = itemInfo.children
            getData(allMap[itemInfo.key])
        }
    }

    /**
     * Replaces the working selection with copies of the given entries; a null list leaves it
     * empty.
     */
    private fun getUserSelectDepartmentList(list: LinkedHashSet<DepartmentSelect>? = null) {
        selectDepartmentStaff.clear()
        list?.let {
            it.forEach { select ->
                selectDepartmentStaff.add(
                    DepartmentSelect(
                        select.key,
                        select.title,
                        select.dataType,
                        select.isSelect
                    )
                )
            }
            Log.e("部门选择---->", "" + selectDepartmentStaff.size)
        }
        confirmButtonText(selectDepartmentStaff.size)
    }

    /**
     * At depth position, finds the entry whose key equals userDepartmentList[position].id, pushes
     * it onto the path, caches and shows its children with isUser true, then recurses into them.
     * For example, ids [X, Y] open X, then Y inside X, and stop at depth 2. Each getData call
     * replaces the shown lists, so the deepest match stays on screen.
     */
    private fun dataFormatFilling(position: Int, childList: List<DepartmentChildren>) {
        if (position > userDepartmentList.size - 1) return
        var upUUID = ""
        for (itemInfo in childList) {
            if (userDepartmentList[position].id == itemInfo.key) {
                allMap[itemInfo.key] = itemInfo.children
                upUUID = itemInfo.key
                departmentInfoSource.add(itemInfo)
                getData(itemInfo.children, true)
                break
            }
        }
        // Recursion stops when the looked-up children are null.
        dataFormatFilling(position + 1, allMap[upUUID] ?: return)
    }

    /**
     * Rebuilds both lists from one node's children. Each row's isSelect is reset, then set if its
     * key is in the set; DEPART rows go to the department list, USER rows go to the user list, and
     * any other dataType is dropped. A null or empty list leaves both lists empty.
     */
    private fun getData(
        list: MutableList<DepartmentChildren>?,
        /**是否是解析的用户的部门{@link UserDepartmentBean}**/
        isUser: Boolean = false,
    ) {
        organizationAdapter.clear()
        userAdapter.clear()
        if (!list.isNullOrEmpty()) {
            list.forEach {
                it.isSelect = false
                if (selectDepartmentStaff.isNotEmpty()) {
                    selectDepartmentStaff.forEach { select ->
                        if (it.key == select.key) {
                            it.isSelect = true
                        }
                    }
                }
                when {
                    it.dataType == "DEPART" -> {
                        organizationAdapter.addT(it)
                    }
                    it.dataType == "USER" -> {
                        // 判断是不是自己本人的数据，是则默认选中
                        if (isUser && it.key == userId) {
                            it.isSelect = true
                            // The auto-selected user also joins the set and is reported through
                            // onSetDefaultUserData.
                            val departmentSelect = DepartmentSelect(
                                it.key,
                                it.title,
                                it.dataType,
                                isSelect = it.isSelect
                            )
                            selectDepartmentStaff.add(departmentSelect)
                            onSetDefaultUserData?.invoke(departmentSelect)
                        }
                        userAdapter.addT(it)
                    }
                }
            }
        }
        organizationAdapter.notifyDataSetChanged()
        userAdapter.notifyDataSetChanged()
        departmentAdapter.notifyDataSetChanged()
        // Scrolls the breadcrumb to its last entry, the open node; this is skipped when the path
        // is empty.
        val l = departmentInfoSource.size - 1
        confirmButtonText(selectDepartmentStaff.size)
        if (l >= 0) (findViewById<RecyclerView>(R.id.departmentRecycle)).scrollToPosition(l)
    }


    override fun getImplLayoutId() = R.layout.layout_popup_department_tree


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.linearCancel -> {
                // Cancel discards this session's toggles by reloading the caller's selection and
                // re-flagging the rows.
                getUserSelectDepartmentList(onGetSelectList?.invoke())
                refreshSearchOldList()
                dismiss()
            }
            R.id.linearEnsure -> {

                dismiss()
                Log.e("部门选择---->", "" + selectDepartmentStaff.size)
                // Hands out a list copy of the set, in insertion order, after the popup is
                // dismissed.
                onCallBack?.invoke(selectDepartmentStaff.toMutableList())
            }
        }
    }

    /**
     * Hides the keyboard before the base dismiss runs, then notifies onDialogDismiss.
     */
    override fun dismiss() {
        findViewById<EditText>(R.id.et_search)?.let {
            KeyboardUtils.hideSoftInput(it)
        }
        super.dismiss()
        onDialogDismiss?.invoke()
    }

    /**
     * onDialogShow runs before the base show begins.
     */
    override fun show(): BasePopupView {
        onDialogShow?.invoke()
        return super.show()
    }
}
