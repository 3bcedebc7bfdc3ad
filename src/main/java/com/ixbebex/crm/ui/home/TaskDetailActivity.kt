/*
 * Shows one task, fetched by the TASK_ID extra, with its times, content, principals, participants
 * and a paged list of comments, and lets the user edit or delete the task, mark it completed, and
 * add or delete comments. onCreate builds the views and adapters, then initViewModel registers
 * observers on HomeViewModel's LiveData and fires the detail request and the first comment page.
 * Each user action calls a view-model method, and the matching observer updates the shared lists,
 * scheduleTask, the paging cursor or deletePosition. Deletion, completion and server "task gone"
 * errors post EventBus strings so calendar and task-list screens can reload.
 */
package com.ixbebex.crm.ui.home

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.commonlibrary.util.DateUtils
import com.ixbebex.commonlibrary.widget.LoadingView
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.TaskCommentsAdapter
import com.ixbebex.crm.adapter.TaskPeopleDetailAdapter
import com.ixbebex.crm.entity.Comments
import com.ixbebex.crm.entity.ItemData
import com.ixbebex.crm.widget.CustomBottomPopup
import com.ixbebex.crm.entity.RefreshMyTaskList
import com.ixbebex.crm.entity.ScheduleTask
import com.ixbebex.crm.model.UserData
import com.ixbebex.crm.ui.dialog.CommentsReplyDialog
import com.ixbebex.crm.ui.mine.PersonalInformationActivity
import com.ixbebex.crm.util.UserCacheUtil
import com.ixbebex.crm.util.Util
import com.ixbebex.crm.util.showShortCenterToast
import com.ixbebex.crm.viewmodel.HomeViewModel
import com.ixbebex.crm.widget.EditorDeletePopup
import com.ixbebex.crm.widget.SingleConfirmPopup

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_task_detail.*

import org.greenrobot.eventbus.EventBus

class TaskDetailActivity : BaseTitleActivity() {

