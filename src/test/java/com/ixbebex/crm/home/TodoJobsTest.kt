/*
 * Tests to-dos, tasks and schedules. A to-do can be created with detail text, a place, a
 * participant or a linked customer, and pending and past to-dos sit on separate tabs. To-dos take
 * comments and deletion, and the user can clock in at a to-do's place. Tasks can be completed and
 * deleted, and schedules can be opened from system messages and edited. When a form starts a
 * picker screen for a result, the test drives the picker and then calls returnTo. returnTo waits
 * for the picker to finish and gives its result to the form. Most records are posted through Api
 * as the signed-in user. Assertions read the tenant's backlog, message, clock, task and schedule
 * records on Backend.server.
 */
package com.ixbebex.crm.home

import android.Manifest
import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixbebex.crm.R
import com.ixbebex.crm.location.MapLocationActivity
import com.ixbebex.crm.location.MapSignInActivity
import com.ixbebex.crm.testing.Backend
import com.ixbebex.crm.testing.CrmTestRunner
import com.ixbebex.crm.testing.app
import com.ixbebex.crm.testing.clickText
import com.ixbebex.crm.testing.idle
import com.ixbebex.crm.testing.next
import com.ixbebex.crm.testing.openSystemMessage
import com.ixbebex.crm.testing.signIn
import com.ixbebex.crm.testing.texts
import com.ixbebex.crm.testing.waitFor
import com.ixbebex.crm.testing.waitForText
import com.ixbebex.crm.ui.MainActivity
import com.ixbebex.crm.ui.home.PeopleAddActivity
import com.ixbebex.crm.ui.home.ScheduleActivity
import com.ixbebex.crm.ui.home.ScheduleDetailActivity
import com.ixbebex.crm.ui.home.TaskDetailActivity
import com.ixbebex.crm.ui.work.AssociatedCustomersNewActivity
import com.ixbebex.crm.ui.work.CreateToDoListActivity
import com.ixbebex.crm.ui.work.MyTaskListActivity
import com.ixbebex.crm.ui.work.ToDoDetailActivity
import com.ixbebex.crm.ui.work.ToDoDetailEditActivity
import com.ixbebex.crm.ui.work.ToDoListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import java.time.LocalDateTime

/** Hands this screen's result back to [caller], which started it for a result. */
fun Activity.returnTo(caller: Activity) {
    // The result code and intent are read only once this screen is finishing; receiveResult then
    // delivers them to caller as an activity result, using this screen's starting intent to match
    // the request the caller made.
    waitFor { isFinishing }
    shadowOf(caller).receiveResult(intent, shadowOf(this).resultCode, shadowOf(this).resultIntent)
}

/** Home calendar › work › to-dos. */
fun MainActivity.openToDoList(): ToDoListActivity {
    // imgWork opens a menu, and clickLast picks 待办 from it.
    findViewById<View>(R.id.imgWork).performClick()
    clickLast("待办")
    return next()
}

@RunWith(CrmTestRunner::class)
class TodoJobsTest {

    /**
     * A latitude and longitude pair: N1 compares the stored latitude with the first value, and N4
     * seeds its to-do at both values so that the user's position is at the place.
     */
    private val here = "39.908722" to "116.397499"     // the place the location stand-in reports

