/*
 * Shows one schedule entry and lets the user edit or delete it. The id and date come from the
 * launching intent, and HomeViewModel loads the entry and fills the text views. The title-bar
 * "more" menu either opens ScheduleActivity with the loaded task or sends a delete request.
 * Repeating entries first ask whether to delete this one, this and later ones, or all of them. A
 * successful delete posts a refresh string on the default EventBus and closes the screen, while a
 * failed load hides the menu and shows an error page.
 */
package com.ixbebex.crm.ui.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.lxj.xpopup.XPopup
import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.commonlibrary.util.DateUtils
import com.ixbebex.commonlibrary.widget.LoadingView
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.ScheduleTask
import com.ixbebex.crm.util.Util
import com.ixbebex.crm.viewmodel.HomeViewModel
import com.ixbebex.crm.widget.DeleteBottomPopup
import com.ixbebex.crm.widget.EditorDeletePopup

import org.greenrobot.eventbus.EventBus

//日程详情
class ScheduleDetailActivity : BaseTitleActivity() {

    /**
     * Read from the "SCHEDULE_ID" extra in onCreate; it may be null, so loading checks it first.
     */
    private var scheduleId: String? = ""   //日程id
    /**
     * Read from "SCHEDULE_DATE"; only its first ten characters are sent to the view model as the
     * day of the entry.
     */
    private var date: String? = ""  //日程日期
    /**
     * Starts as an empty ScheduleTask and is replaced by the loaded data on success; it is handed
     * to the editor, and its repeat field chooses the delete flow.
     */
    var scheduleTask: ScheduleTask = ScheduleTask()

