/*
 * Checks the follow-up timeline on a customer's detail screen. One test seeds two follow-ups
 * through the user's API and checks the newer one is listed first. The other writes a telephone
 * follow-up through the app and checks both the stored record and the detail screen.
 */
package com.ixbebex.crm.customer

import android.view.View
import com.google.gson.JsonObject
import com.ixbebex.crm.R
import com.ixbebex.crm.testing.Backend
import com.ixbebex.crm.testing.CrmTestRunner
import com.ixbebex.crm.testing.clickText
import com.ixbebex.crm.testing.next
import com.ixbebex.crm.testing.signIn
import com.ixbebex.crm.testing.texts
import com.ixbebex.crm.testing.waitFor
import com.ixbebex.crm.testing.waitForText
import com.ixbebex.crm.ui.marketing.trends.TrendsWriteFollowUpCreateOrEditActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(CrmTestRunner::class)
class FollowUpJobsTest {

    @Test
    fun `J1 the customer's timeline shows its follow-ups, newest first`() {
        val user = signIn()
        val id = user.newCustomer("时间客户")
        // The two are posted in list order, so the second is the newer; each names the customer as
        // both customerId and targetId, with type CUSTOMER.
        for (text in listOf("第一次拜访", "第二次拜访")) user.api("POST", "crm/cs/trends/add",
            body = JsonObject().apply { addProperty("customerId", id); addProperty("targetId", id); addProperty("type", "CUSTOMER"); addProperty("followUpType", "FACE"); addProperty("content", text) })
        val (_, detail) = user.openCustomer("时间客户")
        detail.waitForText("第二次拜访")
        val texts = detail.texts
        // The newer text's first position in the screen's text list must come before the older
        // one's.
        assertTrue(texts.indexOfFirst { it.contains("第二次拜访") } < texts.indexOfFirst { it.contains("第一次拜访") })
    }

    @Test
    fun `J2 a follow-up written on the customer shows on it`() {
        val user = signIn()
        user.newCustomer("跟进客户")
        val (_, detail) = user.openCustomer("跟进客户")
        detail.findViewById<View>(R.id.tvWriteFollowUp).performClick()
        val write = next<TrendsWriteFollowUpCreateOrEditActivity>()
        write.findViewById<View>(R.id.tvFollowUpType).performClick()
        write.clickText("电话拜访")
        write.field(R.id.etFollowUpContent).setText("电话沟通了报价")
        write.findViewById<View>(R.id.titleBarRightLayout).performClick()
        // Picking 电话拜访 must be stored as followUpType TELEPHONE; the test waits on the record
        // first and then on the writer closing.
        waitFor { Backend.server.records(user.tenant, "trend").any { it.get("followUpType")?.asString == "TELEPHONE" } }
        waitFor { write.isFinishing }
        detail.waitForText("电话沟通了报价")
        // Exactly one stored record may carry the content, so a second save of the same follow-up
        // fails this check.
        assertEquals(1, Backend.server.records(user.tenant, "trend").count { it.get("content").asString.contains("电话沟通了报价") })
    }
}
