/*
 * Shows a three-column grid of the people chosen for one role, picked by the PAGE_TYPE extra, and
 * lets the user open a person's profile, remove someone or add more through PeopleAddActivity.
 * When WHERE_FROM names a customer, contact, sale opportunity or contract, each add or remove is
 * first sent through the matching view model, and the grid changes only when that LiveData reports
 * success. Otherwise edits apply to the adapter at once. A pending deletion waits in actionIndex
 * and a pending addition in tmpList until its observer runs. On back, either a change flag or the
 * whole current list goes back to the caller.
 */
package com.ixbebex.crm.ui.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.BaseAdapter
import com.ixbebex.crm.adapter.PeopleSelectedAdapter
import com.ixbebex.crm.interfaces.CustomClickListener
import com.ixbebex.crm.model.UserData
import com.ixbebex.crm.ui.marketing.customer.AllCustomerViewModel
import com.ixbebex.crm.ui.marketing.sale.SaleViewModel
import com.ixbebex.crm.ui.mine.PersonalInformationActivity
import com.ixbebex.crm.util.MyItemDecoration
import com.ixbebex.crm.viewmodel.CContactViewModel
import com.ixbebex.crm.viewmodel.ContractViewModel
import kotlinx.android.synthetic.main.activity_people_selected.*

class PeopleSelectedActivity : BaseTitleActivity() {
    // Its mData is the working list of shown people. It is created only in initAdapter and only
    // when the incoming current list is non-null, and changeLayout and onBackPressed expect it to
    // exist.
    private lateinit var peopleSelectedAdapter: PeopleSelectedAdapter
    // toString() turns a missing extra into the text "null", which falls through to the
    // participant titles in onCreate.
    private var pageType: String = ""
    // Remembered at delete time so the success observer removes the same row the user tapped.
    var actionIndex = -1// 待删除参与人的位置，-1表示没有操作
    // Users returned by the picker for a remote add. They are held here until the add LiveData
    // reports success and then appended to the adapter.
    var tmpList: MutableList<UserData> = mutableListOf()

    private var selectedPeopleList: ArrayList<UserData> = arrayListOf()
    // Starts as the caller's list. It is refreshed from the adapter before the picker opens and
    // after successful remote adds, so the picker sees who is already chosen.
    private var currentUserList: ArrayList<UserData>? = null
    // Never changed here. It is only passed on to the picker under the SELECTED_MOREOVER_USER_LIST
    // key.
    private var moveoverUserList: ArrayList<UserData>? = null

    // Each view model is created on first use and scoped to this activity, so the click handlers
    // and the observers in initModel share one instance.
    private val allCustomerViewModel: AllCustomerViewModel by lazy {
        ViewModelProvider(this).get(AllCustomerViewModel::class.java)
    }
    private val saleViewModel : SaleViewModel by lazy {
        ViewModelProvider(this).get(SaleViewModel::class.java)
    }
    private val cContactViewModel : CContactViewModel by lazy {
        ViewModelProvider(this).get(CContactViewModel::class.java)
    }
    private val contractViewModel : ContractViewModel by lazy {
        ViewModelProvider(this).get(ContractViewModel::class.java)
    }

    companion object {
        const val PAGE_PEOPLE_ADD_TAG = 10000
        /**
         * Request code given to startActivityForResult and checked again in onActivityResult.
         */
        const val TAG_PAGE_ADD_USER_LIST = 10003// 跳转到选择参与人页面的code
        /**
         * Key whose value picks the server-backed branch for adds and deletes. An absent or
         * unknown value means edits stay local.
         */
        const val WHERE_FROM = "WHERE_FROM"// 打开来自某一个页面 用户判断跳转回来做不一样的改变
        const val FROM_CUSTOMER = "FROM_CUSTOMER" // 来自客户参与人
        const val FROM_C_CONTACT = "FROM_C_CONTACT" // 来自联系人参与人
        const val FROM_SELA = "FROM_SELA" // 来自销售机会
        const val FROM_CONTRACT = "FROM_CONTRACT" // 来自合同参与人
        const val CUSTOMER_ID = "CUSTOMER_ID" //用于存储客户id
        const val C_CONTACT_ID = "C_CONTACT_ID" //用于存储联系人id
        const val SALE_ID = "SALE_ID" //用于存储销售机会id
        const val CONTRACT_ID = "CONTRACT_ID" //用于存储合同id
    }

