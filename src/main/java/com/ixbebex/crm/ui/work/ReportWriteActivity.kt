/*
 * Lets the user write a daily, weekly or monthly report, choose reviewers and CC recipients, and
 * submit it through WorkViewModel. onCreate takes the starting report type from the PAGE_TYPE
 * extra, then initView wires up the title bar, the type popup, the two people pickers and the
 * content watcher. The pickers are started with startActivityForResult using the companion request
 * codes, and onActivityResult replaces tasterList or ccList and rebuilds the matching summary
 * label. Submitting sends the type, the content and the user ids. The observer in initViewModel
 * then closes the screen and broadcasts a refresh event once the server reports success.
 */
package com.ixbebex.crm.ui.work

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.lxj.xpopup.XPopup
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.ItemData
import com.ixbebex.crm.entity.RefreshReportList
import com.ixbebex.crm.model.UserData
import com.ixbebex.crm.ui.home.PeopleAddActivity
import com.ixbebex.crm.ui.home.PeopleSelectedActivity
import com.ixbebex.crm.util.UserCacheUtil
import com.ixbebex.crm.util.showShortCenterToast
import com.ixbebex.crm.viewmodel.WorkViewModel
import com.ixbebex.crm.widget.CustomBottomPopup

import org.greenrobot.eventbus.EventBus

/**
 * 写报告页
 */
class ReportWriteActivity : BaseTitleActivity() {
  /**
   * Choices shown in the type popup: the first value is the code stored in reportType and sent to
   * submitReport, the second is the label shown in tvReportType.
   */
  val reportList = mutableListOf(
    ItemData("DAY", "日报"),
    ItemData("WEEK", "周报"),
    ItemData("MONTH", "月报")
  )

  // 报告类型
  var reportType = "DAY"
  /**
   * Both lists are ArrayLists so they can be passed as parcelable list extras. Each picker result
   * replaces a list wholesale rather than merging into it.
   */
  private var tasterList = arrayListOf<UserData>()//审阅人列表
  private var ccList = arrayListOf<UserData>()//抄送人列表

