/*
 * Lets the user browse a department hierarchy. A horizontal breadcrumb shows the path from the
 * root, a list shows the child departments of the last breadcrumb entry, and a third list shows
 * that department's users. Tapping a child appends it to the path; tapping a breadcrumb cuts the
 * path back to that entry. Either tap reloads both lists through AddressListViewModel, and the
 * LiveData observers registered in initModel refill the shared lists in place. Users with the
 * SUPERADMIN role also get a manage menu that acts on the last breadcrumb entry, and EventBus
 * RefreshDepartName events update that entry after an edit.
 */
package com.ixbebex.crm.ui.mine

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lxj.xpopup.XPopup
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.AddressListAdapter
import com.ixbebex.crm.adapter.DepartmentAdapter
import com.ixbebex.crm.adapter.OrganizationAdapter
import com.ixbebex.crm.constant.Authority
import com.ixbebex.crm.entity.DepartmentInfo
import com.ixbebex.crm.entity.OrganizationInfo
import com.ixbebex.crm.entity.RefreshDepartName
import com.ixbebex.crm.entity.UserInfo
import com.ixbebex.crm.util.UserCacheUtil
import com.ixbebex.crm.viewmodel.AddressListViewModel
import com.ixbebex.crm.widget.SelectBottomPopup

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OrganizationActivity : BaseTitleActivity() {

    /**
     * Created on first access by the lazy delegate and scoped to this activity, so the observers
     * and the fetch calls share one instance.
     */
    internal val addressListViewModel: AddressListViewModel by lazy {
        ViewModelProvider(this).get(AddressListViewModel::class.java)
    }

    /**
     * Shared by reference with organizationAdapter, so the observers clear and refill this list
     * instead of replacing it.
     */
    private val organizationSource: MutableList<OrganizationInfo> = mutableListOf()
    private val organizationAdapter: OrganizationAdapter by lazy {
        OrganizationAdapter(this, organizationSource).apply {
            this.isVisibleTargetTotal = false
        }
    }

    private val departmentAdapter: DepartmentAdapter by lazy {
        DepartmentAdapter(this, departmentInfoSource)
    }

    /**
     * Breadcrumb path, starting with the root department built from the cached user data. No code
     * here removes index 0, so first() and last() always have an entry. The last entry is the
     * department whose children and users are shown and whose settings the manage menu changes.
     */
    internal val departmentInfoSource: MutableList<DepartmentInfo> = mutableListOf(
        DepartmentInfo(
            UserCacheUtil.userData.rootDepartId,
            UserCacheUtil.userData.rootDepartName, 0,
            UserCacheUtil.userData.rootDepartLeaderId,
            UserCacheUtil.userData.rootDepartLeaderName,
            1
        )
    )

    private val adapter: AddressListAdapter by lazy {
        AddressListAdapter(userListInfo, this)
    }

    /**
     * Backing list for the user adapter, refilled in place by the organizationUserInfoLiveData
     * observer.
     */
    private val userListInfo: MutableList<UserInfo> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.organization_activity)
        initView()
        initModel()
        // The initial load for the root department runs after initModel, so the observers are
        // already attached.
        addressListViewModel.getOrganizationInfo(1, departmentInfoSource.first().id)
        addressListViewModel.getAllUser(
            departmentInfoSource.first().id,
            addressListViewModel.organizationUserInfoLiveData
        )
        // Registers for RefreshDepartName events and is paired with the unregister call in
        // onDestroy.
        EventBus.getDefault().register(this)
    }

    fun initView() {
        getTitleBarTitle().text = "组织架构"
        // The manage button is set up only when roleAuth has an entry with code SUPERADMIN. If
        // roleAuth is null or has no such entry, the right title text is left untouched.
        Authority.getInstance(this).roleAuth?.firstOrNull { it.code == "SUPERADMIN" }?.let {
            getTitleBarRightTxt().apply {
                text = "管理"
                this.setOnClickListener {
                    // The popup gets the current invalid flag of the shown department and whether
                    // that department is below the root.
                    var selectBottomPopup = SelectBottomPopup(
                        this@OrganizationActivity, departmentInfoSource.last().invalid,
                        departmentInfoSource.size > 1
                    )
                    // Sends the opposite flag: if the last entry's invalid is 1 it sends 0,
                    // otherwise 1. The local flag is flipped only when actionDepartLiveData
                    // reports SUCCESS.
                    selectBottomPopup.actionListener = {
                        addressListViewModel.actionDepart(
                            departmentInfoSource.last().id,
                            if (departmentInfoSource.last().invalid == 1) 0 else 1
                        )
                    }
                    // Opens AddChildrenDepartment with the shown department as the target and EDIT
                    // false.
                    selectBottomPopup.addListener = {
                        val intent = Intent(this@OrganizationActivity, AddChildrenDepartment::class.java)
                        intent.putExtra("DEPARTMENT", departmentInfoSource.last())
                        intent.putExtra("EDIT", false)
                        startActivity(intent)
                    }
                    selectBottomPopup.editListener = {
                        val intent = Intent(this@OrganizationActivity, AddChildrenDepartment::class.java)
                        intent.putExtra("DEPARTMENT", departmentInfoSource.last())
                        if (departmentInfoSource.size > 1) {
                            // When editing a non-root department, its parent (the second-to-last
                            // breadcrumb entry) is passed too; the root gets no parent extra.
                            intent.putExtra("DEPARTMENT_PAR", departmentInfoSource[departmentInfoSource.size - 2])
                        }
                        intent.putExtra("EDIT", true)
                        startActivity(intent)
                    }
                    XPopup.Builder(this@OrganizationActivity)
                        .asCustom(selectBottomPopup)
                        .show()
                }
            }
        }

        findViewById<RecyclerView>(R.id.departmentRecycle).apply {
            this.layoutManager = LinearLayoutManager(this@OrganizationActivity).apply {
                this.orientation = RecyclerView.HORIZONTAL
            }
        }
        // The argument is the tapped breadcrumb index. For the path [root, A, B], tapping index 0
        // removes index 2 and then index 1, leaving [root]. Removing from the end downward keeps
        // the lower indexes valid. Tapping the last entry removes nothing but still reloads both
        // lists.
        departmentAdapter.onClickListener = {
            // 点击这一层后，要删除这层以下的所有层级和列表数据
            addressListViewModel.getOrganizationInfo(
                1,
                departmentInfoSource[it].id
            )
            addressListViewModel.getAllUser(
                departmentInfoSource[it].id,
                addressListViewModel.organizationUserInfoLiveData
            )
            if (it < departmentInfoSource.size - 1) {
                for (i in departmentInfoSource.size - 1 downTo it + 1) {
                    departmentInfoSource.removeAt(i)
                }
            }
            departmentAdapter.notifyDataSetChanged()
        }
        findViewById<RecyclerView>(R.id.departmentRecycle).adapter = departmentAdapter

        findViewById<RecyclerView>(R.id.organizationRecycleView).apply {
            this.layoutManager = object : LinearLayoutManager(this@OrganizationActivity) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
        }
        // The argument is the index of the tapped child. A copy of that child is appended as the
        // new last breadcrumb entry, and its children and users are then requested.
        organizationAdapter.onClickListener = {
            // 在底部加一层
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
            addressListViewModel.getAllUser(
                organizationSource[it].id,
                addressListViewModel.organizationUserInfoLiveData
            )
        }
        findViewById<RecyclerView>(R.id.organizationRecycleView).adapter = organizationAdapter

        findViewById<RecyclerView>(R.id.userRecycleView).layoutManager =
            LinearLayoutManager(this)

        findViewById<RecyclerView>(R.id.userRecycleView).adapter = adapter
    }

    fun initModel() {
        // A SUCCESS result with null data only dismisses the dialog and keeps the current list.
        addressListViewModel.organizationInfoLiveData.observe(this@OrganizationActivity) {
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                it.data?.let {
                    organizationSource.clear()
                    organizationSource.addAll(it)
                    // Users without SUPERADMIN see only departments whose invalid is not 1. For
                    // example, a result of [X invalid 0, Y invalid 1] leaves just X. filter builds
                    // a new list first, so clearing the source does not lose the kept items.
                    if (Authority.getInstance(this@OrganizationActivity)
                            .roleAuth?.firstOrNull { it.code == "SUPERADMIN" } == null
                    ) {
                        // 如果不是管理员，则把invalid==1的部门删掉
                        organizationSource.filter { it.invalid != 1 }
                            .let {
                                organizationSource.clear()
                                organizationSource.addAll(it)
                            }
                    }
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

        // An empty user list shows the scorllEmpty view in place of the user list, and any other
        // result shows the list. The backing list is refilled in both cases.
        addressListViewModel.organizationUserInfoLiveData.observe(this@OrganizationActivity) {
            if (it.status == Status.SUCCESS) {
                it.data!!.let {
                    if (it.isEmpty()) {
                        findViewById<NestedScrollView>(R.id.scorllEmpty).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.userRecycleView).visibility = View.GONE
                    } else {
                        findViewById<NestedScrollView>(R.id.scorllEmpty).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.userRecycleView).visibility = View.VISIBLE
                    }
                    userListInfo.clear()
                    userListInfo.addAll(it)
                    adapter.notifyDataSetChanged()
                }
            }
        }

        // On success the local invalid flag of the last breadcrumb entry is flipped to match the
        // request, so the next popup shows the new state. This assumes the last entry is still the
        // department the action was sent for.
        addressListViewModel.actionDepartLiveData.observe(this@OrganizationActivity) {
            if (it.status == Status.LOADING) {
                showLoadingDialog("")
            }
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
            }
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                if (departmentInfoSource.last().invalid == 1) {
                    departmentInfoSource.last().invalid = 0
                } else {
                    departmentInfoSource.last().invalid = 1
                }
                Toast.makeText(this@OrganizationActivity, "操作成功", Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy so EventBus no longer holds this activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Runs on the main thread. It reloads the children of the event's department but not its
     * users, and it replaces the last breadcrumb entry with the event's data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(refreshDepartName: RefreshDepartName) {
        addressListViewModel.getOrganizationInfo(
            1,
            refreshDepartName.departmentInfo.id
        )
        // 因为是嵌套的一个集合,所以我们需要把刷新回去的最后子集合的名称来修改
        departmentInfoSource[departmentInfoSource.size - 1] =
            refreshDepartName.departmentInfo
        // When only the root is in the path, the cached user data also gets the new root name and
        // leader, so later reads of UserCacheUtil.userData (such as building the root entry the
        // next time this screen opens) show the new values.
        if (departmentInfoSource.size == 1) {
            UserCacheUtil.userData.let {
                it.rootDepartName = refreshDepartName.departmentInfo.departmentName
                it.rootDepartLeaderId = refreshDepartName.departmentInfo.leader
                it.rootDepartLeaderName = refreshDepartName.departmentInfo.leaderName
            }
        }
        departmentAdapter.notifyDataSetChanged()
    }
}
