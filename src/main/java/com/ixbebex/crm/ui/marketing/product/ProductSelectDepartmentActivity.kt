/*
 * Lets the user pick departments from an organization tree, shown as a breadcrumb row of the path
 * taken (departmentAdapter) above a list of the current node's children (organizationAdapter). The
 * tree comes from a deep copy of the list cached in ProductSelectTempDataUtil or, when that cache
 * is empty, from AddressListViewModel's organization LiveData. On that second path, departments
 * passed in through the intent preselect the matching nodes. Selection lives as isSelect flags on
 * the OrganizationInfo nodes themselves and is spread down subtrees by coroutine traversals.
 * Tapping the title bar's right button stores departmentList back into the cache and finishes with
 * RESULT_OK.
 */
package com.ixbebex.crm.ui.marketing.product

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseAdapter
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.RecycleViewManager
import com.ixbebex.crm.entity.OrganizationInfo
import com.ixbebex.crm.entity.ProductGoodsBean
import com.ixbebex.crm.ui.marketing.product.adapter.DepartmentIndicatorAdapter
import com.ixbebex.crm.ui.marketing.product.adapter.ProductDepartmentAdapter
import com.ixbebex.crm.util.CollectionUtils
import com.ixbebex.crm.util.ProductSelectTempDataUtil
import com.ixbebex.crm.util.takeIOGlobal
import com.ixbebex.crm.viewmodel.AddressListViewModel
import java.util.LinkedList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ProductSelectDepartmentActivity : BaseTitleActivity(), View.OnClickListener {

    /**
     * Target ids of the departments passed in through EXIST_DEPARTMENT_LIST. It is filled only
     * when the tree is loaded from the view model, and when non-empty it decides which nodes
     * inquireDepartment marks selected.
     */
    val exitDepartIdList = ArrayList<String>()
    private lateinit var exitDepartmentList: ArrayList<ProductGoodsBean>

    companion object {
        // Intent extra key for the ParcelableArrayList of ProductGoodsBean already chosen;
        // onCreate casts the extra straight to ArrayList.
        const val EXIST_DEPARTMENT_LIST = "exist_department"
        const val IS_ADD = "IS_ADD"
    }

    /**
     * Top-level nodes of the organization tree. The children of departmentList[0] fill the first
     * page, and this same list is what the confirm button stores in ProductSelectTempDataUtil.
     */
    val departmentList: LinkedList<OrganizationInfo> by lazy {
        LinkedList<OrganizationInfo>()
    }

    private val departmentAdapter: DepartmentIndicatorAdapter by lazy {
        DepartmentIndicatorAdapter().apply {
            setOnItemClickListener(object : BaseAdapter.OnClickListener() {
                // A breadcrumb tap truncates the path to the tapped entry and shows that node's
                // children. For example, with the path [root, A, B, C], tapping position 1 keeps
                // [root, A] and lists A's children; tapping position 0 takes the isAll branch of
                // updateOrganizationList.
                override fun onClick(position: Int) {
                    //保留当前点击子数据之前的父集合，并清空之内的集合
                    val temp =
                        LinkedList<OrganizationInfo>()
                    // subList is only a view backed by the adapter's list, so the kept prefix is
                    // copied into temp before being handed back to addList.
                    temp.addAll(
                        list.subList(
                            0,
                            position + 1
                        )
                    )
                    this@apply.addList(temp)
                    this@apply.notifyDataSetChanged()
                    updateOrganizationList(
                        position == 0,
                        getListT(position)
                    )
                }
            })
        }
    }

    /**
     * Replaces the child list with organizationInfo's children; a null children list leaves it
     * empty. The root (isAll) goes through addList, while deeper nodes go through addAllList and
     * only when they have children.
     */
    private fun updateOrganizationList(
        isAll: Boolean = false,
        organizationInfo: OrganizationInfo
    ) {
        organizationAdapter.clear()
        if (isAll) {//全部添加
            if (organizationInfo.children != null) {
                organizationAdapter.addList(organizationInfo.children!!)
            }
        } else {
            organizationInfo.children?.also {
                if (it.isNotEmpty()) {
                    organizationAdapter.addAllList(it)
                }
            }
        }
        organizationAdapter.notifyDataSetChanged()
    }

    private val organizationAdapter: ProductDepartmentAdapter by lazy {
        ProductDepartmentAdapter().apply {
            setOnItemClickListener(object : BaseAdapter.OnClickListener() {
                // The action "select" toggles a row's selection and "item" opens the row as the
                // new current node; any other action is ignored.
                override fun onClick(
                    position: Int,
                    action: String
                ) {
                    when (action) {
                        "select" -> { // 选中
                            val item = getListT(position)
                            if (item != null) {
                                item.isSelect = !item.isSelect
                            }
                            notifyPositionItemChanged(position)
                            // The toggled value is pushed to every descendant of the row; a null
                            // item passes false.
                            syncChild(item, item?.isSelect ?: false)

                        }
                        "item" -> { // 条目点击
                            val next = getListT(position)
                            // Appending to the breadcrumb and then scrolling it to its last index
                            // (size - 1) keeps the newly opened level in view.
                            departmentAdapter.addT(next)
                            departmentAdapter.notifyDataSetChanged()

                            //更新子集
                            updateOrganizationList(false, next)
                            findViewById<RecyclerView>(R.id.departmentRecycle)
                                .smoothScrollToPosition(departmentAdapter.list.size - 1)
                        }
                    }
                }
            })
        }
    }

    private val viewModel: AddressListViewModel by lazy {
        ViewModelProvider(this).get(AddressListViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_select_department)
        initView()
        val exitDepartment = intent.getParcelableArrayListExtra<ProductGoodsBean>(EXIST_DEPARTMENT_LIST)
        exitDepartmentList = exitDepartment as ArrayList<ProductGoodsBean>

        // A non-empty cache comes from an earlier confirm. It is deep-copied so changes made here
        // leave the cached tree untouched unless confirm saves them. The intent's preselection is
        // not applied on this path.
        val organizationInfoList = ProductSelectTempDataUtil.getInstance().getOrganizationInfoList()
        if (organizationInfoList.isNotEmpty()) {
            departmentList.addAll( CollectionUtils.deepCopy(organizationInfoList))
            departmentAdapter.addList(departmentList)
            if (departmentList.size > 0) {
                departmentList[0].children?.let {
                    organizationAdapter.addList(it)
                }
            }
        } else {
            // initView has already requested the data. LiveData hands its latest value to an
            // observer when it is attached, so the result still arrives.
            initViewModel()
        }
    }

    private fun initViewModel() {
        viewModel.organizationInfoLiveData.observe(this, Observer {
            // Only a SUCCESS status is handled; other statuses leave the screen unchanged.
            if (it.status == Status.SUCCESS) {
                departmentList.clear()
                it.data?.let { it1 ->
                    departmentList.addAll(it1)
                    departmentAdapter.addList(departmentList)
                }
                if (departmentList.size > 0) {
                    departmentList[0].children?.let {
                        organizationAdapter.addList(it)
                    }
                }
                // With no incoming departments, the tree keeps the isSelect values it arrived
                // with.
                if (exitDepartmentList.isNotEmpty()) {
                    exitDepartmentList.forEach {
                        Log.e("TAG", "departmentName = ${it.targetName} targetId = ${it.targetId}")
                        exitDepartIdList.add(it.targetId)
                    }
                    inquireDepartment(false)
                }
            }
        })
    }

    private fun initView() {
        titleBarTitle.text = "选择部门"
        titleBarRightLayout.visibility = View.VISIBLE
        titleBarRightTxt.text = "确定"
        titleBarRightTxt.setTextColor(resources.getColor(R.color.select_text))
        titleBarRightTxt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Saving the live departmentList with its isSelect flags is how the selection
                // reaches the caller; the result carries no data intent.
                ProductSelectTempDataUtil.getInstance().setOrganizationInfoList(departmentList)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

        RecycleViewManager.recycleLevelLayout(findViewById<RecyclerView>(R.id.departmentRecycle), departmentAdapter)
        RecycleViewManager.recycleVerticalLayout(findViewById<RecyclerView>(R.id.organizationRecycleView), organizationAdapter)
        viewModel.getOrganizationInfo(1, "")

        findViewById<RelativeLayout>(R.id.frameCompany).setOnClickListener(this)
    }

    @Synchronized
    private fun inquireDepartment(isAll: Boolean) {
        // The traversal runs inside takeIOGlobal, while notifyDataSetChanged is called from this
        // Main-dispatched coroutine, so the adapter is touched on the UI thread.
        GlobalScope.launch(Dispatchers.Main) {
            takeIOGlobal {
                departmentList.forEach {
                    // A node is selected when isAll is true (from the company row) or when there
                    // are no incoming ids. Otherwise a node is selected only if its id is in
                    // exitDepartIdList.
                    if (isAll || exitDepartIdList.isEmpty()) { //全部为选中状态
                        it.isSelect = true
                        it.children?.forEach {
                            it.isSelect = true
                            inquireDepartmentChild(it, isAll)
                        }
                    } else {
                        it.isSelect = exitDepartIdList.contains(it.id)
                        it.children?.forEach {
                            it.isSelect = exitDepartIdList.contains(it.id)
                            inquireDepartmentChild(it, isAll)
                        }
                    }

                }
            }
            organizationAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Unless isAll is set, a non-empty exitDepartIdList overrides isSelect for every descendant.
     */
    private fun inquireDepartmentChild(
        departmentInfo: OrganizationInfo?,
        isAll: Boolean,
        isSelect: Boolean = true
    ) {
        departmentInfo?.also {
            val entities = it.children
            entities?.forEach {
                // Example: with exitDepartIdList = ["12"] and isAll false, children with ids 12
                // and 13 become selected and unselected. With isAll true, both take isSelect,
                // which inquireDepartment leaves at its default of true.
                if (!isAll && exitDepartIdList.isNotEmpty()) {
                    it.isSelect = exitDepartIdList.contains(it.id)
                } else {
                    it.isSelect = isSelect
                }

                // isLeaf is compared as a string, so only nodes marked exactly "false" are
                // descended into.
                if (it.isLeaf == "false") {
                    inquireDepartmentChild(it, isAll, isSelect)
                }
            }
        }
    }

    /**
     * Sets isSelect on every descendant of departmentInfo but not on the node itself. Each
     * non-leaf child launches its own GlobalScope coroutine through the recursive call, so
     * subtrees may be updated concurrently.
     */
    @Synchronized
    fun syncChild(departmentInfo: OrganizationInfo?, isSelect: Boolean = true) {
        GlobalScope.launch {
            takeIOGlobal {
                departmentInfo?.also {
                    val entities = it.children
                    entities?.forEach {
                        it.isSelect = isSelect
                        if (it.isLeaf == "false") {
                            syncChild(it, isSelect)
                        }
                    }
                }
            }
        }
    }

    /**
     * Tapping the company row marks the whole tree selected, regardless of the incoming ids.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.frameCompany -> {
                Log.e("TAG", "department = ${departmentList.joinToString()}")
                inquireDepartment(true)
            }
        }
    }
}
