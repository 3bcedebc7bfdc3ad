/*
 * Shows one work report with its author, timestamp, content, reviewer and CC lists, plus a paged
 * list of comments. Its comments can be added, and the user's own comments can be deleted. The
 * activity reads the report id from its launch intent, then builds the views and the comment
 * adapter. Only then does it register observers on WorkViewModel and request the detail and the
 * first comment page, so the lateinit footer views exist before any list result arrives. Every
 * network outcome returns through those observers. They share pageNo, commentList and
 * deletePosition with the click handlers that trigger requests.
 */
package com.ixbebex.crm.ui.work

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.method.ScrollingMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.lxj.xpopup.XPopup
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.commonlibrary.util.DateUtils
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.ItemData
import com.ixbebex.crm.entity.RefreshReportList
import com.ixbebex.crm.entity.ReportComment
import com.ixbebex.crm.entity.ReportDetail
import com.ixbebex.crm.entity.ReportUser
import com.ixbebex.crm.ui.dialog.CommentsReplyDialog
import com.ixbebex.crm.ui.marketing.customer.ChoiceCustomerDialog
import com.ixbebex.crm.ui.work.adapter.ReportCommentAdapter
import com.ixbebex.crm.util.UserCacheUtil
import com.ixbebex.crm.util.Util
import com.ixbebex.crm.util.showShortCenterToast
import com.ixbebex.crm.viewmodel.WorkViewModel
import com.ixbebex.crm.widget.CustomBottomPopup
import com.ixbebex.crm.widget.SingleConfirmPopup

import kotlinx.android.synthetic.main.activity_report_detail.*

import org.greenrobot.eventbus.EventBus

/**
 * 工作报告详情
 */
class ReportDetailActivity : BaseTitleActivity() {

    /**
     * When the launch intent carries no id this stays null, and initViewModel then issues no
     * requests at all.
     */
    var reportId: String? = null
    private var reportUser: String? = null //人员的真实名字
    /**
     * Adapter index of the comment whose delete request is in flight; -1 means none has been
     * chosen yet.
     */
    var deletePosition = -1
    private val workViewModel by lazy { ViewModelProvider(this).get(WorkViewModel::class.java) }
    private var reportDetail: ReportDetail? = null //工作报告详情实体
    private lateinit var reportCommentAdapter: ReportCommentAdapter
    /**
     * Next comment page to request; it starts at 1 and only moves forward after a full page
     * arrives.
     */
    private var pageNo = 1
    /**
     * The same list instance is handed to the adapter, so it is changed in place and the adapter
     * is notified afterwards.
     */
    private var commentList: MutableList<ReportComment> = mutableListOf()
    private lateinit var footerView: View
    private lateinit var tvLoadMore: TextView
    private lateinit var llLoadFinish: LinearLayout
    private var choiceCustomerDialog: ChoiceCustomerDialog? = null
    /**
     * Single-entry menu shared by the report menu and the comment long-press menu; selecting it
     * fires the popup listener.
     */
    var itemDataList: List<ItemData> = mutableListOf(
        ItemData("delete", "删除")
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_detail)

        // Both extras may be absent, so the fields stay nullable.
        reportId = intent.getStringExtra("REPORT_ID")
        reportUser = intent.getStringExtra("REPORT_USER")