    /**
     * Assigned in initViewModel at the end of onCreate; the menu handlers use it only later, on a
     * click.
     */
    private lateinit var viewModel: HomeViewModel


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_schedule_detail)
        titleBarTitle.text = "日程详情"

        scheduleId = intent.getStringExtra("SCHEDULE_ID")
        date = intent.getStringExtra("SCHEDULE_DATE")
        titleBarRightImg.setImageResource(R.mipmap.icon_title_more)

        // Each click builds a new EditorDeletePopup anchored at the title-bar image; the listener
        // gets "editor" or "delete".
        titleBarRightLayout.setOnClickListener {
            val editorDeletePopup = EditorDeletePopup(this@ScheduleDetailActivity)
            editorDeletePopup.setListener {
                if(it == "editor"){
                    val intent = Intent(this@ScheduleDetailActivity,ScheduleActivity::class.java)
                    intent.putExtra("SCHEDULE_TASK_DATA",scheduleTask)
                    startActivity(intent)
                }
                if(it == "delete"){
                    // A non-empty repeat string marks a repeating entry, so the user picks a
                    // scope; a one-off entry is deleted directly with scope "current".
                    if(scheduleTask.repeat!!.isNotEmpty()){
                        val deleteBottomPopup = DeleteBottomPopup(this@ScheduleDetailActivity)
                        deleteBottomPopup.setListener {
                            if(it == "delete_current"){
                                // The three choices map to the scopes "current", "after" and
                                // "all", each for the same id and day.
                                viewModel.requestScheduleDelete(scheduleId!!,date!!.substring(0,10),"current")
                            }
                            if(it == "delete_current_and_future"){

                                viewModel.requestScheduleDelete(scheduleId!!,date!!.substring(0,10),"after")
                            }
                            if(it == "delete_all"){


                                viewModel.requestScheduleDelete(scheduleId!!,date!!.substring(0,10),"all")
                            }
                        }
                        XPopup.Builder(this@ScheduleDetailActivity)
                            .asCustom(deleteBottomPopup)
                            .show()
                    }else{
                        viewModel.requestScheduleDelete(scheduleId!!,date!!.substring(0,10),"current")
                    }
                }
            }
            XPopup.Builder(this@ScheduleDetailActivity)
                .atView(titleBarRightImg)
                .asCustom(editorDeletePopup)
                .show()
        }


        // Util.showClipPopup is attached to the content, start-time and end-time views.
        Util.showClipPopup(this,findViewById<TextView>(R.id.tvContent))
        Util.showClipPopup(this,findViewById<TextView>(R.id.tvStartTime))
        Util.showClipPopup(this,findViewById<TextView>(R.id.tvEndTime))


        initViewModel()
    }

    /**
     * Retry reloads the detail under the same id and date check as the first load.
     */
    override fun onClickRetryRefresh() {
        super.onClickRetryRefresh()
        if(scheduleId!= null && date != null && date!!.length >= 10){
            viewModel.getScheduleDetail(scheduleId!!,date!!.substring(0,10))
        }
    }


    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(HomeViewModel::class.java)


        // SUCCESS with data fills the page and shows the menu; SUCCESS with null data shows the
        // empty page; ERROR hides the menu and shows the error page.
        viewModel.scheduleTaskDetail.observe(this, object : Observer<Resource<ScheduleTask>> {
            override fun onChanged(t: Resource<ScheduleTask>) {
                if (t.status === Status.SUCCESS) {
                    if(t.data != null){
                    showContentPage()
                        titleBarRightLayout.visibility = View.VISIBLE
                    scheduleTask = t.data!!
                    // Every space in the time string is replaced with " <weekday> " from
                    // DateUtils.getStrToWhatDay, and " 开始" is appended; the end time gets " 结束"
                    // the same way.
                    findViewById<TextView>(R.id.tvStartTime).text = t.data?.startTime?.let { it.replace(" ", " ${DateUtils.getStrToWhatDay(it)} ") + " 开始" }
                    findViewById<TextView>(R.id.tvEndTime).text = t.data?.endTime?.let { it.replace(" ", " ${DateUtils.getStrToWhatDay(it)} ") + " 结束" }
                    findViewById<TextView>(R.id.tvContent).text = t.data?.content

                    findViewById<AppCompatTextView>(R.id.atvRepeat).text = t.data?.repeat?.let { getWeekIndexToStr(it) }
                    findViewById<AppCompatTextView>(R.id.atvRemind).text = t.data?.startRemind?.let { getRemindText(it) }
                    }else{
                        showExceptionPage(LoadingView.State.Empty)
                    }

                }
                if (t.status === Status.ERROR) {
                    titleBarRightLayout.visibility = View.GONE
                    showExceptionPage(LoadingView.State.Error)

                }

            }

        })

        // LOADING shows a dialog. SUCCESS posts "REFRESH_CALENDAR_ALL_DATA" and finishes the
        // activity. ERROR only dismisses the dialog and stays on the page.
        viewModel.scheduleTaskDelete.observe(this, object : Observer<Resource<Void>> {
            override fun onChanged(t: Resource<Void>) {
                if (t.status === Status.LOADING) {
                    showLoadingDialog("")

                }
                if (t.status === Status.SUCCESS) {
                    dismissLoadingDialog()
                    EventBus.getDefault().post("REFRESH_CALENDAR_ALL_DATA")
                    finish()
                }
                if (t.status === Status.ERROR) {
                    dismissLoadingDialog()

                }

            }

        })

        // The observers are registered above this line, so the result of this first request
        // reaches them.
        if(scheduleId!= null && date != null && date!!.length >= 10){
            viewModel.getScheduleDetail(scheduleId!!,date!!.substring(0,10))
        }


    }


    /**
     * Turns a comma-separated list of weekday indices into text. Empty gives "不重复" and seven
     * entries give "每天". A non-integer token makes toInt throw.
     */
    private fun getWeekIndexToStr(repeat: String): String {
        var text = ""
        if(repeat == ""){
            return "不重复"
        }else{
            val repeatList = repeat.split(",").map { it.toInt() }
            val listSize = repeatList.size
            if(listSize == 7){
                return "每天"
            }
            // This branch needs more than two entries, a first entry above 0, a last entry below
            // 6, and last − size + 1 == first. For example, "1,2,3,4,5" gives 5−5+1=1, so the
            // result is "周一至周五".
            if(listSize > 2 && repeatList[0] > 0){
                if(repeatList[listSize - 1] < 6 && repeatList[listSize - 1] - listSize + 1 == repeatList[0]){
                    return digitalToText(repeatList[0]) + "至" +digitalToText(repeatList[listSize - 1]) }
            }

            // Other lists are joined with "、", for example "0,6" gives "周日、周六".
            repeatList.forEachIndexed { index, digital ->
                if(index < listSize - 1){
                    text += digitalToText(digital) + "、"

                }else{
                    text += digitalToText(digital)
                }
            }
            return text
        }


    }


    /**
     * Maps a reminder code to its label; any unknown code, including an empty one, gives "不提醒".
     */
    private fun getRemindText(remindType: String): String {

        return when(remindType){
            "REMIND_TEN" -> "提前10分钟"
            "REMIND_THIRTY" -> "提前30分钟"
            "REMIND_HOUR" -> "提前1小时"
            "REMIND_TWO_HOUR" -> "提前2小时"
            "REMIND_SIX_HOUR" -> "提前6小时"
            "REMIND_DAY" -> "提前1天"
            else -> "不提醒"

        }
    }


    /**
     * Indices 0 to 6 run from Sunday to Saturday; any other value yields "不重复".
     */
    private fun digitalToText(digital: Int): String {
        return when(digital){
            0 -> "周日"
            1 -> "周一"
            2 -> "周二"
            3 -> "周三"
            4 -> "周四"
            5 -> "周五"
            6 -> "周六"
            else -> "不重复"

        }
    }


}
