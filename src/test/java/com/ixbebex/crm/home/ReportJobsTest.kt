/*
 * Tests the daily reports under Main › Work. Reports copied to the user show only under CC, and a
 * written report reaches its reviewer. A report can be commented on and deleted, and a writer's
 * superior is the default reviewer. An empty report cannot be submitted. Reports are often posted
 * as one account through Api and then viewed as another through the list that
 * openDailyReportsOfToday opens. The people picker's result is handed back to the writer with
 * returnTo.
 */
package com.ixbebex.crm.home

import android.view.View
import android.widget.EditText
import com.ixbebex.crm.R
import com.ixbebex.crm.testing.Backend
import com.ixbebex.crm.testing.CrmTestRunner
import com.ixbebex.crm.testing.clickText
import com.ixbebex.crm.testing.idle
import com.ixbebex.crm.testing.next
import com.ixbebex.crm.testing.signIn
import com.ixbebex.crm.testing.texts
import com.ixbebex.crm.testing.waitFor
import com.ixbebex.crm.testing.waitForText
import com.ixbebex.crm.ui.MainActivity
import com.ixbebex.crm.ui.home.PeopleAddActivity
import com.ixbebex.crm.ui.work.ReportDetailActivity
import com.ixbebex.crm.ui.work.ReportTypeActivity
import com.ixbebex.crm.ui.work.ReportWriteActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Main › Work › daily reports, filtered to today (the list opens on yesterday). */
fun MainActivity.openDailyReportsOfToday(): ReportTypeActivity {
    clickText("工作")
    findViewById<View>(R.id.llDaily).performClick()
    val list = next<ReportTypeActivity>()
    list.findViewById<View>(R.id.llFiltrate).performClick()
    // The Today option only becomes visible once the filter panel is open, so the click waits for
    // it to be shown.
    waitFor { list.findViewById<View>(R.id.rBtnToday)?.takeIf { it.isShown } }.performClick()
    list.findViewById<View>(R.id.linearEnsure).performClick()
    // Lets the filtered list load before the caller reads or taps its texts.
    idle()
    return list
}

@RunWith(CrmTestRunner::class)
class ReportJobsTest {

    @Test
    fun `O1 a report CC'd to me shows under CC, not under mine`() {
        val user = signIn()
        val phone = Backend.newPhone()
        Backend.server.addColleague(user.tenant, phone, "李四", "abc123456")
        // The signed-in user's id is found by phone among the tenant's user records, for use as
        // the CC entry.
        val me = Backend.server.records(user.tenant, "user").first { it.s("phone") == user.phone }.s("id")
        // The colleague writes the report with no reviewers and the user as its only CC.
        Api(phone, "abc123456", user.tenant).post("work/office/work-report/add",
            json("type" to "DAY", "content" to "今日拜访三家客户", "reviewList" to listOf<String>(), "ccList" to listOf(me)))
        val list = user.main.openDailyReportsOfToday()
        // Read straight after opening, while the default tab is showing: the copied report must
        // not appear there.
        assertFalse(list.texts.contains("今日拜访三家客户"))
        list.clickText("抄送给我的")
        list.waitForText("今日拜访三家客户")
    }