    @Test
    fun `N1 a to-do with content, place and a participant reaches the colleague`() {
        val user = signIn()
        val colleague = Backend.server.addColleague(user.tenant, Backend.newPhone(), "李四")
        // The map and clock-in screens need location, so both permissions are granted on the
        // application before those screens start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        user.main.findViewById<View>(R.id.aImgMore).performClick()
        val form = next<CreateToDoListActivity>()
        form.findViewById<EditText>(R.id.aetContent).setText("季度回访")

        // Text typed in the detail editor is stored as the to-do's content, while the form's own
        // text is stored as its title.
        form.findViewById<View>(R.id.relativeDetail).performClick()
        val detail = next<ToDoDetailEditActivity>()
        detail.findViewById<EditText>(R.id.aetContent).setText("带上新报价单")
        detail.titleBarRightTxt.performClick()
        detail.returnTo(form)

        form.findViewById<View>(R.id.relativeAddress).performClick()
        val map = next<MapLocationActivity>()
        // The confirm only has a place to return once the nearby-place list has entries, so the
        // test waits for its adapter to fill.
        waitFor { map.findViewById<ListView>(R.id.lvLocationPoi).adapter.count > 0 }
        map.findViewById<View>(R.id.tvLocationConfirm).performClick()
        map.returnTo(form)

        form.findViewById<View>(R.id.relativeChargeUser).performClick()
        val people = next<PeopleAddActivity>()
        people.clickText("李四")
        people.findViewById<View>(R.id.titleBarRightLayout).performClick()
        people.returnTo(form)

        form.findViewById<View>(R.id.titleBarRightLayout).performClick()
        val todo = waitFor { Backend.server.records(user.tenant, "backlog").firstOrNull() }
        assertEquals("季度回访", todo.s("title"))
        assertEquals("带上新报价单", todo.s("content"))
        assertEquals(here.first, todo.s("latitude"))
        // Only part of addr is checked, and the stored address itself is the failure message.
        assertTrue(todo.s("addr"), todo.s("addr").contains("天安门"))
        // partakes must hold just the colleague's id, and a message record for that user whose
        // sourceId is the to-do's id shows the colleague was notified.
        assertEquals(colleague, todo.s("partakes"))
        assertTrue(Backend.server.records(user.tenant, "message").any { it.s("userId") == colleague && it.s("sourceId") == todo.s("id") })
    }

