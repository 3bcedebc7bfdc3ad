/*
 * Tests the business card jobs under Mine: the first card, a card refused without a name,
 * switching, deleting, previewing, sending and editing. createFirstCard is the shared path. With
 * no card yet, the my-cards entry opens the create form, and saving it opens MyCardActivity, which
 * every test except the refusal continues from. Results are checked on screen and in
 * Backend.server's card records.
 */
package com.ixbebex.crm.mine

import android.view.View
import android.widget.EditText
import com.ixbebex.crm.R
import com.ixbebex.crm.testing.Backend
import com.ixbebex.crm.testing.CrmTestRunner
import com.ixbebex.crm.testing.SignedIn
import com.ixbebex.crm.testing.clickText
import com.ixbebex.crm.testing.next
import com.ixbebex.crm.testing.signIn
import com.ixbebex.crm.testing.texts
import com.ixbebex.crm.testing.waitFor
import com.ixbebex.crm.testing.waitForText
import com.ixbebex.crm.ui.WebViewActivity
import com.ixbebex.crm.ui.card.CreateMyCardActivity
import com.ixbebex.crm.ui.card.EditMyCardActivity
import com.ixbebex.crm.ui.card.MyCardActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(CrmTestRunner::class)
class CardJobsTest {

    /** Mine › my cards with no card yet opens the form; a card made there opens my cards. */
    private fun createFirstCard(user: SignedIn, post: String): MyCardActivity {
        user.main.clickText("我的")
        user.main.clickText("我的名片")
        // next() is the create form only because this user has no card yet.
        val form = next<CreateMyCardActivity>()
        form.findViewById<EditText>(R.id.positionEdit).setText(post)
        form.findViewById<EditText>(R.id.addressEdit).setText("上海市浦东新区")
        form.findViewById<View>(R.id.confirm_button).performClick()
        // Saving the form starts MyCardActivity, returned through the declared type.
        return next()
    }

    @Test
    fun `T2 a card created shows in my cards`() {
        val user = signIn()
        val cards = createFirstCard(user, "销售总监")
        cards.waitForText("销售总监")
        val card = Backend.server.records(user.tenant, "card").single()
        // The form filled only post and address, so the name and phone come from what the form was
        // prefilled with for the user.
        assertEquals("张三", card.get("realname").asString)
        assertEquals(user.phone, card.get("phone").asString)
    }

    @Test
    fun `T2 a card without a name is refused`() {
        val user = signIn()
        user.main.clickText("我的")
        user.main.clickText("我的名片")
        val form = next<CreateMyCardActivity>()
        // The name field arrives prefilled, so it is emptied for the required check to fail.
        form.findViewById<EditText>(R.id.realNameEdit).setText("")
        form.findViewById<View>(R.id.confirm_button).performClick()
        assertEquals("必填项不能为空", ShadowToast.getTextOfLatestToast())
        // The refusal must also leave no card stored.
        assertTrue(Backend.server.records(user.tenant, "card").isEmpty())
    }

    @Test
    fun `T1 I switch to another card, preview it and delete the other`() {
        val user = signIn()
        val cards = createFirstCard(user, "销售总监")
        cards.waitForText("销售总监")
        cards.findViewById<View>(R.id.cardChange).performClick()
        cards.clickText("添加新名片")
        val form = next<CreateMyCardActivity>()
        form.findViewById<EditText>(R.id.positionEdit).setText("区域经理")
        form.findViewById<View>(R.id.confirm_button).performClick()
        // Saving the second card starts another MyCardActivity; the earlier cards screen is still
        // the one used below.
        next<MyCardActivity>()
        waitFor { Backend.server.records(user.tenant, "card").size == 2 }
        cards.findViewById<View>(R.id.cardChange).performClick()
        cards.clickText("区域经理")
        // single needs exactly one record with choseFlag 1, and it must be the new card.
        waitFor { Backend.server.records(user.tenant, "card").single { it.get("choseFlag").asInt == 1 }.get("post").asString == "区域经理" }
        // Deleting from the shown list removes the card not picked, which leaves one record.
        cards.clickShown(R.id.tvDelete)
        waitFor { Backend.server.records(user.tenant, "card").size == 1 }
        cards.findViewById<View>(R.id.frameCardContent).performClick()
        val preview = next<WebViewActivity>()
        val card = Backend.server.records(user.tenant, "card").single()
        val url = preview.intent.getStringExtra("PARAMS_URL")!!
        // The preview URL carries the remaining card's id, and the page it loads must contain that
        // card's post.
        assertTrue(url.contains("id=${card.get("id").asString}"))
        assertTrue(java.net.URL(url).readText().contains(card.get("post").asString))
    }

    @Test
    fun `T1 a card whose background can't be loaded is still sent`() {
        val user = signIn()
        val cards = createFirstCard(user, "销售总监")
        cards.waitForText("销售总监")
        cards.findViewById<View>(R.id.sendCard).performClick()
        // Sending ends at the toast for a missing WeChat rather than failing on the card's
        // background.
        waitFor { ShadowToast.getTextOfLatestToast() == "请先安装微信" }
    }

    @Test
    fun `T3 an edited card is saved and shown`() {
        val user = signIn()
        val cards = createFirstCard(user, "销售总监")
        cards.waitForText("销售总监")
        cards.findViewById<View>(R.id.titleBarRightImg).performClick()
        val edit = next<EditMyCardActivity>()
        edit.findViewById<View>(R.id.relativeBaseInfo).performClick()
        val base = next<CreateMyCardActivity>()
        base.findViewById<EditText>(R.id.positionEdit).setText("大客户经理")
        base.findViewById<View>(R.id.confirm_button).performClick()
        // The base form's result is handed to the edit screen through receiveResult before the
        // edit is saved.
        shadowOf(edit).receiveResult(base.intent, shadowOf(base).resultCode, shadowOf(base).resultIntent)
        edit.findViewById<View>(R.id.titleBarRightLayout).performClick()
        waitFor { Backend.server.records(user.tenant, "card").single().get("post").asString == "大客户经理" }
        cards.waitForText("大客户经理")
    }
}
