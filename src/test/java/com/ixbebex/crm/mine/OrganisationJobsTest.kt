/*
 * Robolectric tests of the address book and organisation screens: ordering colleagues, opening a
 * profile and dialing, searching, and adding, renaming and disabling departments. addressBook and
 * departmentForm walk the shared navigation and hand back the activities they opened, so each test
 * works on those instances. Colleagues and departments are seeded on Backend.server for the user's
 * tenant. Results are checked both on screen and in the tenant's depart records, where the root
 * department is the one whose parentId is "0".
 */
package com.ixbebex.crm.mine

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.ixbebex.crm.R
import com.ixbebex.crm.contract.Api
import com.ixbebex.crm.contract.id
import com.ixbebex.crm.contract.json
import com.ixbebex.crm.testing.Backend
import com.ixbebex.crm.testing.CrmTestRunner
import com.ixbebex.crm.testing.SignedIn
import com.ixbebex.crm.testing.app
import com.ixbebex.crm.testing.clickText
import com.ixbebex.crm.testing.idle
import com.ixbebex.crm.testing.me
import com.ixbebex.crm.testing.next
import com.ixbebex.crm.testing.signIn
import com.ixbebex.crm.testing.waitFor
import com.ixbebex.crm.testing.waitForText
import com.ixbebex.crm.ui.mine.AddChildrenDepartment
import com.ixbebex.crm.ui.mine.AddressListActivity
import com.ixbebex.crm.ui.mine.OrganizationActivity
import com.ixbebex.crm.ui.mine.PersonalInformationActivity
import com.ixbebex.crm.ui.mine.PeopleSearchActivity2
import com.ixbebex.crm.testing.texts
import org.junit.Assert.assertFalse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(CrmTestRunner::class)
class OrganisationJobsTest {

    /**
     * Messages tab › 通讯录; next takes the activity type from the declared return type.
     */
    private fun addressBook(user: SignedIn): AddressListActivity {
        user.main.clickText("消息")
        user.main.clickText("通讯录")
        return next()
    }

    /** Address book › 组织架构 › 管理 › [action]: the organisation screen and the department form that it opened. */
    private fun departmentForm(user: SignedIn, action: String): Pair<OrganizationActivity, AddChildrenDepartment> {
        // The organisation screen stays open under the form, so tests can check its tree once the
        // form finishes.
        addressBook(user).clickText("组织架构")
        val org = next<OrganizationActivity>()
        org.clickText("管理")
        org.clickText(action)
        return org to next()
    }

    @Test
    fun `S1 S2 a colleague in the address book opens their profile, and calling dials them`() {
        val user = signIn()
        // The colleague's number is 139 followed by the last 8 digits of the user's phone, tying
        // it to this test's user.
        val phone = "139" + user.phone.takeLast(8)
        Backend.server.addColleague(user.tenant, phone, "王五")
        Backend.server.addColleague(user.tenant, Backend.newPhone(), "李四")
        Backend.server.addColleague(user.tenant, Backend.newPhone(), "")     // a colleague without a name keeps no one out of the book
        val book = addressBook(user)
        // filter keeps only these names in on-screen order, so other rows do not affect the check,
        // while the nameless colleague must not break the list.
        val order = listOf("李四", "王五", user.me().get("realname").asString)     // A-Z: L, W, and me, Z
        waitFor { book.texts.filter { it in order } == order }
        book.clickText("王五")
        val profile = next<PersonalInformationActivity>()
        profile.waitForText(phone)
        profile.findViewById<View>(R.id.tvCallPhone).performClick()
        // Either a dial or a call intent is accepted; other started activities are skipped.
        val dial = waitFor { shadowOf(app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_DIAL || it.action == Intent.ACTION_CALL } }
        // The number must reach the intent unchanged as a tel: URI.
        assertEquals("tel:$phone", dial.data.toString())
    }