    @Test
    fun `O2 a written report reaches its reviewer's list`() {
        val user = signIn()
        val phone = Backend.newPhone()
        val reviewer = Backend.server.addColleague(user.tenant, phone, "李四", "abc123456")
        val list = user.main.openDailyReportsOfToday()
        list.findViewById<View>(R.id.tvWriteReport).performClick()
        val write = next<ReportWriteActivity>()
        write.findViewById<EditText>(R.id.etContent).setText("完成合同评审")
        // llTaster opens the people picker; 李四 is picked and confirmed, and returnTo hands the
        // choice back to the writer.
        write.findViewById<View>(R.id.llTaster).performClick()
        val people = next<PeopleAddActivity>()
        people.clickText("李四")
        people.findViewById<View>(R.id.titleBarRightLayout).performClick()
        people.returnTo(write)
        write.waitForText("李四")
        write.findViewById<View>(R.id.titleBarRightLayout).performClick()
        val report = waitFor { Backend.server.records(user.tenant, "report").firstOrNull() }
        // reviewList is read as text and must equal the single reviewer's id; the type DAY comes
        // from writing from the daily list.
        assertEquals(listOf("DAY", "完成合同评审", reviewer), listOf(report.s("type"), report.s("content"), report.s("reviewList")))
        list.waitForText("完成合同评审")

        // Logs the reviewer in through a new LoginActivity, and the report must appear under 我审阅的
        // on the reviewer's own list.
        val reviewerList = loginAs(phone, "abc123456").openDailyReportsOfToday()
        reviewerList.clickText("我审阅的")
        reviewerList.waitForText("完成合同评审")
    }

    @Test
    fun `O3 a report is commented on and deleted`() {
        val user = signIn()
        Api(user.phone, user.password, user.tenant).post("work/office/work-report/add",
            json("type" to "DAY", "content" to "客户回款跟进", "reviewList" to listOf<String>(), "ccList" to listOf<String>()))
        val list = user.main.openDailyReportsOfToday()
        list.clickText("客户回款跟进")
        val detail = next<ReportDetailActivity>()
        detail.waitForText("客户回款跟进")
        // Opens the comment dialog that sendComment then fills and sends.
        detail.findViewById<View>(R.id.tvWriteMessage).performClick()
        sendComment("回款节点已确认")
        waitFor { Backend.server.records(user.tenant, "reportComment").any { it.s("content") == "回款节点已确认" } }
        detail.waitForText("回款节点已确认")
        // The title-bar menu shows 删除 and then a confirmation; clickLast picks the popup's copies
        // of these labels.
        detail.findViewById<View>(R.id.titleBarRightLayout).performClick()
        detail.clickLast("删除")
        detail.clickLast("确定")
        // Deleting must remove the only stored report, and the detail screen must then finish.
        waitFor { Backend.server.records(user.tenant, "report").isEmpty() }
        waitFor { detail.isFinishing }
    }

    @Test
    fun `O2 rules a report written without choosing goes to the writer's superior`() {
        val user = signIn()
        val phone = Backend.newPhone()
        Backend.server.addColleague(user.tenant, phone, "李四", "abc123456")
        // The signed-in user's id, which the colleague's report must name as its reviewer when
        // none is chosen.
        val boss = Backend.server.records(user.tenant, "user").first { it.s("phone") == user.phone }.s("id")
        // The colleague logs in and writes without touching the reviewer field.
        val list = loginAs(phone, "abc123456").openDailyReportsOfToday()
        list.findViewById<View>(R.id.tvWriteReport).performClick()
        val write = next<ReportWriteActivity>()
        write.waitForText("张三")                       // the default reviewer
        write.findViewById<EditText>(R.id.etContent).setText("本周客户拜访总结")
        write.findViewById<View>(R.id.titleBarRightLayout).performClick()
        val report = waitFor { Backend.server.records(user.tenant, "report").firstOrNull() }
        assertEquals(boss, report.s("reviewList"))
    }

    @Test
    fun `O rules an empty report cannot be submitted`() {
        val user = signIn()
        val list = user.main.openDailyReportsOfToday()
        list.findViewById<View>(R.id.tvWriteReport).performClick()
        val write = next<ReportWriteActivity>()
        val submit = write.findViewById<View>(R.id.titleBarRightLayout)
        // The submit button follows the content: disabled when the content is empty, enabled after
        // a single character, and disabled again once the content is cleared.
        assertFalse(submit.isEnabled)
        write.findViewById<EditText>(R.id.etContent).setText("x")
        assertTrue(submit.isEnabled)
        write.findViewById<EditText>(R.id.etContent).setText("")
        assertFalse(submit.isEnabled)
    }
}