    @Test
    fun `N1 a to-do linked to a chosen customer can be saved`() {
        val user = signIn()
        // The add call's data field holds the new customer's id, which the to-do must later store.
        val customer = Api(user.phone, user.password, user.tenant).post("crm/cs/customer/add-customers", json("name" to "甲公司")).get("data").asString
        user.main.findViewById<View>(R.id.aImgMore).performClick()
        val form = next<CreateToDoListActivity>()
        form.findViewById<EditText>(R.id.aetContent).setText("回访甲公司")
        // switchBusiness turns on the business link, so the customer row can then be clicked to
        // pick a customer.
        form.findViewById<View>(R.id.switchBusiness).performClick()
        form.findViewById<View>(R.id.linearCustomer).performClick()
        val picker = next<AssociatedCustomersNewActivity>()
        val list = picker.findViewById<RecyclerView>(R.id.rc_list)
        // Scans the rows the RecyclerView currently has attached for the one whose texts include
        // 甲公司, retrying until that row is bound.
        val row = waitFor { (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { "甲公司" in it.texts() } }
        row.findViewById<View>(R.id.img_select).performClick()
        picker.titleBarRightTxt.performClick()
        picker.returnTo(form)
        // With a title and a linked customer the save button must be enabled.
        assertTrue(form.findViewById<View>(R.id.titleBarRightLayout).isEnabled)
        form.findViewById<View>(R.id.titleBarRightLayout).performClick()
        // customerIds must hold exactly the one picked customer's id.
        assertEquals(customer, waitFor { Backend.server.records(user.tenant, "backlog").firstOrNull() }.s("customerIds"))
    }

    @Test
    fun `N2 pending and past to-dos are listed under their own tabs`() {
        val user = signIn()
        val api = Api(user.phone, user.password, user.tenant)
        // One to-do is a day ahead and one is seven days back, one for each tab.
        api.post("work/office/backlog/add", json("title" to "明天拜访客户", "backlogTime" to time(LocalDateTime.now().plusDays(1))))
        api.post("work/office/backlog/add", json("title" to "上周已办事项", "backlogTime" to time(LocalDateTime.now().minusDays(7))))
        val list = user.main.openToDoList()
        list.waitForText("明天拜访客户")
        // The default tab shows the pending one, and the past one must not appear until 历史事项 is
        // chosen.
        assertFalse(list.texts.contains("上周已办事项"))
        list.clickText("历史事项")
        list.waitForText("上周已办事项")
    }

    @Test
    fun `N3 a to-do is commented on and then deleted by its creator`() {
        val user = signIn()
        Api(user.phone, user.password, user.tenant)
            .post("work/office/backlog/add", json("title" to "准备投标材料", "backlogTime" to time(LocalDateTime.now().plusDays(1))))
        val list = user.main.openToDoList()
        list.clickText("准备投标材料")
        val detail = next<ToDoDetailActivity>()
        detail.waitForText("准备投标材料")
        detail.findViewById<View>(R.id.tvWriteMessage).performClick()
        sendComment("资质文件已备齐")
        // Backlog comments store their text under comments, not content.
        waitFor { Backend.server.records(user.tenant, "backlogComment").any { it.s("comments") == "资质文件已备齐" } }
        detail.waitForText("资质文件已备齐")
        // titleBarRightImg opens the menu whose delete row is clicked at once, with no
        // confirmation step in this flow.
        detail.findViewById<View>(R.id.titleBarRightImg).performClick()
        detail.findViewById<View>(R.id.linearDel).performClick()
        waitFor { Backend.server.records(user.tenant, "backlog").isEmpty() }
        waitFor { detail.isFinishing }
    }

    @Test
    fun `N4 clocking in at the to-do's place records the arrival`() {
        val user = signIn()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        Api(user.phone, user.password, user.tenant).post("work/office/backlog/add", json("title" to "上门安装",
            "backlogTime" to time(LocalDateTime.now().plusHours(2)), "latitude" to here.first, "longitude" to here.second, "addr" to "天安门广场"))
        user.main.openToDoList().clickText("上门安装")
        val detail = next<ToDoDetailActivity>()
        detail.waitForText("天安门广场")
        detail.findViewById<View>(R.id.relativeAddress).performClick()
        val clock = next<MapSignInActivity>()
        val button = clock.findViewById<View>(R.id.layout_sign_in)
        // The screen first shows 到达打卡; the button is clicked only once it is enabled.
        clock.waitForText("到达打卡")
        waitFor { button.isEnabled }
        button.performClick()
        // Arrival must store a single clock record with a non-empty clockStartTime, after which
        // the label switches to 离开打卡.
        waitFor { Backend.server.records(user.tenant, "clock").singleOrNull()?.s("clockStartTime")?.isNotEmpty() }
        waitFor { clock.findViewById<TextView>(R.id.tv_sign_in_state).text.toString() == "离开打卡" }
    }

    @Test
    fun `N4 rules away from the to-do's place the clock-in stays disabled`() {
        val user = signIn()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        Api(user.phone, user.password, user.tenant).post("work/office/backlog/add", json("title" to "外滩拜访",
            "backlogTime" to time(LocalDateTime.now().plusHours(2)), "latitude" to "31.2400", "longitude" to "121.4900", "addr" to "上海外滩"))
        user.main.openToDoList().clickText("外滩拜访")
        val detail = next<ToDoDetailActivity>()
        detail.waitForText("上海外滩")
        detail.findViewById<View>(R.id.relativeAddress).performClick()
        val clock = next<MapSignInActivity>()
        clock.waitForText("到达打卡")
        // Away from the place the arrival button stays disabled, and no clock record exists.
        assertFalse(clock.findViewById<View>(R.id.layout_sign_in).isEnabled)
        assertTrue(Backend.server.records(user.tenant, "clock").isEmpty())
    }

    @Test
    fun `N5 a task of mine is completed from my task list`() {
        val user = signIn()
        // single() requires the tenant to hold only the signed-in user, whose id becomes the
        // task's principal.
        val me = Backend.server.records(user.tenant, "user").single().s("id")
        Api(user.phone, user.password, user.tenant).post("work/office/schedule-task/add", json("content" to "整理季度报表",
            "startTime" to time(LocalDateTime.now().minusHours(1)), "endTime" to time(LocalDateTime.now().plusDays(1)), "principals" to listOf(me)))
        user.main.clickText("工作")
        user.main.findViewById<View>(R.id.llMyTask).performClick()
        val tasks = next<MyTaskListActivity>()
        tasks.clickText("整理季度报表")
        val detail = next<TaskDetailActivity>()
        detail.waitForText("整理季度报表")
        detail.findViewById<View>(R.id.llTaskStatus).performClick()
        detail.clickLast("确定")
        // The task is stored with completed true, and the status row is then disabled.
        waitFor { Backend.server.records(user.tenant, "task").single().s("completed") == "true" }
        waitFor { !detail.findViewById<View>(R.id.llTaskStatus).isEnabled }
    }

    @Test
    fun `N5 rules only the task's principal may delete it`() {
        val user = signIn()
        val colleague = Backend.server.addColleague(user.tenant, Backend.newPhone(), "李四")
        Api(user.phone, user.password, user.tenant).post("work/office/schedule-task/add", json("content" to "交接客户资料",
            "startTime" to time(LocalDateTime.now().minusHours(1)), "endTime" to time(LocalDateTime.now().plusDays(1)), "principals" to listOf(colleague)))
        user.main.clickText("工作")
        user.main.findViewById<View>(R.id.llMyTask).performClick()
        next<MyTaskListActivity>().clickText("交接客户资料")
        val detail = next<TaskDetailActivity>()
        detail.waitForText("交接客户资料")
        detail.findViewById<View>(R.id.titleBarRightLayout).performClick()
        detail.findViewById<View>(R.id.llDelete).performClick()
        // The refusal shows as a toast, and the task is still stored.
        idle()
        assertEquals("该任务仅支持负责人删除", ShadowToast.getTextOfLatestToast())
        assertEquals(1, Backend.server.records(user.tenant, "task").size)
    }

    @Test
    fun `N6 a schedule whose reminder came opens from the system messages and is deleted`() {
        val user = signIn()
        val start = LocalDateTime.now().plusMinutes(20)
        Api(user.phone, user.password, user.tenant).post("work/office/schedule/add", json("content" to "部门周会",
            "startTime" to time(start), "endTime" to time(start.plusMinutes(30)), "repeat" to "", "startRemind" to "REMIND_THIRTY"))
        user.openSystemMessage("日程提醒")
        val detail = next<ScheduleDetailActivity>()
        detail.waitForText("部门周会")
        detail.findViewById<View>(R.id.titleBarRightLayout).performClick()
        detail.findViewById<View>(R.id.llDelete).performClick()
        waitFor { Backend.server.records(user.tenant, "schedule").isEmpty() }
        waitFor { detail.isFinishing }
    }

    @Test
    fun `N6 an all-day schedule edited to not all-day keeps the times of its day`() {
        val user = signIn()
        val day = LocalDate.now().plusDays(1)
        Api(user.phone, user.password, user.tenant).post("work/office/schedule/add", json("content" to "全天培训",
            "startTime" to "$day 00:00:00", "endTime" to "$day 23:59:00", "repeat" to "", "startRemind" to "REMIND_DAY", "allDay" to "1"))
        user.openSystemMessage("全天培训")
        val detail = next<ScheduleDetailActivity>()
        detail.waitForText("全天培训")
        detail.findViewById<View>(R.id.titleBarRightLayout).performClick()
        // The edit row shows only after the title-bar menu opens, so the test waits for it.
        waitFor { detail.findViewById<View>(R.id.llEditor) }.performClick()
        val form = next<ScheduleActivity>()
        val allDay = form.findViewById<SwitchCompat>(R.id.switchCompat)
        assertTrue(allDay.isChecked)
        // Turning off all-day must keep the day's times, and saving becomes possible once the form
        // enables its button.
        allDay.performClick()
        waitFor { form.titleBarRightLayout.isEnabled }
        form.titleBarRightLayout.performClick()
        // Waits for the stored schedule to show allDay "0", then checks its start and end times
        // are unchanged.
        val stored = waitFor { Backend.server.records(user.tenant, "schedule").single().takeIf { it.s("allDay") == "0" } }
        assertEquals("$day 00:00:00", stored.s("startTime"))
        assertEquals("$day 23:59:00", stored.s("endTime"))
    }
}