    @Test
    fun `S1 a search by name finds the colleague`() {
        val user = signIn()
        Backend.server.addColleague(user.tenant, "139" + user.phone.takeLast(8), "王五")
        // An empty department is added under the tenant's only department, which single() requires
        // to be exactly one.
        Api(user).post("sys/user/depart/add", json("parentId" to Backend.server.records(user.tenant, "depart").single().id, "departName" to "空部门"))
        val book = addressBook(user)
        book.waitForText("王五")
        // 组织架构 (whose fetch of the root brings 赵六) › an empty department › back: the address book still holds everyone, once each
        Backend.server.addColleague(user.tenant, Backend.newPhone(), "赵六")
        book.clickText("组织架构")
        val org = next<OrganizationActivity>()
        org.waitForText("赵六")
        org.clickText("空部门")
        // Once the empty department is shown, no colleague is listed.
        waitFor { "王五" !in org.texts }
        idle()
        // Lets pending work finish, then closes the organisation screen so the address book is in
        // front again.
        org.finish()
        book.clickText("搜索")
        val search = next<PeopleSearchActivity2>()
        search.findViewById<EditText>(R.id.etInput).setText("王")
        search.waitForText("王五")
        // The colleague must appear exactly once among the results, even after the organisation
        // screen's fetches, and a colleague whose name lacks the query must not appear at all.
        assertEquals(1, search.texts.count { it == "王五" })
        assertFalse(search.texts.any { it.contains("张三") })
    }

    @Test
    fun `S3 a sub-department added shows in the tree`() {
        val user = signIn()
        val (org, form) = departmentForm(user, "添加子部门")
        form.findViewById<EditText>(R.id.editDepartment).setText("华东销售部")
        form.findViewById<EditText>(R.id.editSort).setText("1")
        form.clickText("完成")
        waitFor { form.isFinishing }
        org.waitForText("华东销售部")
        // The new department's parent must be the root, the record whose parentId is "0".
        val depart = Backend.server.records(user.tenant, "depart").single { it.get("departName").asString == "华东销售部" }
        assertEquals(Backend.server.records(user.tenant, "depart").single { it.get("parentId").asString == "0" }.get("id").asString,
            depart.get("parentId").asString)
    }

    @Test
    fun `S3 a department renamed shows its new name`() {
        val user = signIn()
        val (org, form) = departmentForm(user, "编辑部门")
        form.findViewById<EditText>(R.id.editDepartment).setText("总公司")
        form.clickText("完成")
        waitFor { form.isFinishing }
        org.waitForText("总公司")
        // Renaming acts on the root department, which is what the form edits when nothing else is
        // selected.
        assertEquals("总公司", Backend.server.records(user.tenant, "depart").single { it.get("parentId").asString == "0" }.get("departName").asString)
    }

    @Test
    fun `S3 a department renamed with its sort field cleared is saved`() {
        val user = signIn()
        val (_, form) = departmentForm(user, "编辑部门")
        // The sort field is emptied first: an empty sort value must not block the save.
        form.findViewById<EditText>(R.id.editSort).setText("")
        form.findViewById<EditText>(R.id.editDepartment).setText("集团总部")
        form.clickText("完成")
        waitFor { form.isFinishing }
        assertEquals("集团总部", Backend.server.records(user.tenant, "depart").single { it.get("parentId").asString == "0" }.get("departName").asString)
    }

    @Test
    fun `S3 a department needs a name, and a disabled one is flagged`() {
        val user = signIn()
        val (org, form) = departmentForm(user, "添加子部门")
        form.clickText("完成")
        // With no name, the save is refused with a toast before anything is sent.
        assertEquals("请填写部门名称", ShadowToast.getTextOfLatestToast())
        form.findViewById<EditText>(R.id.editDepartment).setText("售后部")
        form.clickText("完成")
        waitFor { form.isFinishing }
        // Selecting the new department makes 管理 act on it; disabling sets invalid to 1 on the
        // record, which must still exist for single() to find it.
        org.clickText("售后部")
        org.clickText("管理")
        org.clickText("停用部门")
        waitFor { Backend.server.records(user.tenant, "depart").single { it.get("departName").asString == "售后部" }.get("invalid").asInt == 1 }
    }
}
