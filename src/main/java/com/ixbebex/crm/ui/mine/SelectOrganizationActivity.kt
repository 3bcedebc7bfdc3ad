/*
 * Lets the user pick one department, or several in multi-select mode, by walking down the
 * organization tree from the cached root department. A horizontal breadcrumb list
 * (departmentInfoSource) records the path taken. A vertical list (organizationSource) shows the
 * children of the current department and is refilled each time the view model's organization
 * LiveData delivers a result. Tapping an entry drills into it and appends it to the breadcrumb,
 * while its selector marks it as chosen. Single mode returns the chosen id and name on confirm;
 * multi mode returns the selection set through the overridden finish.
 */
package com.ixbebex.crm.ui.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.tools.ToastUtils
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.DepartmentAdapter
import com.ixbebex.crm.adapter.SelectOrganizationAdapter
import com.ixbebex.crm.entity.DepartmentInfo
import com.ixbebex.crm.entity.OrganizationInfo
import com.ixbebex.crm.entity.ProductGoodsBean
import com.ixbebex.crm.entity.RefreshDepartName
import com.ixbebex.crm.util.UserCacheUtil
import com.ixbebex.crm.viewmodel.AddressListViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 选择部门
 * 可以选择多选 单选
 * */
class SelectOrganizationActivity : BaseTitleActivity() {

    /**
     * depId comes from the "dep_id" extra and is marked as selected on every reload. selectDepId
     * holds the single-mode pick: it is null until the user selects an entry and is reset to null
     * on each drill-down, which makes confirm show the toast.
     */
    private var depId: String? = null
    private var selectDepId: String? = null

    private val addressListViewModel by lazy {
        ViewModelProvider(this).get(AddressListViewModel::class.java)
    }

    //选择部门的名字
    private var selectDepName: String = ""

    //是否可以多选 多选返回的是 ProductGoodsBean 集合
    //单选返回的是部门id
    private val isSelectMore: Boolean by lazy {
        // Read lazily from the launching intent; it is false when the extra or the intent is
        // missing.
        intent?.getBooleanExtra(PRODUCT_MORE_SELECT, false) ?: false
    }

    //多选已选择的部门
    private val selectDepartment: MutableSet<ProductGoodsBean> by lazy {
        // The multi-mode selection, which finish hands back under SELECT_DEP.
        mutableSetOf<ProductGoodsBean>()
    }

    private val oldSelectList by lazy {
        // Selections passed in by the caller; may be null. Entries are removed when the user
        // deselects or drills into them, so a later reload does not mark them again.
        intent?.getParcelableArrayListExtra<ProductGoodsBean>(SELECT_DEP)
    }

    private val organizationSource: ArrayList<OrganizationInfo> = arrayListOf()
    private val organizationAdapter: SelectOrganizationAdapter by lazy {
        SelectOrganizationAdapter(this, organizationSource)
    }

    private val departmentAdapter: DepartmentAdapter by lazy {
        DepartmentAdapter(this, departmentInfoSource)
    }

    /**
     * Seeded with the root department when the activity object is constructed, before onCreate
     * runs. Entries are only trimmed from the end or replaced at the end, so the root at index 0
     * stays and the list is never empty.
     */
    private val departmentInfoSource = mutableListOf<DepartmentInfo>().apply {
        this.add(
            DepartmentInfo(
                UserCacheUtil.getUserData().rootDepartId,
                UserCacheUtil.getUserData().rootDepartName,
                0,
                UserCacheUtil.getUserData().rootDepartLeaderId,
                UserCacheUtil.getUserData().rootDepartLeaderName,
                1
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.select_organization_activity)
        depId = intent?.getStringExtra("dep_id") ?: ""
        initView()
        initModel()
        // Loads the root's children; the result arrives in the observer that initModel sets up.
        addressListViewModel.getOrganizationInfo(
            1,
            departmentInfoSource[0].id
        )
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)
    }