  /**
   * Created lazily on first use and scoped to this activity, so the observer and the submit click
   * share one instance.
   */
  private val workViewModel: WorkViewModel by lazy {
    ViewModelProvider(this).get(WorkViewModel::class.java)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_report_write)
    // A missing or unknown PAGE_TYPE leaves reportType at its "DAY" default. The "DAY" branch sets
    // only the label because the field already holds that value.
    val type = intent.getStringExtra("PAGE_TYPE")
    if (type != null && type == "DAY"){
      findViewById<TextView>(R.id.tvReportType).text = "日报"
    } else if (type != null && type == "WEEK"){
      reportType = type
      findViewById<TextView>(R.id.tvReportType).text = "周报"
    } else if (type != null && type == "MONTH"){
      reportType = type
      findViewById<TextView>(R.id.tvReportType).text = "月报"
    }
    // initView runs first so the views and the submit listener exist before the ViewModel's result
    // observer is attached.
    initView()
    initViewModel()
  }

  /**
   * 初始化视图
   */
  @SuppressLint("SetTextI18n")
  private fun initView() {
    titleBarTitle.text = "写报告"
    // The back arrow goes through onBackPressed, so it gets the same unsaved-content confirmation
    // as the system back key.
    titleBarLeftLayout.setOnClickListener {
      onBackPressed()
    }
    titleBarRightTxt.text = "提交"
    titleBarRightTxt.setTextColor(
      ContextCompat.getColor(
        this,
        R.color.c_CDD2FF
      )
    )
    // Submit starts disabled and pale. The content watcher below enables it and changes its colour
    // only while the text is non-empty.
    titleBarRightLayout.isEnabled = false
    titleBarRightLayout.setOnClickListener {
      val reportContent = findViewById<EditText>(R.id.etContent).text.toString()
      // The 5000-character limit is enforced only here, at submit time. The watcher merely turns
      // the counter red, so 5001 characters can be typed but only produce this toast.
      if (reportContent.count() <= 5000) {
        // Only the userId of each selected person is sent, not the full UserData.
        workViewModel.submitReport(
          reportType, reportContent, tasterList.map { it.userId },
          ccList.map { it.userId })
      } else {
        showShortCenterToast(this, "报告内容最多支持5000字")
      }
    }

    //初始化审阅人：上级
    if (!UserCacheUtil.userData.parentId.isNullOrEmpty()) {
      tasterList.add(
        UserData(
          userId = UserCacheUtil.userData.parentId!!,
          realname = UserCacheUtil.userData.parentName!!
        )
      )
      findViewById<TextView>(R.id.tvTaster).text = UserCacheUtil.userData.parentName
    }
    findViewById<LinearLayout>(R.id.llReportType).setOnClickListener {
      // A new popup is built on each tap. Its callback updates both the submitted code and the
      // visible label so they stay in step.
      val customBottomPopup = CustomBottomPopup(this, reportList)
      customBottomPopup.setListener {
        reportType = it.type
        findViewById<TextView>(R.id.tvReportType).text = it.title
      }
      // Sets the XPopup shadow colour globally before this popup is shown.
      XPopup.setShadowBgColor(Color.parseColor("#50000000"))
      XPopup.Builder(this).atView(findViewById<TextView>(R.id.tvReportType)).asCustom(customBottomPopup)
        .show()
    }

    findViewById<LinearLayout>(R.id.llCc).setOnClickListener {
      // With people already chosen, the editing screen opens with the current list. Otherwise the
      // add screen opens. The request code tells onActivityResult which result key to read.
      if (ccList.size > 0) {
        //编辑
        val intent = Intent(this, PeopleSelectedActivity::class.java)
        intent.putExtra("PAGE_TYPE", "REPORT_CC")
        intent.putParcelableArrayListExtra("SELECTED_CURRENT_USER_LIST", ccList)
        startActivityForResult(intent, PAGE_TYPE_CC_SELECTED)
      } else {
        //添加
        val intent = Intent(this, PeopleAddActivity::class.java)
        intent.putExtra("PAGE_TYPE", "REPORT_CC")
        intent.putParcelableArrayListExtra("SELECTED_CURRENT_USER_LIST", ccList)
        startActivityForResult(intent, PAGE_TYPE_CC_ADD)
      }
    }
    findViewById<LinearLayout>(R.id.llTaster).setOnClickListener {
      if (tasterList.size > 0) {
        //编辑
        val intent = Intent(this, PeopleSelectedActivity::class.java)
        intent.putExtra("PAGE_TYPE", "REPORT_TASTER")
        intent.putParcelableArrayListExtra("SELECTED_CURRENT_USER_LIST", tasterList)
        startActivityForResult(intent, PAGE_TYPE_TASTER_SELECTED)
      } else {
        //添加
        val intent = Intent(this, PeopleAddActivity::class.java)
        intent.putExtra("PAGE_TYPE", "REPORT_TASTER")
        intent.putParcelableArrayListExtra("SELECTED_CURRENT_USER_LIST", tasterList)
        startActivityForResult(intent, PAGE_TYPE_TASTER_ADD)
      }
    }
    findViewById<EditText>(R.id.etContent).addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
      }

      override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

      }

      // Runs after every edit. It shows the current length and assumes a non-null Editable because
      // of the !!. It also toggles the submit button: deleting all text disables it again.
      override fun afterTextChanged(p0: Editable?) {
        findViewById<TextView>(R.id.tvContentNumber).text = "${p0?.length}"
        if (p0!!.isNotEmpty()) {
          titleBarRightTxt.setTextColor(
            ContextCompat.getColor(
              this@ReportWriteActivity,
              R.color.c_5969FF
            )
          )
          titleBarRightLayout.isEnabled = true
          if (p0.count() > 5000) {
            findViewById<TextView>(R.id.tvContentNumber).setTextColor(
              ContextCompat.getColor(
                this@ReportWriteActivity,
                R.color.c_F0346E
              )
            )
          } else {
            findViewById<TextView>(R.id.tvContentNumber).setTextColor(
              ContextCompat.getColor(
                this@ReportWriteActivity,
                R.color.c_222
              )
            )
          }
        } else {
          titleBarRightTxt.setTextColor(
            ContextCompat.getColor(
              this@ReportWriteActivity,
              R.color.c_CDD2FF
            )
          )
          titleBarRightLayout.isEnabled = false
        }
      }

    })
  }

  /**
   * 初始化ViewModel
   */
  private fun initViewModel() {
    // The observer is tied to this activity's lifecycle. On SUCCESS it posts
    // RefreshReportList("REPORT_ADD") so a subscriber can reload, then finishes. ERROR only hides
    // the loading dialog, leaving the draft in place for retry.
    workViewModel.reportCreateData.observe(this, Observer {
      if (it.status == Status.LOADING) {
        showLoadingDialog("")
      }
      if (it.status == Status.SUCCESS) {
        dismissLoadingDialog()
        EventBus.getDefault().post(RefreshReportList("REPORT_ADD"))
        finish()
      }
      if (it.status == Status.ERROR) {
        dismissLoadingDialog()
      }
    })
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // The editing screen returns CHANGE_USER_LIST. An empty list is accepted, which clears the CC
    // list and restores the placeholder label.
    if (requestCode == PAGE_TYPE_CC_SELECTED && resultCode == Activity.RESULT_OK) {
      val changeList = data?.getParcelableArrayListExtra<UserData>("CHANGE_USER_LIST")
      if (changeList != null) {
        ccList.clear()
        ccList.addAll(changeList)
        // Long lists are shortened. For five people A to E the label becomes "A、B、C等5人", while for
        // two it is "A、B".
        if (ccList.size > 3) {
          findViewById<TextView>(R.id.tvCC).text = ccList.take(3).joinToString("、") { it.realname ?: "" } + "等" + ccList.size + "人"
        } else if (ccList.size > 0) {
          findViewById<TextView>(R.id.tvCC).text = ccList.joinToString("、") { it.realname ?: "" }
        } else {
          findViewById<TextView>(R.id.tvCC).text = "请选择抄送人"
        }
      }
    }

    // The add screen returns SELECTED_USER_LIST. An empty or missing result is ignored, so the
    // earlier selection and label stay unchanged.
    if (requestCode == PAGE_TYPE_CC_ADD && resultCode == Activity.RESULT_OK) {
      val changeList = data?.getParcelableArrayListExtra<UserData>("SELECTED_USER_LIST")
      if (changeList != null && changeList.size > 0) {
        ccList.clear()
        ccList.addAll(changeList)
        if (ccList.size > 3) {
          findViewById<TextView>(R.id.tvCC).text = ccList.take(3).joinToString("、") { it.realname ?: "" } + "等" + ccList.size + "人"
        } else if (ccList.size > 0) {
          findViewById<TextView>(R.id.tvCC).text = ccList.joinToString("、") { it.realname ?: "" }
        } else {
          findViewById<TextView>(R.id.tvCC).text = "请选择抄送人"
        }
      }
    }

    // Reviewer editing follows the same rules as CC editing: an empty returned list clears the
    // reviewers and restores the placeholder.
    if (requestCode == PAGE_TYPE_TASTER_SELECTED && resultCode == Activity.RESULT_OK) {
      val changeList = data?.getParcelableArrayListExtra<UserData>("CHANGE_USER_LIST")
      if (changeList != null) {
        tasterList.clear()
        tasterList.addAll(changeList)
        if (tasterList.size > 3) {
          findViewById<TextView>(R.id.tvTaster).text = tasterList.take(3).joinToString("、") { it.realname ?: "" } + "等" + tasterList.size + "人"
        } else if (tasterList.size > 0) {
          findViewById<TextView>(R.id.tvTaster).text = tasterList.joinToString("、") { it.realname ?: "" }
        } else {
          findViewById<TextView>(R.id.tvTaster).text = "请选择审阅人"
        }
      }
    }

    // Reviewer adding ignores an empty result, as the CC add branch does.
    if (requestCode == PAGE_TYPE_TASTER_ADD && resultCode == Activity.RESULT_OK) {
      val changeList = data?.getParcelableArrayListExtra<UserData>("SELECTED_USER_LIST")
      if (changeList != null && changeList.size > 0) {
        tasterList.clear()
        tasterList.addAll(changeList)
        if (tasterList.size > 3) {
          findViewById<TextView>(R.id.tvTaster).text = tasterList.take(3).joinToString("、") { it.realname ?: "" } + "等" + tasterList.size + "人"
        } else if (tasterList.size > 0) {
          findViewById<TextView>(R.id.tvTaster).text = tasterList.joinToString("、") { it.realname ?: "" }
        } else {
          findViewById<TextView>(R.id.tvTaster).text = "请选择审阅人"
        }
      }
    }
  }

  /**
   * Four distinct request codes let onActivityResult tell apart adding and editing for reviewers
   * and for CC.
   */
  companion object {
    const val PAGE_TYPE_TASTER_ADD = 1100 // 审阅人 - 添加
    const val PAGE_TYPE_TASTER_SELECTED = 1101 // 审阅人 - 编辑
    const val PAGE_TYPE_CC_ADD = 1102 // 抄送人 - 添加
    const val PAGE_TYPE_CC_SELECTED = 1103 // 抄送人 - 编辑
  }

  override fun onBackPressed() {
    val etContent = findViewById<EditText>(R.id.etContent)
    // With any content typed, a confirmation dialog appears. The empty first callback just closes
    // it so editing continues, while the second discards the draft by finishing.
    if (etContent.text.length > 0) {
      XPopup.Builder(this)
        .asConfirm("", resources.getString(R.string.close_dialog), "确认取消", "继续编辑",
          { }, {
            finish()
          }, false, R.layout.dialog_layout)
        .show()
    } else {
      // With empty content the screen closes at once through the default back handling.
      super.onBackPressed()
    }
  }
}
