/*
 * Covers the home jobs: a to-do made from the calendar, home closed early, the briefing's customer
 * count and staff ranking, a forced reminder at login, and the to-do title limit. Data is seeded
 * through Api and json as the signed-in user or a colleague, then read back from Backend.server's
 * records. The screens are walked from user.main by clicks, and each test waits on records or
 * views before checking them.
 */
package com.ixbebex.crm.home

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ixbebex.crm.R
import com.ixbebex.crm.im.acitivty.MessageDialog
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
import com.ixbebex.crm.ui.home.EmployeePerformanceActivity
import com.ixbebex.crm.ui.work.CreateToDoListActivity
import com.ixbebex.crm.ui.work.ToDoDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import java.time.LocalDateTime

@RunWith(CrmTestRunner::class)
class HomeJobsTest {

    @Test
    fun `B1 a to-do created from the home calendar shows on its day and opens`() {
        val user = signIn()
        user.main.findViewById<View>(R.id.aImgMore).performClick()
        val form = next<CreateToDoListActivity>()
        form.findViewById<EditText>(R.id.aetContent).setText("拜访王总谈续约")
        form.findViewById<View>(R.id.titleBarRightLayout).performClick()
        // waitFor returns the first backlog record once one exists, so its stored time can choose
        // the calendar day.
        val todo = waitFor { Backend.server.records(user.tenant, "backlog").firstOrNull() }
        waitFor { form.isFinishing }
        idle()
        // The first ten characters of backlogTime are its yyyy-MM-dd part, which LocalDate.parse
        // reads.
        user.main.tapDay(LocalDate.parse(todo.s("backlogTime").substring(0, 10)))
        user.main.findViewById<View>(R.id.imgCalendarStatus).performClick()     // week row: room for the day's list
        user.main.waitForText("拜访王总谈续约")
        user.main.clickText("拜访王总谈续约")
        next<ToDoDetailActivity>().waitForText("拜访王总谈续约")
    }

    @Test
    fun `B1 home closed before its calendar's first month query is due closes cleanly`() {
        signIn()
        // A second MainActivity is set up and destroyed at once. idle(600) then runs delayed work
        // past its destruction, and the test passes if nothing throws.
        Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop().destroy()
        idle(600)
    }

    @Test
    fun `B2 the briefing counts the customers created today, not under yesterday`() {
        val user = signIn()
        val api = Api(user.phone, user.password, user.tenant)
        api.post("crm/cs/customer/add-customers", json("name" to "甲公司"))
        api.post("crm/cs/customer/add-customers", json("name" to "乙公司"))
        user.main.clickText("简报")
        val added = user.main.briefing.findViewById<TextView>(R.id.tvAddCustomerNum)
        idle(1500)
        assertEquals("0", added.text.toString())          // the default period is yesterday
        user.main.briefing.findViewById<View>(R.id.selectData).performClick()
        // clickLast takes the last view showing that text, since the text can also appear
        // elsewhere on the screen.
        user.main.clickLast("今天")
        user.main.clickLast("确定")
        waitFor { added.text.toString() == "2" }
    }

    @Test
    fun `B3 the staff ranking puts the one who created more customers first`() {
        val user = signIn()
        Backend.server.addColleague(user.tenant, Backend.newPhone(), "李四")
        val api = Api(user.phone, user.password, user.tenant)
        // The user creates three customers and the colleague creates none.
        repeat(3) { api.post("crm/cs/customer/add-customers", json("name" to "客户$it")) }
        user.main.clickText("简报")
        user.main.briefing.findViewById<View>(R.id.selectData).performClick()
        user.main.clickLast("今天")
        user.main.clickLast("确定")
        user.main.briefing.findViewById<View>(R.id.tvSelectCreCustomer).performClick()
        user.main.briefing.findViewById<View>(R.id.tv_more_performance).performClick()
        val ranking = next<EmployeePerformanceActivity>()
        ranking.waitForText("李四")
        val rows = ranking.texts
        // indexOf must find the user and place the user before the colleague. The text right after
        // the user's name is the count, 3.
        assertTrue(rows.toString(), rows.indexOf("张三") in 0 until rows.indexOf("李四"))
        assertEquals("3", rows[rows.indexOf("张三") + 1])
    }

    @Test
    fun `B4 a forced reminder pops up at login and is acknowledged`() {
        val user = signIn()
        val phone = Backend.newPhone()
        val colleague = Backend.server.addColleague(user.tenant, phone, "李四", "abc123456")
        // A forced to-do for the colleague, dated five minutes in the past, so it is already due
        // when the colleague logs in below.
        Api(user.phone, user.password, user.tenant).post("work/office/backlog/add", json(
            "title" to "月底前回款提醒", "backlogTime" to time(LocalDateTime.now().minusMinutes(5)), "force" to 1,
            "remind" to "UNREMIND", "partakes" to listOf(colleague)))
        loginAs(phone, "abc123456")
        val dialog = next<MessageDialog>()
        dialog.waitForText("月底前回款提醒")
        val ensure = dialog.findViewById<View>(R.id.linearEnsure)
        // The confirm button is not clickable at once, so the test waits for it to be enabled.
        waitFor { ensure.isEnabled }
        ensure.performClick()
        // readBy is a comma-separated id list that must come to include the colleague.
        waitFor { Backend.server.records(user.tenant, "backlog").single().s("readBy").split(",").contains(colleague) }
        waitFor { dialog.isFinishing }
    }

    @Test
    fun `B rules a to-do title over 170 characters is refused`() {
        val user = signIn()
        user.main.findViewById<View>(R.id.aImgMore).performClick()
        val form = next<CreateToDoListActivity>()
        // With no title yet, the save button starts disabled.
        assertFalse(form.findViewById<View>(R.id.titleBarRightLayout).isEnabled)   // no title yet
        // 171 characters, one over the limit, so the save is refused with a toast and nothing is
        // stored.
        form.findViewById<EditText>(R.id.aetContent).setText("长".repeat(171))
        form.findViewById<View>(R.id.titleBarRightLayout).performClick()
        idle()
        assertEquals("待办事项标题不允许超过170个字", ShadowToast.getTextOfLatestToast())
        assertTrue(Backend.server.records(user.tenant, "backlog").isEmpty())
    }
}