    // Set by the success handlers for contact and contract adds and deletes and for sale
    // deletions. When true, onBackPressed returns only a change flag instead of the list.
    private var isModifyPeople = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_people_selected)
        pageType = intent.getStringExtra("PAGE_TYPE").toString()
        currentUserList = intent.getParcelableArrayListExtra("SELECTED_CURRENT_USER_LIST")
        moveoverUserList = intent.getParcelableArrayListExtra("SELECTED_MOREOVER_USER_LIST")
        // PRINCIPAL, REPORT_CC and REPORT_TASTER get their own titles. Any other value, including
        // "null", shows participant titles.
        if(pageType=="PRINCIPAL") {
            titleBarTitle.text = "负责人"
            titleBarRightTxt.text = "添加负责人"
        }else if(pageType == "REPORT_CC") {
            titleBarTitle.text = "抄送人"
            titleBarRightTxt.text = "添加抄送人"
        }else if(pageType == "REPORT_TASTER"){
            titleBarTitle.text = "审阅人"
            titleBarRightTxt.text = "添加审阅人"
        }else {
            titleBarTitle.text = "参与人"
            titleBarRightTxt.text = "添加参与人"
        }

        // Order matters: initAdapter needs the extras read above, and changeLayout reads the title
        // text set here for its empty message.
        initView()
        initAdapter()
        initModel()
    }

    private fun initView() {
        titleBarRightLayout.setOnClickListener(object :CustomClickListener(){
            override fun onSingleClick(fast: Boolean) {
                // Takes the adapter's rows, including any local adds and deletes, as the
                // already-chosen list handed to the picker.
                currentUserList = peopleSelectedAdapter.mData as ArrayList<UserData>
                val intent = Intent(this@PeopleSelectedActivity, PeopleAddActivity::class.java)
                intent.putExtra("PAGE_TYPE", pageType)
                intent.putParcelableArrayListExtra("SELECTED_CURRENT_USER_LIST", currentUserList)
                intent.putParcelableArrayListExtra("SELECTED_MOREOVER_USER_LIST", moveoverUserList)
                // The picked users come back through onActivityResult under this request code.
                startActivityForResult(intent, TAG_PAGE_ADD_USER_LIST)
            }
        })

        titleBarLeftLayout.setOnClickListener {
            onBackPressed()
        }
    }

    private fun initAdapter() {
        // Without an incoming list, no adapter, layout manager or listeners are set up.
        currentUserList?.let {
            peopleSelectedAdapter = PeopleSelectedAdapter(this, R.layout.layout_item_people_selected, currentUserList!!.toMutableList(), pageType)
            // Three columns, scrolling vertically.
            recyclerView.layoutManager = GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
            recyclerView.addItemDecoration(MyItemDecoration(20,R.color.c_f4f4f4))
            recyclerView.adapter = peopleSelectedAdapter
            peopleSelectedAdapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    val intent = Intent(this@PeopleSelectedActivity, PersonalInformationActivity::class.java)
                    // Reads from the adapter's data, so local adds and deletes are reflected.
                    intent.putExtra("USER_ID", peopleSelectedAdapter.mData[position].userId)
                    startActivity(intent)
                }
            })

            // The adapter passes the position of the row whose remove control was used.
            peopleSelectedAdapter.setListener {
               if(intent.getStringExtra(WHERE_FROM) != null && intent.getStringExtra(WHERE_FROM) == FROM_CUSTOMER){
                    //来自客户参与人页面
                    allCustomerViewModel.delCustomerPartake(peopleSelectedAdapter.mData[it].id, intent.getStringExtra(CUSTOMER_ID)!!)
                    actionIndex = it
                }else if (intent.getStringExtra(WHERE_FROM) != null && intent.getStringExtra(WHERE_FROM) == FROM_C_CONTACT){
                   //来自联系人参与人页面
                   cContactViewModel.deleteCContactParticipant(intent.getStringExtra(C_CONTACT_ID)!!, peopleSelectedAdapter.mData[it].userId)
                   actionIndex = it
               } else if (intent.getStringExtra(WHERE_FROM) != null && intent.getStringExtra(WHERE_FROM) == FROM_SELA){
                   //来自销售机会参与人页面
                   saleViewModel.delSalePart(intent.getStringExtra(SALE_ID)!!, peopleSelectedAdapter.mData[it].userId)
                   actionIndex = it
               } else if (intent.getStringExtra(WHERE_FROM) != null && intent.getStringExtra(WHERE_FROM) == FROM_CONTRACT){
                   //来自合同参与人页面
                   contractViewModel.deleteContractParticipants(intent.getStringExtra(CONTRACT_ID)!!, peopleSelectedAdapter.mData[it].userId)
                   actionIndex = it
               }else {
                    // With no WHERE_FROM match, the row is dropped locally at once and no server
                    // call is made.
                    peopleSelectedAdapter.deletePositionData(it)
                }
                // In the remote branches the row is still present at this point, so the
                // empty-state refresh for them happens in the success observer.
                if(peopleSelectedAdapter.mData.size <1) changeLayout()
            }
            // Sets the initial empty-state view for the incoming list.
            changeLayout()
        }
    }

    private fun changeLayout() {
        // The text is written in both branches so it always follows the current title, for example
        // "暂无负责人".
        if (peopleSelectedAdapter.mData.size > 0) {
            tvNoData.visibility = View.GONE
            tvNoData.text = "暂无" + titleBarTitle.text
        } else {
            tvNoData.visibility = View.VISIBLE
            tvNoData.text = "暂无" + titleBarTitle.text
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or any other request code leaves the grid untouched.
        if (requestCode == TAG_PAGE_ADD_USER_LIST && resultCode == RESULT_OK) {
            data?.let {
                val list = it.getParcelableArrayListExtra<UserData>("SELECTED_USER_LIST")
                // A missing or empty selection changes nothing, and no request is sent.
                if (list != null && list.size > 0) {
                    if(intent.getStringExtra(WHERE_FROM) != null && intent.getStringExtra(WHERE_FROM) == FROM_CUSTOMER){
                        //来自客户参与人页面
                        tmpList.clear()
                        // Builds a comma-joined id list: for users with ids u1 and u2 it becomes
                        // "u1,u2," including the trailing comma.
                        var idArray = ""
                        list.forEach { item ->
                            tmpList.add(item)
                            idArray +=  item.userId + ","
                        }
                        allCustomerViewModel.addCustomerPartake(idArray, intent.getStringExtra(CUSTOMER_ID)!!)
                    } else if (intent.getStringExtra(WHERE_FROM) != null && intent.getStringExtra(WHERE_FROM) == FROM_C_CONTACT) {
                        //来自联系人参与人页面
                        tmpList.clear()
                        var idArray = ""
                        list.forEach { item ->
                            tmpList.add(item)
                            idArray +=  item.userId + ","
                        }
                        cContactViewModel.addCContactParticipant(intent.getStringExtra(C_CONTACT_ID)!!, idArray)
                    }else if (intent.getStringExtra(WHERE_FROM) != null && intent.getStringExtra(WHERE_FROM) == FROM_SELA){
                        //来自销售机会参与人页面
                        tmpList.clear()
                        var idArray = ""
                        list.forEach { item ->
                            tmpList.add(item)
                            idArray += item.userId + ","
                        }
                        // Only this branch strips the last character, so "u1,u2," becomes "u1,u2".
                        // Because the list is non-empty, there is always a trailing comma to
                        // remove.
                        idArray = idArray.substring(0,idArray.length-1)
                        saleViewModel.addSalePart(intent.getStringExtra(SALE_ID)!!, idArray)
                    } else if (intent.getStringExtra(WHERE_FROM) != null && intent.getStringExtra(WHERE_FROM) == FROM_CONTRACT) {
                        //来自合同参与人页面
                        tmpList.clear()
                        var idArray = ""
                        list.forEach { item ->
                            tmpList.add(item)
                            idArray += item.userId + ","
                        }
                        contractViewModel.addContractParticipant( intent.getStringExtra(CONTRACT_ID)!!, idArray)
                    }else{
                        // Local mode: the picked users are appended straight to the grid without
                        // any server call.
                        peopleSelectedAdapter.addListData(list, false)
                    }
                }
            }
            // Runs for every OK result, even when nothing was added.
            changeLayout()
        }
    }

    override fun onBackPressed() {
        // After server-side changes the caller gets only CHANGE_PEOPLE = true. Otherwise it gets
        // the full edited list under CHANGE_USER_LIST.
        if (isModifyPeople) { //做过添加或删除参与人或联系人操作要更新资源更新联系人列表
            var intent = Intent()
            intent.putExtra("CHANGE_PEOPLE", true)
            setResult(RESULT_OK, intent)
        } else { //未作添加或删除参与人或联系人操作需更新资源选择列表
            var intent = Intent()
            intent.putParcelableArrayListExtra("CHANGE_USER_LIST", peopleSelectedAdapter.mData as ArrayList<UserData>)
            setResult(RESULT_OK, intent)
        }
        // setResult has to come before super.onBackPressed, because the result is delivered when
        // the activity finishes.
        super.onBackPressed()
    }

    // Every observer follows one pattern: LOADING shows the dialog, ERROR hides it and leaves the
    // grid as it was, and SUCCESS hides it and applies the pending change.
    private fun initModel() {
        allCustomerViewModel.delCustomerPartakeLiveData.observe(this) {
                    if (it.status == Status.SUCCESS) {
                        dismissLoadingDialog()
                        // Removes the row saved in actionIndex when the delete was requested, not
                        // whatever position is current now.
                        peopleSelectedAdapter.deletePositionData(actionIndex)
                        changeLayout()
                    }
                    if (it.status == Status.ERROR) {
                        dismissLoadingDialog()
                    }
                    if (it.status == Status.LOADING) {
                        showLoadingDialog("")
                    }
        }
        // Contact deletion success also sets isModifyPeople, unlike the customer deletion handler
        // above.
        cContactViewModel.deleteParticipant.observe(this) {
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                isModifyPeople = true
                peopleSelectedAdapter.deletePositionData(actionIndex)
                changeLayout()
            }
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
            }
            if (it.status == Status.LOADING) {
                showLoadingDialog("")
            }
        }


        saleViewModel.removeSaleParticipantsLiveData.observe(this) {
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                isModifyPeople = true
                peopleSelectedAdapter.deletePositionData(actionIndex)
                changeLayout()
            }
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
            }
            if (it.status == Status.LOADING) {
                showLoadingDialog("")
            }
        }

        cContactViewModel.addParticipant.observe(this) {
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                isModifyPeople = true
                // Appends the users saved in tmpList when the picker returned.
                peopleSelectedAdapter.addListData(tmpList, false)
                // Keeps currentUserList in step so the next picker launch sees the newly added
                // members.
                currentUserList = peopleSelectedAdapter.mData as ArrayList<UserData>
                changeLayout()
            }
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
            }
            if (it.status == Status.LOADING) {
                showLoadingDialog("")
            }
        }
        // Customer addition success updates the grid and currentUserList but leaves isModifyPeople
        // unchanged.
        allCustomerViewModel.addCustomerPartakeLiveData.observe(this) {
                    if (it.status == Status.SUCCESS) {
                        dismissLoadingDialog()
                        peopleSelectedAdapter.addListData(tmpList, false)
                        currentUserList = peopleSelectedAdapter.mData as ArrayList<UserData>
                        changeLayout()
                    }
                    if (it.status == Status.ERROR) {
                        dismissLoadingDialog()
                    }
                    if (it.status == Status.LOADING) {
                        showLoadingDialog("")
                    }
        }

        // Sale addition success also leaves isModifyPeople unchanged, unlike sale deletion.
        saleViewModel.addSaleParticipantsLiveData.observe(this) {
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                peopleSelectedAdapter.addListData(tmpList, false)
                currentUserList = peopleSelectedAdapter.mData as ArrayList<UserData>
                changeLayout()
            }
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
            }
            if (it.status == Status.LOADING) {
                showLoadingDialog("")
            }
        }

        contractViewModel.contractDeleteParticipant.observe(this) {
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                isModifyPeople = true
                // Uses the contract row position stored in actionIndex by the delete listener.
                peopleSelectedAdapter.deletePositionData(actionIndex)
                changeLayout()
            }
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
            }
            if (it.status == Status.LOADING) {
                showLoadingDialog("")
            }
        }

        contractViewModel.contractAddParticipant.observe(this) {
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                isModifyPeople = true
                peopleSelectedAdapter.addListData(tmpList, false)
                // Refreshes currentUserList after a contract add, as the other add handlers do.
                currentUserList = peopleSelectedAdapter.mData as ArrayList<UserData>
                changeLayout()
            }
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
            }
            if (it.status == Status.LOADING) {
                showLoadingDialog("")
            }
        }


    }
}
