package com.ixbebex.crm.ui.work

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lxj.xpopup.XPopup
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.ixbebex.commonlibrary.control.ExpandTextView
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.commonlibrary.util.DateUtils
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.TaskCommentsAdapter
import com.ixbebex.crm.entity.ItemData
import com.ixbebex.crm.entity.RefreshToDo
import com.ixbebex.crm.entity.RemindEntity
import com.ixbebex.crm.entity.ToDoComment
import com.ixbebex.crm.entity.ToDoDetail
import com.ixbebex.crm.entity.UpcomingDetailBean
import com.ixbebex.crm.im.acitivty.forward.ForwardActivity
import com.ixbebex.crm.im.message.CyShareToDo
import com.ixbebex.crm.location.MapSignInActivity
import com.ixbebex.crm.model.UserData
import com.ixbebex.crm.ui.dialog.CommentsReplyDialog
import com.ixbebex.crm.ui.home.TaskPeopleListActivity
import com.ixbebex.crm.ui.marketing.contract.ContractDetailActivity
import com.ixbebex.crm.ui.marketing.customer.AllCustomerViewModel
import com.ixbebex.crm.ui.marketing.sale.SaleChangeDetailActivity
import com.ixbebex.crm.ui.marketing.sale.SaleViewModel
import com.ixbebex.crm.util.UserCacheUtil
import com.ixbebex.crm.util.showShortCenterToast
import com.ixbebex.crm.util.showShortToast
import com.ixbebex.crm.viewmodel.ContractViewModel
import com.ixbebex.crm.viewmodel.WorkViewModel
import com.ixbebex.crm.widget.CustomBottomPopup
import com.ixbebex.crm.widget.SingleConfirmPopup

import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The lint suppression covers the full-list notifyDataSetChanged calls made by the comment
 * observers when commentsList is replaced, prepended to or appended to.
 */
@SuppressLint("NotifyDataSetChanged")
class ToDoDetailActivity : BaseTitleActivity() {

    /**
     * Key of the Intent extra that carries the to-do id. The first load, the RefreshToDo reload
     * and the delete action all read it.
     */
    companion object {
        const val DETAIL_ID = "DETAIL_ID"
    }

    /**
     * Stays null until the first successful detail response. Share, notify, comment, load-more and
     * related-list handlers all skip their work while it is null.
     */
    internal var toDoDetail: ToDoDetail? = null
    /**
     * Built anew on each successful detail load. Until then, tapping the title-bar button shows
     * nothing.
     */
    internal var toDoActionDialog: ToDoActionDialog? = null
    /**
     * Owned here and passed by reference to TaskCommentsAdapter, so every add, remove or clear
     * must be followed by an adapter notify call for the list to redraw.
     */
    private var commentsList: MutableList<ToDoComment> = ArrayList()

    /**
     * Single-entry menu shown by the long-press popup on a comment. Picking its entry starts the
     * comment deletion.
     */
    internal var itemDataList: List<ItemData> = mutableListOf(
        ItemData("delete", "删除")
    )
    internal val workViewModel by lazy {
        ViewModelProvider(this)[WorkViewModel::class.java]
    }
    private val allCustomerViewModel by lazy {
        ViewModelProvider(this)[AllCustomerViewModel::class.java]
    }
    private val contractViewModel by lazy {
        ViewModelProvider(this)[ContractViewModel::class.java]
    }
    private val saleViewModel by lazy {
        ViewModelProvider(this)[SaleViewModel::class.java]
    }
    private lateinit var taskCommentsAdapter: TaskCommentsAdapter

    /**
     * Only tells the first page (replace the list) from later pages (append). The paging request
     * itself sends createTime, not this value.
     */
    private var pageIndex = 1
    private var pageSize = 20
    /**
     * Cursor for comment paging. It starts empty and, after each full page, holds the createTime
     * of the last comment received, which the next getComment call sends.
     */
    private var createTime = ""
    private lateinit var footerView: View
    private lateinit var tvLoadMore: TextView
    private lateinit var llLoadFinish: LinearLayout