    /**
     * Required extra; onCreate finishes the screen at once when it is null or empty, so every
     * later `taskId!!` runs only after a non-empty id was read.
     */
    internal var taskId: String? = null
    private var date: String? = null
    private var pageFrom: String? = null
    internal lateinit var viewModel: HomeViewModel
    /**
     * Starts as an empty placeholder and is replaced by the loaded detail; edit, delete and
     * comment sending read it, so before the detail arrives they see the placeholder's values.
     */
    internal var scheduleTask = ScheduleTask()
    private var principalList: MutableList<UserData> = arrayListOf()
    private var participantList: MutableList<UserData> = arrayListOf()
    private var commentsList: MutableList<Comments> = arrayListOf()
    private var participantAdapter: TaskPeopleDetailAdapter? = null
    private lateinit var principalAdapter: TaskPeopleDetailAdapter
    private lateinit var taskCommentsAdapter: TaskCommentsAdapter
    private lateinit var footerView: View
    private lateinit var tvLoadMore: TextView
    private lateinit var llLoadFinish: LinearLayout
    /**
     * Stays 1 until a full page of comments arrives, so the first response replaces the list and
     * later ones append.
     */
    private var pageIndex = 1
    private var pageSize = 20
    /**
     * Paging cursor: the createTime of the last comment in the latest full page, sent with each
     * load-more request; empty for the first page.
     */
    private var createTime = ""
    /**
     * Row index of the comment whose delete request is in flight; -1 means none has been chosen
     * yet.
     */
    private var deletePosition = -1
    /**
     * The single option shown in a comment's long-press menu.
     */
    private var itemDataList: MutableList<ItemData> =
        mutableListOf(ItemData("delete", "删除"))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        taskId = intent.getStringExtra("TASK_ID")
        date = intent.getStringExtra("TASK_DATE")
        pageFrom = intent.getStringExtra("PAGE_FROM")
        // Without an id nothing is inflated or requested; the activity just closes.
        if (taskId.isNullOrEmpty()) {
            finish()
        } else {
            setContentView(R.layout.activity_task_detail)
            titleBarTitle.text = "任务详情"
            // The order matters: initViewModel starts requests whose observers touch the adapters
            // and footer views, so initView and initAdapter must run first.
            initView()
            initAdapter()
            initViewModel()
        }
    }

    private fun initAdapter() {
        principalAdapter = TaskPeopleDetailAdapter(this@TaskDetailActivity, principalList, "PRINCIPAL")
        principalRecyclerView.layoutManager = LinearLayoutManager(this)
        principalRecyclerView.adapter = principalAdapter
        // Returning true consumes every touch, so rows never get their own clicks; each finger
        // lift opens the profile of the first principal.
        principalRecyclerView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event!!.action == MotionEvent.ACTION_UP) {
                    val intent = Intent(this@TaskDetailActivity, PersonalInformationActivity::class.java)
                    intent.putExtra("USER_ID", principalList[0].userId)
                    startActivity(intent)
                }
                return true
            }
        })

        llPrincipal.setOnClickListener {
            val intent = Intent(this@TaskDetailActivity, PersonalInformationActivity::class.java)
            intent.putExtra("USER_ID", principalList[0].userId)
            startActivity(intent)
        }

        llParticipant.setOnClickListener {
            val intent = Intent(this@TaskDetailActivity, TaskPeopleListActivity::class.java)
            intent.putExtra("PAGE_TYPE", "PARTICIPANT")
            // The cast holds because participantList is created with arrayListOf.
            intent.putParcelableArrayListExtra("SELECTED_USER_LIST", participantList as ArrayList<UserData>)
            startActivity(intent)
        }

        taskCommentsAdapter = TaskCommentsAdapter.ofTaskComments(this, commentsList)
        // Only the author of a comment gets the delete menu; the commentsDelete observer removes
        // the row at deletePosition.
        taskCommentsAdapter.onLongClickListener = { _, i, comment ->
            if (comment.userId == UserCacheUtil.getUserId()) {
                val popup = CustomBottomPopup(this, itemDataList)
                popup.setListener {
                    deletePosition = i
                    viewModel.requestDeleteComments(comment.id)
                }
                XPopup.Builder(this)
                    .atView(titleBarRightImg)
                    .asCustom(popup)
                    .show()
            }
            true
        }
        commentRecyclerView.layoutManager = LinearLayoutManager(this)
        commentRecyclerView.adapter = taskCommentsAdapter
        // The footer is inflated once here and attached by the comment-page observer; tvLoadMore
        // and llLoadFinish toggle to show whether more pages exist.
        footerView = LayoutInflater.from(this)
            .inflate(R.layout.item_comment_load_more_footer, commentRecyclerView, false)
        tvLoadMore = footerView.findViewById(R.id.tvLoadMore)
        llLoadFinish = footerView.findViewById(R.id.llLoadFinish)
    }

    private fun initView() {
        // Characters at indexes 6 to 8 of the layout's own text get the color and the click span,
        // so changing that text means moving both offsets.
        val builder = SpannableStringBuilder(tvWriteNote.text.toString())
        val greenSpan = ForegroundColorSpan(ContextCompat.getColor(this, R.color.c_5969FF))
        builder.setSpan(greenSpan, 6, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvWriteNote.movementMethod = LinkMovementMethod.getInstance()
        val clickSpan = TextClick()
        builder.setSpan(clickSpan, 6, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvWriteNote.text = builder
        titleBarLeftLayout.setOnClickListener {
            onBackPressed()
        }
        // Both options are open only when the loaded task marks the user as principal; editing is
        // further refused once status is COMPLETED, and deleting ends in the scheduleTaskDelete
        // observer.
        titleBarRightLayout.setOnClickListener {
            val popup = EditorDeletePopup(this@TaskDetailActivity)
            popup.setListener { type ->
                if (scheduleTask.principal) {
                    if (type == "editor") {
                        if (scheduleTask.status == "COMPLETED"){
                            showShortCenterToast("当前任务已完成，不可再次编辑")
                        }else{
                            val intent = Intent(this, TaskActivity::class.java)
                            intent.putExtra("SCHEDULE_TASK_DATA", scheduleTask as Parcelable)
                            startActivity(intent)
                        }

                    }
                    if (type == "delete") {
                        taskId?.let { viewModel.requestTaskDelete(it) }
                    }
                } else {
                    if (type == "editor") {
                        showShortCenterToast("该任务仅支持负责人编辑")
                    }
                    if (type == "delete") {
                        showShortCenterToast("该任务仅支持负责人删除")
                    }
                }

            }
            XPopup.setShadowBgColor(Color.parseColor("#50000000"))
            XPopup.Builder(this@TaskDetailActivity)
                .atView(titleBarRightImg)
                .asCustom(popup)
                .show()
        }
        // This row is enabled only for the task's creator while it is not completed, as set in the
        // detail observer; the calendar refresh event is posted before the status request is made.
        llTaskStatus.setOnClickListener {
            XPopup.Builder(this@TaskDetailActivity)
                .asConfirm("", "确认该任务已完成？", object : OnConfirmListener {
                    override fun onConfirm() {
                        EventBus.getDefault().post("REFRESH_CALENDAR_LIST_DATA")
                        viewModel.setTaskStatus(taskId!!)
                    }
                })
                .show()
        }

        tvWriteMessage.setOnClickListener {
            showCommentsDialog()
        }

        // Pull-to-refresh is off; only load-more is used, and it asks for the page after
        // createTime.
        smartRefresh.setEnableRefresh(false)
        smartRefresh.setOnLoadMoreListener {
            viewModel.getTaskCommentsData(taskId!!, pageSize, createTime)
        }

        Util.showClipPopup(this@TaskDetailActivity, tvStartTime)
        Util.showClipPopup(this@TaskDetailActivity, tvEndTime)
        Util.showClipPopup(this@TaskDetailActivity, tvTaskContent)
    }

    /**
     * Sends the text with scheduleTask.id, so it relies on the detail having loaded; the new
     * comment comes back through the taskComments observer, which puts it at the top.
     */
    fun showCommentsDialog() {
        val myDialog = CommentsReplyDialog().setTitle("写留言")
        myDialog.setResultDialogListener(object : CommentsReplyDialog.ResultDialogListener {
            override fun onSendClicked(input: String) {
                viewModel.addTaskComments(scheduleTask.id, input)
            }

            override fun onTextError(error: String) {
                this@TaskDetailActivity.showShortCenterToast(error)
            }
        })
        myDialog.show(supportFragmentManager, null)
    }

    /**
     * Repeats the opening detail and comment requests after the error page's retry, using the
     * current createTime cursor.
     */
    override fun onClickRetryRefresh() {
        super.onClickRetryRefresh()
        if (taskId != null) {
            viewModel.getTaskDetail(taskId!!)
            viewModel.getTaskCommentsData(taskId!!, pageSize, createTime)
        }
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        // On success, fills the header views, decides which controls the user may use and fills
        // the people lists; on error, switches to the empty or error page.
        viewModel.scheduleTaskDetail.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                if (it.data != null) {
                    showContentPage()
                    titleBarRightLayout.visibility = View.VISIBLE
                    scheduleTask = it.data!!
                    // Every space in startTime is replaced by the day label from
                    // DateUtils.getStrToWhatDay padded with spaces, then " 开始" is added; a value
                    // "D T" becomes "D <label> T 开始". The end time below works the same way with "
                    // 结束".
                    tvStartTime.text = it.data?.startTime?.let { startTime ->
                        startTime.replace(
                            " ",
                            " " + DateUtils.getStrToWhatDay(startTime) + " "
                        ) + " 开始"
                    }
                    tvEndTime.text = it.data?.endTime?.let { endTime ->
                        endTime.replace(
                            " ",
                            " " + DateUtils.getStrToWhatDay(endTime) + " "
                        ) + " 结束"
                    }
                    tvTaskContent.text = it.data?.content
                    // Only the creator gets the more icon and an enabled completion row; others
                    // see the image hidden and the row disabled, whatever the status.
                    if (scheduleTask.userId == UserCacheUtil.getUserId()) {
                        titleBarRightImg.setImageResource(R.mipmap.icon_title_more)
                        if (it.data?.status == "COMPLETED") {
                            aImgTaskStatus.setImageResource(R.mipmap.icon_add_people_selected)
                            llTaskStatus.isEnabled = false
                        } else {
                            aImgTaskStatus.setImageResource(R.mipmap.icon_add_people_unselected)
                            llTaskStatus.isEnabled = true
                        }
                    } else {
                        titleBarRightImg.visibility = View.GONE
                        if (it.data?.status == "COMPLETED") {
                            aImgTaskStatus.setImageResource(R.mipmap.icon_add_people_selected)
                        } else {
                            aImgTaskStatus.setImageResource(R.mipmap.icon_task_dot_unselected)
                        }
                        llTaskStatus.isEnabled = false
                    }
                    if (it.data?.principals!!.size > 0) {
                        // Principals are appended, not replaced, onto the list backing
                        // principalAdapter.
                        principalList.addAll(it.data!!.principals!!)
                        principalAdapter.notifyDataSetChanged()
                    } else {
                        llPrincipal.visibility = View.GONE
                    }
                    if (it.data?.participants!!.size > 0) {
                        participantList.addAll(it.data!!.participants!!)
                        // Past three people, only the first three names are joined and the count
                        // is added: five people A to E give "A,B,C等5人...". A missing realname
                        // joins as an empty string.
                        if (participantList.size > 3) {
                            tvParticipant.text =
                                participantList.take(3)
                                    .joinToString(",") { itemData -> itemData.realname ?: "" }+"等"+participantList.size+"人..."
                        }else{
                            tvParticipant.text =
                                participantList
                                    .joinToString(",") { itemData -> itemData.realname ?: "" }
                        }
                    } else {
                        llParticipant.visibility = View.GONE
                    }
                } else {
                    showExceptionPage(LoadingView.State.Empty)
                }
            }
            if (it.status == Status.ERROR) {
                titleBarRightLayout.visibility = View.GONE
                // Codes 24000 and 24006 show the empty page plus a popup with a fixed message; any
                // other error shows the retryable error page.
                if (it.code == 24000) {
                    showExceptionPage(LoadingView.State.Empty)
                    showTaskDeletedDialog("该任务已被删除")
                } else if (it.code == 24006) {
                    showExceptionPage(LoadingView.State.Empty)
                    showTaskDeletedDialog("你已被移除任务团队")
                } else {
                    showExceptionPage(LoadingView.State.Error)
                }
            }
        })

        // Result of adding a comment; on success the draft kept in
        // CommentsReplyDialog.inputContent is cleared and the comment is put first in the list.
        viewModel.taskComments.observe(this, Observer {
            if (it.status == Status.LOADING) {
                showLoadingDialog("")
            }
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                val data = it.data
                if (data != null) {
                    CommentsReplyDialog.inputContent = ""
                    commentsList.add(0, data)
                    taskCommentsAdapter.notifyDataSetChanged()
                    showHideLayout()
                }
            }
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
                if (it.code == 24000 || it.code == 24006) {
                    showTaskDeletedDialog(it.message + "")
                }
            }
        })

        // After a successful delete the calendar is told to reload; the task list is told too only
        // when the screen was opened with PAGE_FROM, then the screen closes.
        viewModel.scheduleTaskDelete.observe(this, Observer {
            if (it.status == Status.LOADING) {
                showLoadingDialog("")
            }
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                EventBus.getDefault().postSticky("REFRESH_CALENDAR_ALL_DATA")
                if (!pageFrom.isNullOrEmpty()) {
                    EventBus.getDefault().postSticky(RefreshMyTaskList(""))
                }
                finish()
            }
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
                if (it.code == 24000 || it.code == 24006) {
                    showTaskDeletedDialog(it.message + "")
                }
            }
        })

        // Handles both the first page and load-more pages; a page of 20 or more means more may
        // follow, so pageIndex advances and createTime moves to that page's last comment. A
        // shorter page shows the finished footer and turns load-more off for good.
        viewModel.taskCommentsList.observe(this, Observer {
            smartRefresh.finishLoadMore()
            val data = it.data
            if (data != null) {
                if (pageIndex == 1) {
                    commentsList.clear()
                    commentsList.addAll(data)
                } else {
                    commentsList.addAll(data)
                }
                if (data.size >= 20) {
                    pageIndex++
                    tvLoadMore.visibility = View.VISIBLE
                    llLoadFinish.visibility = View.GONE
                    createTime = data[data.size - 1].createTime
                } else {
                    tvLoadMore.visibility = View.GONE
                    llLoadFinish.visibility = View.VISIBLE
                    smartRefresh.setEnableLoadMore(false)
                }
                taskCommentsAdapter.notifyDataSetChanged()
                taskCommentsAdapter.setFooter(footerView)
                showHideLayout()
            }
        })

        // Success marks the task done locally without refetching the detail.
        viewModel.changeTaskStatus.observe(this, Observer {
            if (it.status == Status.LOADING) {
                showLoadingDialog("")
            }
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                aImgTaskStatus.setImageResource(R.mipmap.icon_add_people_selected)
                llTaskStatus.isEnabled = false
            }
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
                if (it.code == 24000 || it.code == 24006) {
                    showTaskDeletedDialog(it.message + "")
                }
            }
        })

        // The bounds check skips the removal when no row was chosen or the list has since shrunk
        // below that index.
        viewModel.commentsDelete.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                if (deletePosition != -1 && deletePosition < commentsList.size) {
                    commentsList.removeAt(deletePosition)
                    taskCommentsAdapter.notifyItemRemoved(deletePosition)
                    showHideLayout()
                }
            }
            if (it.status == Status.ERROR) {
                if (it.code == 24000) {
                    showTaskDeletedDialog(it.message + "")
                }
            }
        })

        if (taskId != null) {
            viewModel.getTaskDetail(taskId!!)
            viewModel.getTaskCommentsData(taskId!!, pageSize, createTime)
        }
    }

    /**
     * The comment list and its title are shown only when there is at least one comment; otherwise
     * the clickable "write a note" text takes their place.
     */
    private fun showHideLayout() {
        if (commentsList.size > 0) {
            tvWriteNote.visibility = View.GONE
            llCommentsTitle.visibility = View.VISIBLE
            smartRefresh.visibility = View.VISIBLE
        } else {
            tvWriteNote.visibility = View.VISIBLE
            llCommentsTitle.visibility = View.GONE
            smartRefresh.visibility = View.GONE
        }
    }

    /**
     * The popup appears only when the message contains one of two phrases; for any other message
     * nothing happens. When shown, it posts the calendar refresh, cannot be dismissed by back or
     * an outside tap, and closes the screen on confirm.
     */
    fun showTaskDeletedDialog(message: String) {
        if (message.contains("任务已被删除") || message.contains("任务团队中的人才能查看")) {
            EventBus.getDefault().postSticky("REFRESH_CALENDAR_ALL_DATA")
            val popup = SingleConfirmPopup(this@TaskDetailActivity, message)
            popup.setListener {
                finish()
            }
            XPopup.Builder(this@TaskDetailActivity)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .atView(titleBarRightImg)
                .asCustom(popup)
                .show()
        }
    }

    override fun onBackPressed() {
        // The comment draft is kept in a static field on CommentsReplyDialog, so it is cleared
        // here to keep it from reappearing when a dialog opens later.
        CommentsReplyDialog.inputContent = ""
        super.onBackPressed()
    }

    /**
     * Click span over the highlighted part of tvWriteNote; a tap opens the comment dialog.
     */
    inner class TextClick : ClickableSpan() {
        override fun onClick(widget: View) {
            showCommentsDialog()
        }

        /**
         * Because super is not called, the default link styling is not applied, so the span gets
         * only this color and no underline.
         */
        override fun updateDrawState(ds: TextPaint) {
            //用来修改字体颜色
            ds.color = resources.getColor(R.color.c_5969FF)
        }
    }
}