    fun initView() {
        //选择公司
        findViewById<RelativeLayout>(R.id.frameCompany).setOnClickListener {
            // Picking the company row returns the root department at once, skipping the confirm
            // button.
            val intent = Intent()
            if (isSelectMore) { //多选
                val productGoodsBean = ProductGoodsBean(
                    targetId = UserCacheUtil.getUserData().rootDepartId,
                    targetName = UserCacheUtil.getUserData().rootDepartName,
                    targetType = "DEPART"
                )
                // Clearing first makes the root the only department returned.
                selectDepartment.clear()
                selectDepartment.add(productGoodsBean)
                intent.putParcelableArrayListExtra(SELECT_DEP, ArrayList(selectDepartment))
            } else { //单选
                intent.putExtra(SELECT_DEP, UserCacheUtil.getUserData().rootDepartId)
                intent.putExtra(SELECT_NAME, UserCacheUtil.getUserData().rootDepartName)
            }
            setResult(Activity.RESULT_OK, intent)
            // In multi mode this goes through the overridden finish, which writes the result again
            // from selectDepartment, and that set still holds only the root.
            finish()
        }

        //确定
        titleBarRightTxt.text = "确定"
        titleBarTitle.text = "选择部门"
        titleBarRightTxt.setOnClickListener {
            if (isSelectMore) { //多选
                // In multi mode the overridden finish writes the result, and an empty set is
                // returned without a toast.
                finish()
            } else { //单选
                if (selectDepId == null) {
                    ToastUtils.s(this, "请选择部门")
                } else {
                    val intent = Intent()
                    intent.putExtra(SELECT_DEP, selectDepId)
                    intent.putExtra(SELECT_NAME, selectDepName)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }

        val layoutManger = LinearLayoutManager(this)
        layoutManger.orientation = LinearLayoutManager.HORIZONTAL
        val recyclerView = findViewById<RecyclerView>(R.id.departmentRecycle)
        recyclerView.layoutManager = layoutManger

        // Tapping a breadcrumb entry reloads that department's children and requests its members
        // into organizationUserInfoLiveData.
        departmentAdapter.onClickListener = {
            addressListViewModel.getOrganizationInfo(
                1,
                departmentInfoSource[it].id
            )
            //获取部门下面的成员
            addressListViewModel.getAllUser(
                departmentInfoSource[it].id,
                addressListViewModel.organizationUserInfoLiveData
            )
            //点击的位置为 最后一个位置 不处理
            if (it < departmentInfoSource.size - 1) {
                // Trims the path after the tapped entry. Example: with size 4 and a tap on index
                // 1, it removes index 3 and then index 2, leaving the root and index 1. Counting
                // down keeps the remaining indices valid while removing.
                for (deletePosition in departmentInfoSource.size - 1 downTo it + 1) {
                    departmentInfoSource.removeAt(deletePosition)
                }
            }
            departmentAdapter.notifyDataSetChanged()
        }
        recyclerView.adapter = departmentAdapter

        val organizationRecyclerView = findViewById<RecyclerView>(R.id.organizationRecycleView)
        organizationRecyclerView.layoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean = true
        }
        // Drilling into a child appends it to the breadcrumb and loads its own children.
        organizationAdapter.onClickListener = {
            departmentInfoSource.add(
                DepartmentInfo(
                    organizationSource[it].id,
                    organizationSource[it].departName,
                    organizationSource[it].weight,
                    organizationSource[it].leader,
                    organizationSource[it].leaderName,
                    organizationSource[it].invalid
                )
            )
            departmentAdapter.notifyDataSetChanged()
            addressListViewModel.getOrganizationInfo(
                1,
                organizationSource[it].id
            )
            //多选切换部门要对选择的数据取消选中
            if (isSelectMore) {
                val productGoodsBean = ProductGoodsBean(
                    targetId = organizationSource[it].id,
                    targetName = organizationSource[it].departName,
                    targetType = "DEPART"
                )
                // Removal uses a newly built bean, so it depends on ProductGoodsBean equality
                // matching the stored entry.
                selectDepartment.remove(productGoodsBean)
                oldSelectList?.remove(productGoodsBean)
            } else {
                // Clearing the pick forces a new choice at the deeper level before confirm
                // accepts.
                selectDepId = null
            }
        }

        organizationAdapter.onSelectListener = {
            if (isSelectMore) { //多选
                val productGoodsBean = ProductGoodsBean(
                    targetId = organizationSource[it].id,
                    targetName = organizationSource[it].departName,
                    targetType = "DEPART"
                )
                // Removing before toggling leaves at most one entry for this department; it is
                // added back only when the new state is selected.
                selectDepartment.remove(productGoodsBean)
                organizationSource[it].isSelect = !organizationSource[it].isSelect
                if (organizationSource[it].isSelect) {
                    selectDepartment.add(productGoodsBean)
                } else {
                    // Dropping it from the caller's list too stops the next reload from
                    // reselecting it.
                    oldSelectList?.remove(productGoodsBean)
                }
            } else { //单选
                //单选 把 所有部门的数据状态改掉
                for (dep in organizationSource) {
                    // Clearing every flag first keeps exactly one entry marked in single mode.
                    dep.isSelect = false
                }
                organizationSource[it].isSelect = true
                selectDepId = organizationSource[it].id
                selectDepName = organizationSource[it].departName
            }
            organizationAdapter.notifyDataSetChanged()
        }
        organizationRecyclerView.adapter = organizationAdapter
    }

    /**
     * 多选商参的结果
     * */
    private fun productGoodsResult(isToast: Boolean = true) {
        // The toast and early return happen only when isToast is true. Called with false, an empty
        // set is still returned as an empty list.
        if (selectDepartment.isEmpty() && isToast) {
            ToastUtils.s(this, "请选择部门")
            return
        }
        val intent = Intent()
        intent.putParcelableArrayListExtra(SELECT_DEP, ArrayList(selectDepartment))
        setResult(Activity.RESULT_OK, intent)
        // finish() is overridden to call this method, so go to the base implementation
        super.finish()
    }


    fun initModel() {
        addressListViewModel.organizationInfoLiveData.observe(this) {
            if (it.status == Status.SUCCESS) {
                // On success the list is rebuilt from scratch, so selection flags come only from
                // oldSelectList and depId.
                dismissLoadingDialog()
                it.data?.let { result ->
                    organizationSource.clear()
                    result.forEach { organizationInfo ->
                        if (organizationInfo.invalid != 1) {
                            organizationSource.add(organizationInfo)
                        }
                        if (isSelectMore) {
                            //多选 把已选择的替换成选中
                            oldSelectList?.apply {
                                // Matching is by id against targetId; each match is flagged and
                                // copied into selectDepartment, and the set absorbs repeats across
                                // reloads.
                                this.forEach { productGoodsBean ->
                                    if (organizationInfo.id == productGoodsBean.targetId) {
                                        organizationInfo.isSelect = true
                                        selectDepartment.add(productGoodsBean)
                                    }
                                }
                            }
                        }
                    }
                    //单选 查找
                    checkListSelect(organizationSource)
                    organizationAdapter.notifyDataSetChanged()
                }
            }
            if (it.status == Status.LOADING) {
                showLoadingDialog("")
            }
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
            }
        }
    }