    /**
     * Index of the comment whose deletion was requested. delCommentLiveData removes that row on
     * success only if the index is not -1 and is still inside commentsList.
     */
    internal var deletePosition = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.to_do_detail_activity)
        initView()
        initModel()
        // Registration follows initModel, so a RefreshToDo posted while observers are being
        // attached is not received here.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(messageEvent: RefreshToDo) {
        intent.getStringExtra(DETAIL_ID)?.let { workViewModel.getToDoDetail(it) }
    }

    private fun initView() {
        // Sets the title text and the overflow icon whose click shows the to-do action menu
        // anchored under it.
        titleBarTitle.text = "待办事项详情"
        titleBarRightImg.setImageResource(R.mipmap.icon_title_more)

        titleBarRightImg.setOnClickListener {
            toDoActionDialog?.let {
                XPopup.Builder(this)
                    .atView(titleBarRightImg)
                    .asCustom(it)
                    .show()
            }
        }

        // The notify action collects the userId of every participant into a comma-terminated
        // string and sends it with the to-do id to shareToDo. For example, ids 3 and 7 give
        // "3,7,". With no participants only a toast is shown.
        shareActionDialog.notice = {
            toDoDetail?.let {
                if (it.backlogPartakeVoList.isEmpty()) {
                    this.showShortToast("无任何参与人")

                } else {
                    val stringBuilder = StringBuilder()
                    it.backlogPartakeVoList.forEach { u ->
                        stringBuilder.append(u.userId).append(",")
                    }
                    workViewModel.shareToDo(stringBuilder.toString(), it.id)
                }
            }
        }

        shareActionDialog.share = {
            toDoDetail?.let {
                // Packs the title, id and backlog time into a CyShareToDo message body for
                // forwarding.
                val cstd: CyShareToDo = CyShareToDo().also { share ->
                    share.content = it.title
                    share.dataId = it.id
                    share.content = it.title
                    share.name = it.title
                    share.time = it.backlogTime
                }

                val messageInfo = Message.obtain("", Conversation.ConversationType.GROUP, cstd)
                val intent = Intent(this@ToDoDetailActivity, ForwardActivity::class.java)
                val list: ArrayList<Message> = arrayListOf()
                list.add(messageInfo)
                intent.putParcelableArrayListExtra("MESSAGE_LIST", list)
                intent.putExtra("TODO_MSG", true)
                startActivity(intent)
            }
        }
        // Only characters 6 to 8 of the placeholder text (end index 9 is exclusive) get the link
        // colour and underline. The span's own onClick does nothing; taps are handled by the
        // TextView click listener below, which opens the comment dialog.
        val builder = SpannableStringBuilder("暂无留言，来写一条吧!")
        val foregroundColorSpan = ForegroundColorSpan(Color.parseColor("#5969FF"))
        val clickableSpan: ClickableSpan = object :ClickableSpan() {
            override fun onClick(widget: View) {

            }
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.select_text)
                ds.isUnderlineText = true
            }
        }
        builder.setSpan(clickableSpan, 6, 9, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        builder.setSpan(foregroundColorSpan, 6, 9, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        findViewById<TextView>(R.id.tvWriteMessage).apply {
            text = builder
        }
        findViewById<TextView>(R.id.tvWriteMessage).setOnClickListener {
            showCommentsDialog()
        }
        findViewById<TextView>(R.id.tvWriteMessage1).setOnClickListener {
            showCommentsDialog()
        }

        // The adapter gets the same list instance that the observers change in place.
        taskCommentsAdapter = TaskCommentsAdapter(this, commentsList)
        findViewById<RecyclerView>(R.id.commentRecyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.commentRecyclerView).adapter = taskCommentsAdapter

        // The footer is inflated once and attached after each comment page. tvLoadMore and
        // llLoadFinish are toggled by commentLiveData to show whether more pages remain.
        footerView = LayoutInflater.from(this).inflate(R.layout.item_comment_load_more_footer, findViewById<RecyclerView>(R.id.commentRecyclerView), false)
        tvLoadMore = footerView.findViewById(R.id.tvLoadMore)
        llLoadFinish = footerView.findViewById(R.id.llLoadFinish)

        // The delete menu opens only for comments whose userId matches the cached current user
        // code. The handler returns true in every case, so the long press is consumed even when no
        // menu appears.
        taskCommentsAdapter.onLongClickListener = { view, i, comments ->
            if (comments.userId == UserCacheUtil.getUserDataCode()) {
                val popup = CustomBottomPopup(this, itemDataList)
                popup.setListener {
                    // The index is saved before the request so the success observer knows which
                    // row to drop.
                    deletePosition = i
                    workViewModel.delComment(comments.id)
                }
                XPopup.Builder(this)
                    .atView(titleBarRightImg)
                    .asCustom(popup)
                    .show()

            }
            true
        }

        // Pull-to-refresh is off; only load-more is used. Each load-more asks for the next page
        // using the createTime cursor.
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setEnableRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnLoadMoreListener {
            toDoDetail?.let { todo ->
                workViewModel.getComment(todo.id, pageSize, createTime)
            }
        }
        // The customer, sale-chance and contract rows each open TaskPeopleListActivity with their
        // own PAGE_TYPE and the matching list from the detail. Each cast requires that list to be
        // an ArrayList at runtime.
        findViewById<LinearLayout>(R.id.linearCustomer).setOnClickListener {
            toDoDetail?.let { todo ->
                val intent = Intent(this, TaskPeopleListActivity::class.java)
                intent.putExtra("PAGE_TYPE", "CUSTOMER")
                intent.putExtra("isNewUpcoming",true)
                intent.putParcelableArrayListExtra("SELECTED_USER_LIST", todo.customerList as ArrayList<UpcomingDetailBean>)
                startActivity(intent)
            }
        }
        findViewById<LinearLayout>(R.id.linearCustomerBus).setOnClickListener {
            toDoDetail?.let { todo ->
                val intent = Intent(this, TaskPeopleListActivity::class.java)
                intent.putExtra("PAGE_TYPE", "CHANCE")
                intent.putExtra("isNewUpcoming",true)
                intent.putParcelableArrayListExtra("SELECTED_USER_LIST", todo.saleChanceList as ArrayList<UpcomingDetailBean>)
                startActivity(intent)
            }
        }
        // The saleDetail and contractDetail observers replace this listener with one that opens
        // the related sale-change or contract page.
        findViewById<LinearLayout>(R.id.LinearBusDetial).setOnClickListener {
            toDoDetail?.let { todo ->
                val intent = Intent(this, TaskPeopleListActivity::class.java)
                intent.putExtra("PAGE_TYPE", "CONTRACT")
                intent.putExtra("isNewUpcoming",true)
                intent.putParcelableArrayListExtra("SELECTED_USER_LIST", todo.contractList as ArrayList<UpcomingDetailBean>)
                startActivity(intent)
            }
        }
    }

    private fun initModel() {
        // On a successful delete the screen closes. It unregisters from EventBus before posting
        // RefreshToDo, so its own Event handler does not try to reload the item that was just
        // deleted.
        workViewModel.delToDoLiveData.observe(this) {
            if (it.status == Status.SUCCESS) {
                finish()
                EventBus.getDefault().unregister(this)
                EventBus.getDefault().post(RefreshToDo())
            }
        }

        workViewModel.toDoDetailLiveData.observe(this) {
            if (it.status == Status.SUCCESS) {
                it.data?.let {data ->
                    this.toDoDetail = data
                    findViewById<TextView>(R.id.tvTitle).text = data.title
                    val calendar = DateUtils.getDateYMDHMStrToCalendar(data.backlogTime)
                    findViewById<TextView>(R.id.tvDate).text = DateUtils.getDateToWeekStr(calendar.time)
                    findViewById<TextView>(R.id.tvNoticeTime).text = getRemindText(data.remind).name
                    findViewById<ExpandTextView>(R.id.tvDetail).text = data.content
                    // The description block is hidden only when the content is exactly empty.
                    if (data.content == "") {
                        findViewById<LinearLayout>(R.id.linearDetail).visibility = View.GONE
                    } else {
                        findViewById<LinearLayout>(R.id.linearDetail).visibility = View.VISIBLE
                    }
                    if (data.force == 1) {
                        findViewById<RelativeLayout>(R.id.linearNotice).visibility = View.VISIBLE
                    } else {
                        findViewById<RelativeLayout>(R.id.linearNotice).visibility = View.GONE
                    }
                    findViewById<TextView>(R.id.tvAddress).text = data.addr
                    findViewById<TextView>(R.id.switchCompat).text = if(data.force==1) "已开启" else "未开启"
                    // Each related-entity row and its divider are visible only when its list is
                    // non-null and non-empty. The contract row has no divider to toggle.
                    findViewById<LinearLayout>(R.id.linearCustomer).visibility = if(!data.customerList.isNullOrEmpty()) VISIBLE else GONE
                    findViewById<View>(R.id.view_customer).visibility = if(!data.customerList.isNullOrEmpty()) VISIBLE else GONE
                    findViewById<LinearLayout>(R.id.linearCustomerBus).visibility = if(!data.saleChanceList.isNullOrEmpty()) VISIBLE else GONE
                    findViewById<View>(R.id.view_customer_bus).visibility = if(!data.saleChanceList.isNullOrEmpty()) VISIBLE else GONE
                    findViewById<LinearLayout>(R.id.LinearBusDetial).visibility = if(!data.contractList.isNullOrEmpty()) VISIBLE else GONE
                    // Joins the names with commas and then drops the trailing comma. A null list
                    // gives an empty string.
                    var customerListName = ""
                    for(u in data.customerList?: mutableListOf()){
                        customerListName += u.name +","
                    }
                    if(customerListName.isNotEmpty())
                        customerListName = customerListName.substring(0,customerListName.length-1)

                    // Names longer than 8 characters are cut and followed by the item count
                    findViewById<TextView>(R.id.tvCustomer).text = if (customerListName.length in 0..8) customerListName else {
                        val shortName = customerListName.substring(0, 8)
                        if (data.customerList?.size != 1) "$shortName...等${data.customerList?.size}人" else customerListName
                    }
                    var businessName = ""
                    for(u in data.saleChanceList?: mutableListOf()){
                        businessName += u.name +","
                    }
                    if(businessName.isNotEmpty())
                        businessName = businessName.substring(0,businessName.length -1)
                    // Same cut rule as the customer row, but with the "个" counter suffix.
                    findViewById<TextView>(R.id.tvCustomerBus).text = if (businessName.length in 0..8) businessName else {
                        val shortName = businessName.substring(0, 8)
                        if (data.saleChanceList?.size != 1) "$shortName...等${data.saleChanceList?.size}个" else businessName
                    }
                    var contractName = ""
                    for(u in data.contractList?: mutableListOf()){
                        contractName += u.name +","
                    }
                    if(contractName.isNotEmpty())
                        contractName = contractName.substring(0,contractName.length-1)
                    // Same cut rule again for contract names.
                    findViewById<TextView>(R.id.tvBusDetial).text = if (contractName.length in 0..8) contractName else {
                        val shortName = contractName.substring(0, 8)
                        if (data.contractList?.size != 1) "$shortName...等${data.contractList?.size}个" else contractName
                    }
                    // The state dot uses one drawable when the backlog time is still in the future
                    // and the other once that time has passed.
                    findViewById<View>(R.id.viewState).apply {
                        visibility = View.VISIBLE
                        if (DateUtils.YYMMDD2Million(data.backlogTime) > System.currentTimeMillis()) {
                            background = ContextCompat.getDrawable(this@ToDoDetailActivity, R.drawable.shape_circile_3_4ac31d)
                        } else {
                            background = ContextCompat.getDrawable(this@ToDoDetailActivity, R.drawable.shape_circle_5_bg_b2b2b2)
                        }
                    }
                    if (data.backlogPartakeVoList.isNotEmpty()) {
                        findViewById<RelativeLayout>(R.id.relativeChargeUser).visibility = View.VISIBLE
                        // Participant names are joined with "、", and a missing realname becomes an
                        // empty entry. Above 13 characters the text is cut to 13 and " ...等N人" is
                        // added, unless there is only one participant.
                        var str = data.backlogPartakeVoList.joinToString("、") {partake-> partake.realname ?: "" }
                        findViewById<TextView>(R.id.tvChargeUser).text = if (str.length in 0..13) str else {
                            val shortName = str.subSequence(0, 13)
                            if (data.backlogPartakeVoList.size != 1) StringBuilder().append(shortName).append(" ...等").append(data.backlogPartakeVoList.size).append("人").toString() else str
                        }
                    } else {
                        findViewById<RelativeLayout>(R.id.relativeChargeUser).visibility = View.GONE
                    }

                    // This listener captures this response's data, so it is re-registered on every
                    // reload to point at the latest participant list.
                    findViewById<RelativeLayout>(R.id.relativeChargeUser).setOnClickListener {
                        val intent = Intent(this, TaskPeopleListActivity::class.java)
                        intent.putExtra("PAGE_TYPE", "PARTICIPANT")
                        intent.putParcelableArrayListExtra("SELECTED_USER_LIST", data.backlogPartakeVoList as ArrayList<UserData>)
                        startActivity(intent)
                    }
                    // The address row is shown only when latitude, longitude and addr are all
                    // non-empty. The map launch then needs id to parse as an Int and both
                    // coordinates to parse as Doubles.
                    if (data.latitude == "" || data.longitude == "" || data.addr.isEmpty()) {
                        findViewById<RelativeLayout>(R.id.relativeAddress).visibility = View.GONE
                    } else {
                        findViewById<RelativeLayout>(R.id.relativeAddress).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.relativeAddress).setOnClickListener {
                            MapSignInActivity.start(this@ToDoDetailActivity, data.id.toInt(), data.addr, data.latitude.toDouble(), data.longitude.toDouble())
                        }
                    }
                    toDoActionDialog = ToDoActionDialog(this, data.createUser == 0).apply {
                        del = {
                            intent.getStringExtra(DETAIL_ID)?.let { id -> workViewModel.delToDo(id) }
                        }

                        share = {
                            XPopup.Builder(this@ToDoDetailActivity)
                                .asCustom(shareActionDialog)
                                .show()
                        }
                        edit = {
                            toDoDetail?.let {
                                val intent = Intent(this@ToDoDetailActivity, CreateToDoListActivity::class.java)
                                intent.putExtra("TODO_INFO", it)
                                startActivity(intent)
                            }
                        }
                    }
                }
            }
            if (it.status == Status.ERROR) {
                finish()
            }
        }

        // Overwrites the customer row text with the fetched customer name, but only when that name
        // is non-empty.
        allCustomerViewModel.customerDetailLiveData.observe(this) {
            if (it.status == Status.SUCCESS) {
                it.data?.let { data ->
                    if (data.name.isNotEmpty()) {
                        findViewById<TextView>(R.id.tvCustomer).text = data.name
                    }
                }
            }
        }

        // On success it shows the code and name in the related-entity row and replaces that row's
        // click listener. A relationCode of "CHANCE", in any letter case, opens the sale-change
        // page; any other value opens the contract page, both using businessId.
        saleViewModel.saleDetailLiveData.observe(this) {
            if (it.status == Status.SUCCESS) {
                it.data?.let { data ->
                    if (data.name.isNotEmpty()) {
                        findViewById<TextView>(R.id.tvCode).text = data.code
                        findViewById<TextView>(R.id.tvBusDetial).text = data.name
                        findViewById<TextView>(R.id.tvCode).visibility = View.VISIBLE
                        //跳转到详情的具体页面
                        findViewById<LinearLayout>(R.id.LinearBusDetial).setOnClickListener {
                            toDoDetail?.let { todo ->
                                if (todo.relationCode.equals("CHANCE", true)) {
                                    val intent = Intent(this, SaleChangeDetailActivity::class.java)
                                    intent.putExtra("SALE_ID", todo.businessId)
                                    startActivity(intent)
                                } else {
                                    val intent = Intent(this, ContractDetailActivity::class.java)
                                    intent.putExtra("CONTRACT_ID", todo.businessId)
                                    startActivity(intent)
                                }
                            }
                        }

                    }
                }
            }
        }

        // Mirrors the sale-detail observer: the same views are filled and the same routing by
        // relationCode is used. Whichever result arrives last sets the row's text and listener.
        contractViewModel.contractDetailData.observe(this) {
            if (it.status == Status.SUCCESS) {
                it.data?.let { data ->
                    if (data.name.isNotEmpty()) {
                        findViewById<TextView>(R.id.tvCode).text = data.code
                        findViewById<TextView>(R.id.tvBusDetial).text = data.name
                        findViewById<TextView>(R.id.tvCode).visibility = View.VISIBLE
                        //跳转到详情的具体页面
                        findViewById<LinearLayout>(R.id.LinearBusDetial).setOnClickListener {
                            toDoDetail?.let { todo ->
                                if (todo.relationCode.equals("CHANCE", true)) {
                                    val intent = Intent(this, SaleChangeDetailActivity::class.java)
                                    intent.putExtra("SALE_ID", todo.businessId)
                                    startActivity(intent)
                                } else {
                                    val intent = Intent(this, ContractDetailActivity::class.java)
                                    intent.putExtra("CONTRACT_ID", todo.businessId)
                                    startActivity(intent)
                                }
                            }
                        }
                    }
                }
            }
        }

        workViewModel.shareToDoLiveData.observe(this) {
            if (it.status == Status.SUCCESS) {
                this.showShortToast("通知成功")
            }
        }
        // The loading dialog opens on LOADING and closes on both SUCCESS and ERROR. A successful
        // comment clears the dialog's saved input and is put at index 0, so the newest comment
        // shows first.
        workViewModel.addCommentLiveData.observe(this) {
            if (it.status == Status.LOADING) {
                showLoadingDialog("")
            }

            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                if (it.data != null) {
                    CommentsReplyDialog.inputContent = ""
                    commentsList.add(0, it.data!!)
                    taskCommentsAdapter.notifyDataSetChanged()
                    showHideLayout()
                }
            }

            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
                // For these two error codes the server message goes to showTaskDeletedDialog,
                // which only acts if the message contains one of its two phrases.
                if (it.code == 24000 || it.code == 24006) {
                    showTaskDeletedDialog("${it.message}")
                }
            }
        }

        workViewModel.delCommentLiveData.observe(this) {
            if (it.status == Status.LOADING) {
            }

            // The bounds check guards against the list having changed since the delete was
            // requested, for example after a page reload. notifyItemRemoved animates only that
            // row.
            if (it.status == Status.SUCCESS) {
                if (deletePosition != -1 && deletePosition < commentsList.size) {
                    commentsList.removeAt(deletePosition)
                    taskCommentsAdapter.notifyItemRemoved(deletePosition)
                    showHideLayout()
                }
            }

            if (it.status == Status.ERROR) {
                if (it.code == 24000) {
                    showTaskDeletedDialog("${it.message}")
                }
            }
        }

        // finishLoadMore runs before the null check, so the load-more spinner stops even when the
        // response carries no data.
        workViewModel.commentLiveData.observe(this) {
            // 停止加载
            findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadMore()

            if (it.data != null) {
                // The first page replaces the list and later pages are appended. pageIndex moves
                // past 1 only after a full page.
                if (pageIndex == 1) {
                    commentsList.clear()
                    commentsList.addAll(it.data!!)
                } else {
                    commentsList.addAll(it.data!!)
                }

                // A page shorter than 20 items is taken as the last one: the finished footer is
                // shown and load-more is switched off. A full page moves the createTime cursor to
                // its last item for the next request.
                if (it.data!!.size < 20) {
                    tvLoadMore.visibility = View.GONE
                    llLoadFinish.visibility = View.VISIBLE
                    findViewById<SmartRefreshLayout>(R.id.smartRefresh).setEnableLoadMore(false)
                } else {
                    pageIndex++
                    tvLoadMore.visibility = View.VISIBLE
                    llLoadFinish.visibility = View.GONE
                    createTime = it.data!![it.data!!.size - 1].createTime
                }
                taskCommentsAdapter.notifyDataSetChanged()
                taskCommentsAdapter.setFooter(footerView)

                showHideLayout()
            }
        }

        // Requests start only after every observer above is attached. The first comment request
        // uses the initial createTime cursor.
        intent.getStringExtra(DETAIL_ID)?.let {
            workViewModel.getToDoDetail(it)
            workViewModel.getComment(it, pageSize, createTime)
        }
    }

    /**
     * Shows either the empty-state prompt or the comment title and list, so exactly one of the two
     * is visible after every add, delete or page load.
     */
    private fun showHideLayout() {
        if (commentsList.size > 0) {
            findViewById<TextView>(R.id.tvWriteMessage).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llCommentsTitle).visibility = View.VISIBLE
            findViewById<SmartRefreshLayout>(R.id.smartRefresh).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvWriteMessage).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llCommentsTitle).visibility = View.GONE
            findViewById<SmartRefreshLayout>(R.id.smartRefresh).visibility = View.GONE
        }
    }

    /**
     * Retries only when a detail was loaded earlier. The comment request reuses the current
     * createTime cursor, so it fetches the page after the comments already held.
     */
    override fun onClickRetryRefresh() {
        super.onClickRetryRefresh()
        toDoDetail?.let {
            workViewModel.getToDoDetail(it.id)
            workViewModel.getComment(it.id, pageSize, createTime)
        }
    }

    /**
     * Acts only when the message contains one of the two checked phrases. It posts a sticky
     * calendar refresh, then shows a confirm popup that cannot be dismissed by Back or an outside
     * tap; its confirm button closes this screen.
     */
    fun showTaskDeletedDialog(message: String) {
        if(message.contains("任务已被删除") ||  message.contains("任务团队中的人才能查看")) {
            EventBus.getDefault().postSticky("REFRESH_CALENDAR_ALL_DATA")
            val popup = SingleConfirmPopup(this, message)
            popup.setListener {
                finish()
            }
            XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .atView(titleBarRightImg)
                .asCustom(popup).show()
        }
    }

    /**
     * Maps a server remind code to its display entity. Any unknown code maps to the "UNREMIND"
     * entity, and the Boolean passed is true in every branch.
     */
    internal fun getRemindText(remindType: String): RemindEntity {
        return when (remindType) {
            "REMIND_DAY" -> {
                RemindEntity("提前1天", true, remindType)
            }
            "REMIND_SIX_HOUR" -> {
                RemindEntity("提前6小时", true, remindType)
            }
            "REMIND_TWO_HOUR" -> {
                RemindEntity("提前2小时", true, remindType)
            }
            "REMIND_HOUR" -> {
                RemindEntity("提前1小时", true, remindType)
            }
            "REMIND_THIRTY" -> {
                RemindEntity("提前30分钟", true, remindType)
            }
            "REMIND_TEN" -> {
                RemindEntity("提前10分钟", true, remindType)
            }
            else -> {
                RemindEntity("不提醒", true, "UNREMIND")
            }
        }
    }

    /**
     * Opens the comment input dialog. Sending passes the text to addComment only once the detail
     * is loaded, and validation errors from the dialog appear as a centred toast.
     */
    fun showCommentsDialog() {
        CommentsReplyDialog().setTitle("写留言").run {
            setResultDialogListener(object : CommentsReplyDialog.ResultDialogListener {
                override fun onSendClicked(input: String) {
                    toDoDetail?.let { todo ->
                        workViewModel.addComment(todo.id, input)
                    }

                }

                override fun onTextError(error: String) {
                    showShortCenterToast(this@ToDoDetailActivity, error)
                }
            })
            this.show(supportFragmentManager, null)
        }
    }

    /**
     * Created lazily on first use. initView attaches its notice and share callbacks, and the
     * action dialog's share entry shows it.
     */
    internal val shareActionDialog by lazy {
        ShareActionDialog(this)
    }

}