        // initAdapter must run before initViewModel because the comment-list observer uses
        // tvLoadMore, llLoadFinish and footerView.
        initView()
        initAdapter()
        initViewModel()
    }

    private fun initAdapter() {
        reportCommentAdapter = ReportCommentAdapter(this,commentList)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = reportCommentAdapter
        // The footer is inflated against recyclerView without attaching it; the list observer
        // attaches it through setFooter.
        footerView = LayoutInflater.from(this)
            .inflate(R.layout.item_comment_load_more_footer, recyclerView, false)
        tvLoadMore = footerView.findViewById(R.id.tvLoadMore)
        llLoadFinish = footerView.findViewById(R.id.llLoadFinish)

        // Long-press only opens a menu for comments whose userId matches the cached user id; it
        // returns true either way, so the press is always consumed.
        reportCommentAdapter.onLongClickListener = { _, position, reportComment ->
            if (reportComment.userId == UserCacheUtil.getUserId()) {
                val popup = CustomBottomPopup(this,itemDataList)
                    .apply {
                        setListener {
                            // The position is saved before the request so the delete observer
                            // knows which row to remove on success.
                            deletePosition = position
                            workViewModel.deleteReportComment(reportComment.id)
                        }
                    }
                XPopup.Builder(this)
                    .atView(titleBarRightImg)
                    .asCustom(popup)
                    .show()
            }
            true
        }
    }

    private fun initViewModel() {
        workViewModel.reportDetailData.observe(this, { result ->
            if (result.status == Status.LOADING) {
                showLoadingDialog("")
            }
            if (result.status == Status.SUCCESS) {
                reportDetail = result.data
                dismissLoadingDialog()
                reportDetail?.let {
                    Glide.with(this).asBitmap()
                        .load(it.userVO.avatar)
                        .circleCrop()
                        .placeholder(R.mipmap.icon_defult_avatar)
                        .into(imgReportUser)

                    // The title-bar menu, the only way to delete the report, is shown only to the
                    // report's author.
                    if (it.userVO.userId == UserCacheUtil.getUserId()) {
                        titleBarRightImg.setImageResource(R.mipmap.icon_title_more)
                        titleBarRightLayout.visibility = View.VISIBLE
                    } else {
                        titleBarRightLayout.visibility = View.GONE
                    }


                    tvReportUserName.text = it.userVO.realname
                    // A non-empty createTime is cut to its first 16 characters before parsing, so
                    // it must be at least that long; an empty value is shown as is.
                    if (it.createTime.isNotEmpty()) {
                        tvReportCreateTime.text = DateUtils.getDateToWeekStr(DateUtils.getYMDHMStrToDate(it.createTime.substring(0, 16)))
                    } else {
                        tvReportCreateTime.text = it.createTime
                    }

                    tvReportContent.text = it.content

                    //审评人
                    if (it.reviewList.isNotEmpty()) {
                        // With more than three reviewers, the first three names are joined and the
                        // total is appended. For example, five names A to E give "A、B、C等5人", while
                        // exactly three give "A、B、C".
                        when (it.reviewList.size > 3) {
                            true -> tvTaster.text = "${it.reviewList.take(3).map { it2 -> it2.realname }.joinToString("、")}等${it.reviewList.size}人"
                            false -> tvTaster.text = it.reviewList.map { it2 -> it2.realname }.joinToString("、")
                        }
                    } else {
                        llTaster.visibility = View.GONE // 隐藏整个布局
                        // The shared divider is hidden when either the reviewer list or the CC
                        // list is empty.
                        viewDivider.visibility = View.GONE
                    }

                    //抄送人
                    if (it.ccList.isNotEmpty()) {
                        when (it.ccList.size > 3) {
                            true -> tvCC.text = "${it.ccList.take(3).map { it2 -> it2.realname }.joinToString("、")}等${it.ccList.size}人"
                            false -> tvCC.text = it.ccList.map { it2 -> it2.realname }.joinToString("、")
                        }
                    } else {
                        llCC.visibility = View.GONE // 隐藏整个布局
                        viewDivider.visibility = View.GONE
                    }
                }
            }

            if (result.status == Status.ERROR) {
                dismissLoadingDialog()
            }
        })

        workViewModel.reportCommentListData.observe(this, { result ->
            if (result.status == Status.LOADING) {}

            if (result.status == Status.SUCCESS) {
                smartRefresh.finishLoadMore()
                result.data?.let {
                    // Page 1 replaces the list, whether it is the first load or the reload after
                    // adding a comment; later pages append.
                    if (pageNo == 1) {
                        commentList.clear()
                    }

                    // A page of 20 or more records is taken as full, so another may follow. For
                    // example, 20 records move pageNo from 1 to 2, and a later page of 7 shows the
                    // finished footer and turns load-more off.
                    if (it.records.size >= 20) {
                        // 加载成功 上拉使用 可以直接加上1
                        pageNo++
                        tvLoadMore.visibility = View.VISIBLE
                        llLoadFinish.visibility = View.GONE
                    } else {
                        tvLoadMore.visibility = View.GONE
                        llLoadFinish.visibility = View.VISIBLE
                        smartRefresh.setEnableLoadMore(false)
                    }
                    commentList.addAll(it.records)
                    reportCommentAdapter.notifyDataSetChanged()
                    // The footer is set again after every page so it reflects the visibility just
                    // chosen above.
                    reportCommentAdapter.setFooter(footerView)
                    showHideLayout()
                }
            }

            if (result.status == Status.ERROR) {
                // Passing false ends the load-more animation as failed, and pageNo is left
                // unchanged, so the next pull requests the same page.
                smartRefresh.finishLoadMore(false)
                showShortCenterToast(this@ReportDetailActivity, result.message + "")
            }
        })

        workViewModel.reportCommentAddData.observe(this, { result ->
            if (result.status == Status.LOADING) showLoadingDialog("")

            if (result.status == Status.SUCCESS) {
                //只有评论创建成功才会清除
                dismissLoadingDialog()
                CommentsReplyDialog.inputContent = ""
                // After a successful add, the list is reloaded from page 1 so the new comment
                // appears among the fetched records.
                pageNo = 1
                workViewModel.getCommentList(reportId!!, pageNo)
            }

            if (result.status == Status.ERROR) {
                dismissLoadingDialog()
                when (result.code) {
                    24000 -> {
                    }
                }
            }

        })

        workViewModel.reportCommentDeleteData.observe(this, {
            if (it.status == Status.LOADING) {
            }
            if (it.status == Status.SUCCESS) {
                // The bounds check skips removal when no position was saved or the list has since
                // shrunk below it.
                if (deletePosition != -1 && deletePosition < commentList.size) {
                    commentList.removeAt(deletePosition)
                    reportCommentAdapter.notifyItemRemoved(deletePosition)
                    showHideLayout()
                }
            }
            if (it.status == Status.ERROR) {
                if (it.code == 24000) {
                    showTaskDeletedDialog(it.message + "")
                }
            }
        })

        workViewModel.reportDeleteData.observe(this, {
            if (it.status == Status.LOADING) showLoadingDialog("")

            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                EventBus.getDefault().post(RefreshReportList("REPORT_DETAIL"))
                finish()
            }

            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
                // Only these two codes lead to the dialog, and it appears only if the message text
                // also matches in showTaskDeletedDialog.
                if (it.code == 24000 || it.code == 24006) {
                    showTaskDeletedDialog(it.message + "")
                }
            }
        })

        if (reportId != null) {
            workViewModel.getReportDetail(reportId!!)
            workViewModel.getCommentList(reportId!!, pageNo)
        }
    }

    /** 判断是否显示评论 或者 已提交评论 */
    private fun showHideLayout() {
        // Either the comment title and list are shown, or only the write-a-note hint is shown,
        // never both.
        if (commentList.size > 0) {
            tvWriteNote.visibility = View.GONE

            llCommentsTitle.visibility = View.VISIBLE
            smartRefresh.visibility = View.VISIBLE
        } else {
            tvWriteNote.visibility = View.VISIBLE

            llCommentsTitle.visibility = View.GONE
            smartRefresh.visibility = View.GONE
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initView() {
        titleBarTitle.text = "${reportUser}的工作报告"
        // Choosing the menu entry does not delete the report directly; it opens a confirmation
        // that cannot be dismissed by outside touch or back, and only its confirm calls
        // deleteReportDetail.
        titleBarRightLayout.setOnClickListener {
            //工作报告——》删除
            CustomBottomPopup(this,itemDataList)
                .apply {
                    setListener {
                        XPopup.Builder(this@ReportDetailActivity)
                            .dismissOnTouchOutside(false)
                            .dismissOnBackPressed(false)
                            .asConfirm("","确认是否删除该报告？"){
                                workViewModel.deleteReportDetail(reportId)
                            }.show()
                    }
                    // The popup is built and shown inside apply, so its listener is attached
                    // before show.
                    XPopup.Builder(this@ReportDetailActivity)
                        .atView(titleBarRightImg)
                        .asCustom(this)
                        .show()
                }
        }

        setNoteSpan()
        // The content view scrolls by itself, so the touch listener below keeps the parent from
        // taking over the gesture.
        tvReportContent.movementMethod = ScrollingMovementMethod.getInstance()
        tvReportContent.setOnTouchListener { v, event ->
            if (event.action === MotionEvent.ACTION_DOWN) // 按下
            {
                // While a finger is down or moving, the parent is asked not to intercept, so
                // vertical drags scroll the text instead of the outer layout.
                v.parent.requestDisallowInterceptTouchEvent(true)
            }
            if (event.action === MotionEvent.ACTION_MOVE) // 移动
            {
                v.parent.requestDisallowInterceptTouchEvent(true)
            }
            if (event.action === MotionEvent.ACTION_UP) // 弹起手指
            {
                v.parent.requestDisallowInterceptTouchEvent(false)
            }
            // Returning false leaves the event to the TextView, so its own scrolling still runs.
            false
        }

        tvWriteMessage.setOnClickListener { showCommentsDialog() }

        tvTaster.setOnClickListener {
            if (reportDetail != null && !reportDetail!!.reviewList.isNullOrEmpty()) {
                val intent = Intent(this, ReportPeopleActivity::class.java).apply {
                    putExtra("PAGE_TYPE", "TASTER")
                    // The cast requires the list instance to be an ArrayList at runtime, because
                    // the intent extra needs ArrayList of a Parcelable type.
                    putParcelableArrayListExtra("SELECTED_USER_LIST", reportDetail!!.reviewList as ArrayList<ReportUser>)
                }
                startActivity(intent)
            }
        }

        tvCC.setOnClickListener {
            if (reportDetail != null && !reportDetail!!.ccList.isNullOrEmpty()) {
                val intent = Intent(this, ReportPeopleActivity::class.java).apply {
                    putExtra("PAGE_TYPE", "CC")
                    putParcelableArrayListExtra("SELECTED_USER_LIST", reportDetail!!.ccList as ArrayList<ReportUser>)
                }
                startActivity(intent)
            }
        }

        // Pull-to-refresh is turned off; only load-more is used, and it requests whatever page
        // pageNo currently points to.
        smartRefresh.setEnableRefresh(false)
        smartRefresh.setOnLoadMoreListener { workViewModel.getCommentList(reportId!!, pageNo) }

        Util.showClipPopup(this, tvReportContent)
    }

    /** 留言 */
    private fun setNoteSpan() {
        // The colour span and the click span both cover characters 6 to 8 of the hint text, so the
        // hint must be at least nine characters long.
        val text = SpannableStringBuilder(tvWriteNote.text.toString())
        text.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.c_5969FF)),
            6, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // LinkMovementMethod is required for the ClickableSpan to receive taps.
        tvWriteNote.movementMethod = LinkMovementMethod.getInstance()
        text.setSpan(TextClick(), 6, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvWriteNote.text = text
    }

    inner class TextClick : ClickableSpan() {
        /**
         * Overriding without calling super sets only the link colour, so the clickable text is
         * drawn without an underline.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.color = resources.getColor(R.color.c_5969FF)
        }

        override fun onClick(widget: View) {
            showCommentsDialog()
        }
    }

    fun showCommentsDialog() {
        // Each call creates a new dialog; the draft kept in CommentsReplyDialog.inputContent is
        // cleared only after a successful add.
        val commentsReplyDialog = CommentsReplyDialog().setTitle("写留言")
        commentsReplyDialog.setResultDialogListener(object : CommentsReplyDialog.ResultDialogListener {
            override fun onSendClicked(inputContent: String) {
                // The observer on reportCommentAddData handles the result, so this only starts the
                // request.
                workViewModel.addReportComment(reportId!!, inputContent)
            }

            override fun onTextError(error: String) {
                showShortCenterToast(this@ReportDetailActivity, error)
            }
        })
        commentsReplyDialog.show(supportFragmentManager, null)
    }

    private fun showTaskDeletedDialog(message: String) {
        // Nothing happens unless the server message contains one of these two phrases; any other
        // error message is dropped silently.
        if (message.contains("任务已被删除") || message.contains("任务团队中的人才能查看")) {
            //向任务列表发通知
            EventBus.getDefault().postSticky("REFRESH_CALENDAR_ALL_DATA")
            EventBus.getDefault().post(RefreshReportList("REPORT_DETAIL"))
            val popup = SingleConfirmPopup(this,message)
                .apply {
                   setListener {
                       finish()
                   }
                }
            // The popup cannot be dismissed by back or outside touch, so confirming it is the only
            // way out, and confirming finishes the activity.
            XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .atView(titleBarRightImg)
                .asCustom(popup).show()
        }
    }
}