    /**
     * Walks the list and, recursively, each entry's children, flagging every entry whose id equals
     * depId. The recursion stops at entries whose children are null or empty.
     */
    private fun checkListSelect(organizationInfo: List<OrganizationInfo>?) {
        organizationInfo?.apply {
            this.forEach {
                if (it.id == depId) {
                    it.isSelect = true
                }
                it.children.let { _children ->
                    if (!_children.isNullOrEmpty()) {
                        checkListSelect(_children)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(refreshDepartName: RefreshDepartName) {
        // Triggered on the main thread when a department is renamed; it reloads the children of
        // the refreshed department.
        addressListViewModel.getOrganizationInfo(
            1,
            refreshDepartName.departmentInfo.id
        )
        // The refreshed department replaces the current, last breadcrumb entry.
        departmentInfoSource[departmentInfoSource.size - 1] = refreshDepartName.departmentInfo
        // With only the root on the path, the cached user data is also updated, so later reads of
        // the root name and leader see the change.
        if (departmentInfoSource.size == 1) {
            val userData = UserCacheUtil.getUserData()
            userData.rootDepartName =
                refreshDepartName.departmentInfo.departmentName
            userData.rootDepartLeaderId =
                refreshDepartName.departmentInfo.leader
            userData.rootDepartLeaderName =
                refreshDepartName.departmentInfo.leaderName
        }
        departmentAdapter.notifyDataSetChanged()
    }

    override fun finish() {
        // Every finish call in multi mode, whether from confirm, the company row or elsewhere,
        // first writes the current selection set as the result.
        if (isSelectMore) {
            productGoodsResult(false)
        }
        super.finish()
    }

    companion object {
        /**
         * Result key: single mode stores an id string under it, multi mode a list of
         * ProductGoodsBean, and the caller's prior multi selection arrives under the same key.
         */
        const val SELECT_DEP = "SELECT_DEP"
        const val SELECT_NAME = "SELECT_NAME"

        //原件多选标识
        const val PRODUCT_MORE_SELECT = "product_more_select"
    }
}
