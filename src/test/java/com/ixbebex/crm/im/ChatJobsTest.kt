/*
 * Robolectric tests drive the app's chat screens as the signed-in user while colleagues act
 * through direct HTTP calls to Backend.server, then check both the views on screen and the records
 * the server keeps. Each test signs in, creates colleague accounts, and has them send messages or
 * create groups through http. It then walks the UI with waitFor, nextResolved and text searches
 * over every window's views. Assertions read Backend.server.records by tenant and collection name,
 * so they depend on the field names the server stores. The @After hook idles so that replies still
 * in flight land before the next test signs in.
 */
package com.ixbebex.crm.im

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ixbebex.crm.R
import com.ixbebex.crm.im.acitivty.ConversationActivity
import com.ixbebex.crm.im.acitivty.GroupDetailActivity
import com.ixbebex.crm.im.acitivty.IMSelectUserActivity
import com.ixbebex.crm.im.acitivty.SealPicturePagerActivity
import com.ixbebex.crm.im.acitivty.forward.ForwardActivity
import com.ixbebex.crm.im.acitivty.forward.SingleForwardFragment
import com.ixbebex.crm.testing.Backend
import com.ixbebex.crm.testing.CrmTestRunner
import com.ixbebex.crm.testing.SignedIn
import com.ixbebex.crm.testing.app
import com.ixbebex.crm.testing.clickText
import com.ixbebex.crm.testing.idle
import com.ixbebex.crm.testing.next
import com.ixbebex.crm.testing.signIn
import com.ixbebex.crm.testing.texts
import com.ixbebex.crm.testing.waitFor
import com.ixbebex.crm.testing.waitForText
import com.ixbebex.crm.ui.mine.AddressListActivity
import com.ixbebex.crm.ui.mine.GroupListActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.net.URI
import java.net.URLEncoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.util.Base64

/** A colleague in the signed-in user's tenant, who acts through the stand-in's HTTP paths with their own tokens. */
class Colleague(val id: String, val name: String, val phone: String, val imToken: String)

@RunWith(CrmTestRunner::class)
class ChatJobsTest {

    /** The IM answers still on their way reach this test's screens, not the next test's under another user. */
    @After
    fun letTheLastAnswersArrive() = idle(1500)

    // ---- the colleague's side: their own client's calls to the stand-in

    private fun colleague(user: SignedIn, name: String): Colleague {
        // Registers a new phone number as a colleague in the user's tenant, then reads the
        // server's user record by the returned id to get the imToken assigned to it; first throws
        // NoSuchElementException if no record matches.
        val phone = Backend.newPhone()
        val id = Backend.server.addColleague(user.tenant, phone, name)
        val rec = Backend.server.records(user.tenant, "user").first { it.get("id").asString == id }
        return Colleague(id, name, phone, rec.get("imToken").asString)
    }

    /**
     * The signed-in user's server id, found by matching the phone number; throws if no user record
     * has that phone.
     */
    private fun userId(user: SignedIn): String =
        Backend.server.records(user.tenant, "user").first { it.get("phone").asString == user.phone }.get("id").asString

    /**
     * Builds one request with the given content type plus any extra headers and sends it
     * synchronously on a fresh HttpClient, defaulting to POST. The body is parsed as a JSON
     * object, and the call fails with IllegalStateException, naming the path and the answer,
     * unless the answer's own "code" field is 200. The HTTP status is not checked, and a body that
     * is not a JSON object throws from the parser.
     */
    private fun http(path: String, headers: Map<String, String>, body: String, contentType: String, method: String = "POST"): JsonObject {
        val b = HttpRequest.newBuilder(URI.create(Backend.server.baseUrl + path)).header("Content-Type", contentType)
        headers.forEach { (k, v) -> b.header(k, v) }
        val answer = JsonParser.parseString(HttpClient.newHttpClient()
            .send(b.method(method, HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString()).body()).asJsonObject
        check(answer.get("code").asInt == 200) { "$path: $answer" }
        return answer
    }

    /** Sends a message through the IM relay as the colleague's client would. */
    private fun Colleague.send(type: String, targetId: String, objectName: String, content: JsonObject) {
        // Keys go out unencoded and each value is URL-encoded, with content serialized as a JSON
        // string first. For text "hi" the content value is {"content":"hi"}, which travels encoded
        // as %7B%22content%22%3A%22hi%22%7D; flag is always "3".
        val form = mapOf("conversationType" to type, "targetId" to targetId, "objectName" to objectName, "content" to content.toString(), "flag" to "3")
            .entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }
        // The imToken header is what marks the colleague as the sender.
        http("im/send", mapOf("imToken" to imToken), form, "application/x-www-form-urlencoded")
    }

    private fun Colleague.sendText(type: String, targetId: String, text: String) =
        send(type, targetId, "RC:TxtMsg", JsonObject().apply { addProperty("content", text) })

    /** Logs the account of [phone] in (as the app's login does) and creates a group of it (owner) and [members]: its id. */
    private fun createGroup(tenant: String, phone: String, password: String, name: String, members: List<String>): String {
        // Logs in with phone, password and tenant as a JSON body; the answer's data.accessToken
        // authorizes the group creation that follows.
        val login = http("sys/user/login", emptyMap(), JsonObject().apply {
            addProperty("username", phone); addProperty("password", password); addProperty("tenantId", tenant)
        }.toString(), "application/json")
        val token = login.getAsJsonObject("data").get("accessToken").asString
        // memberIds carries only the given members; the logged-in account becomes the owner.
        val group = http("group/create", mapOf("accessToken" to token), JsonObject().apply {
            addProperty("name", name); add("memberIds", com.google.gson.JsonArray().apply { members.forEach { add(it) } })
        }.toString(), "application/json")
        // The new group's id, read from data.id of the create answer.
        return group.getAsJsonObject("data").get("id").asString
    }

    /**
     * Every colleague account is logged in with the same fixed password.
     */
    private fun Colleague.createGroup(tenant: String, name: String, members: List<String>) = createGroup(tenant, phone, "abc123456", name, members)

    // ---- the app's side

    /** Creates the activity that the next implicit intent (e.g. RongIM.startConversation's) resolves to. */
    private inline fun <reified T : Activity> nextResolved(): T {
        // Polls the activities the app started until one resolves through the package manager to
        // T. nextStartedActivity removes each intent it returns, so intents for other activities
        // are dropped along the way.
        val intent = waitFor {
            shadowOf(app).nextStartedActivity?.takeIf { app.packageManager.resolveActivity(it, 0)?.activityInfo?.name == T::class.java.name }
        }
        // setup() runs the activity through create, start and resume, so its views exist when this
        // returns.
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    /** The root views of the windows that are showing (popups included). */
    private fun windowViews(): List<View> {
        // Popups live in their own windows outside any activity's tree, so the root views are read
        // by reflection from WindowManagerGlobal's internal mViews list.
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val f = global.getDeclaredField("mViews").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        return (f.get(instance) as List<View>).toList()
    }

    /**
     * Depth-first in child order, skipping any subtree that is not shown; a TextView matches when
     * its trimmed text equals [text] exactly, and the first match wins.
     */
    private fun View.find(text: String): View? = when {
        !isShown -> null
        this is TextView && this.text.toString().trim() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(text) }
        else -> null
    }

    /** Clicks the shown item of a popup list (ListView) whose text is [text]. */
    private fun clickPopupItem(text: String) {
        // Windows are searched newest first, so the topmost popup wins. From the matched text the
        // search climbs parents to the view whose parent is a ListView, and returns that list
        // paired with the row.
        val (list, item) = waitFor {
            windowViews().asReversed().firstNotNullOfOrNull { root ->
                root.find(text)?.let { v -> generateSequence(v) { it.parent as? View }.firstOrNull { it.parent is ListView }?.let { (it.parent as ListView) to it } }
            }
        }
        // performItemClick with the row's own position and id reaches the list's
        // OnItemClickListener as a tap on that row would.
        val position = list.getPositionForView(item)
        list.performItemClick(item, position, list.getItemIdAtPosition(position))
    }

    /** Clicks the view with [text] (or its clickable parent) in the latest dialog. */
    private fun clickInDialog(text: String) {
        // The matched text is often inside a clickable row, so the climb goes up to the first
        // clickable ancestor, stopping at the root if none is clickable.
        var v: View = waitFor { ShadowDialog.getLatestDialog()?.window?.decorView?.find(text) }
        while (!v.isClickable && v.parent is View) v = v.parent as View
        v.performClick()
    }

    private fun openMessages(user: SignedIn) = user.main.clickText("消息")

    /**
     * Waits until the chat's input field is found before typing, then clicks send.
     */
    private fun sendInChat(chat: ConversationActivity, text: String) {
        waitFor { chat.findViewById<EditText>(R.id.rc_edit_text) }.setText(text)
        chat.findViewById<View>(R.id.rc_send).performClick()
    }

    private fun imMessages(user: SignedIn) = Backend.server.records(user.tenant, "imMessage")

    // ---- one test per job

    @Test
    fun `R1 a colleague's message shows in the message tab with its unread count, and the chat can be pinned`() {
        // The message tab is opened and left to idle before the colleague sends, so the message
        // arrives while the list is already showing.
        val user = signIn()
        val bob = colleague(user, "李四")
        openMessages(user)
        idle(500)
        bob.sendText("PRIVATE", userId(user), "你好，在吗")
        user.main.waitForText("你好，在吗")
        // The conversation row is taken as the parent of the view showing the colleague's name;
        // its texts must include the unread count "1".
        val row = waitFor { user.main.window.decorView.find("李四")?.parent as? ViewGroup }
        assertTrue(row.texts().toString(), row.texts().contains("1"))
        assertTrue(user.main.texts.none { it == "暂无消息" })
        // A long click opens the row's popup menu, and pinning must show up as isTop on the
        // server's conversation record for that colleague.
        row.performLongClick()
        clickPopupItem("置顶聊天")
        waitFor { Backend.server.records(user.tenant, "imConversation").any { it.get("targetId").asString == bob.id && it.get("isTop").asBoolean } }
    }

    @Test
    fun `R2 two colleagues exchange messages in a one-to-one chat`() {
        val user = signIn()
        val bob = colleague(user, "李四")
        openMessages(user)
        idle(500)
        bob.sendText("PRIVATE", userId(user), "下午开会吗")
        user.main.clickText("下午开会吗")
        val chat = nextResolved<ConversationActivity>()
        chat.waitForText("下午开会吗")
        sendInChat(chat, "三点开")
        // The reply must be stored as sent from this user to the colleague before it is checked on
        // screen.
        waitFor { imMessages(user).any { it.get("from").asString == userId(user) && it.get("to").asString == bob.id && it.get("content").asString.contains("三点开") } }
        chat.waitForText("三点开")
        bob.sendText("PRIVATE", userId(user), "好的")
        chat.waitForText("好的")
    }

    @Test
    fun `R3 a group chat is created from the message tab with the picked colleague`() {
        val user = signIn()
        colleague(user, "李四")
        openMessages(user)
        // The "more" button opens a popup window, so the create-group button is searched for
        // across all window roots.
        user.main.findViewById<View>(R.id.ivMessageMore).performClick()
        waitFor { windowViews().firstNotNullOfOrNull { it.findViewById<View>(R.id.btn_create_group) } }.performClick()
        val pick = next<IMSelectUserActivity>()
        pick.clickText("李四")
        pick.titleBarRightTxt.performClick()
        // Robolectric does not hand a finished activity's result back on its own, so the picker's
        // result code and intent are delivered to the main activity by hand.
        shadowOf(user.main).receiveResult(pick.intent, shadowOf(pick).resultCode, shadowOf(pick).resultIntent)
        val chat = nextResolved<ConversationActivity>()
        // No other group exists in this tenant, so the first group record is the one just created.
        val group = waitFor { Backend.server.records(user.tenant, "imGroup").firstOrNull() }
        // The group's members must be exactly the user and the picked colleague, matched by
        // realname.
        assertEquals(setOf(userId(user), Backend.server.records(user.tenant, "user").first { it.get("realname").asString == "李四" }.get("id").asString),
            Backend.server.records(user.tenant, "groupMember").filter { it.get("groupId").asString == group.get("groupId").asString }.map { it.get("userId").asString }.toSet())
        sendInChat(chat, "大家好")
        waitFor { imMessages(user).any { it.get("type").asString == "GROUP" && it.get("content").asString.contains("大家好") } }
    }

    @Test
    fun `R4 the group's owner renames the group and adds a colleague from the group's details`() {
        val user = signIn()
        val bob = colleague(user, "李四")
        val carol = colleague(user, "王五")
        // The signed-in user creates the group and is its owner, with one colleague as the only
        // other member.
        val groupId = createGroup(user.tenant, user.phone, user.password, "项目组", listOf(bob.id))
        // The colleague's message puts the group into the user's message list.
        bob.sendText("GROUP", groupId, "欢迎")
        openMessages(user)
        user.main.clickText("项目组")
        val chat = nextResolved<ConversationActivity>()
        chat.titleBarRightLayout.performClick()
        val detail = next<GroupDetailActivity>()
        detail.waitForText("项目组")
        detail.rename("销售项目组")
        waitFor { Backend.server.records(user.tenant, "imGroup").any { it.get("groupId").asString == groupId && it.get("name").asString == "销售项目组" } }
        detail.waitForText("销售项目组")
        // the grid's "add" item, after the two members (then the owner's "remove" item)
        val grid = detail.findViewById<ViewGroup>(R.id.profile_gv_group_member)
        // Waits for all four grid items: the two members, then "add", then "remove"; index 2 is
        // therefore "add".
        waitFor { grid.childCount >= 4 }
        grid.getChildAt(2).performClick()
        val pick = next<IMSelectUserActivity>()
        pick.clickText("王五")
        pick.titleBarRightTxt.performClick()
        shadowOf(detail).receiveResult(pick.intent, shadowOf(pick).resultCode, shadowOf(pick).resultIntent)
        waitFor { Backend.server.records(user.tenant, "groupMember").any { it.get("groupId").asString == groupId && it.get("userId").asString == carol.id } }
        // The title's count rises to 3 once the new member is in.
        detail.waitForText("群组信息(3)")
        detail.input(R.id.profile_siv_group_notice, "周五交周报")
        waitFor { detail.findViewById<TextView>(R.id.tv_group_notice).text.toString() == "周五交周报" }
    }

    @Test
    fun `R5 an image received in a chat is forwarded from the image viewer to another chat`() {
        val user = signIn()
        val bob = colleague(user, "李四")
        val carol = colleague(user, "王五")
        // This message gives the user a chat with the second colleague, which the forward page
        // then offers as a target.
        carol.sendText("PRIVATE", userId(user), "我是王五")
        // An 8x8 black JPEG, small enough to send inline as the thumbnail.
        val jpeg = ByteArrayOutputStream().also { out ->
            javax.imageio.ImageIO.write(java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out)
        }.toByteArray()
        // An upload with an empty body; data in the answer is the URL that the image message
        // points at.
        val url = http("oss/im/photo.jpg", emptyMap(), "", "image/jpeg", "PUT").get("data").asString
        bob.send("PRIVATE", userId(user), "RC:ImgMsg", JsonObject().apply {
            addProperty("content", Base64.getEncoder().encodeToString(jpeg)); addProperty("imageUri", url); addProperty("isFull", false)
        })
        openMessages(user)
        user.main.clickText("李四")
        val chat = nextResolved<ConversationActivity>()
        // Waits until the message list's adapter holds at least one message.
        val list = waitFor { chat.findViewById<ListView>(R.id.rc_message_list).takeIf { it.adapter.count > 0 } }
        // The last visible row is the image message, and the click goes to the deepest first child
        // under its content view.
        waitFor { list.getChildAt(list.childCount - 1)?.findViewById<View>(R.id.rc_content) }.let { content ->
            generateSequence(content) { if (it is ViewGroup && it.childCount > 0) it.getChildAt(0) else null }.last().performClick()
        }
        val viewer = nextResolved<SealPicturePagerActivity>()
        viewer.findViewById<View>(R.id.rc_img_share).performClick()
        val forward = next<ForwardActivity>()
        // the single-pick page, not the multi-pick page beside it, which lists the same chats
        val single = forward.supportFragmentManager.fragments.first { it is SingleForwardFragment }.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Clicks the first chat row in the single-pick list whose texts contain the second
        // colleague's name.
        waitFor { (0 until single.childCount).map { single.getChildAt(it) }.firstOrNull { "王五" in it.texts() } }.performClick()
        forward.clickText("发送")
        // Passes only once an image message from the user to the second colleague is stored.
        waitFor { imMessages(user).any { it.get("from").asString == userId(user) && it.get("to").asString == carol.id && it.get("objectName").asString == "RC:ImgMsg" } }
    }

    @Test
    fun `R6 my groups list shows the groups I am in and opens a group's chat`() {
        val user = signIn()
        val bob = colleague(user, "李四")
        // A group the user belongs to must be listed.
        val groupId = bob.createGroup(user.tenant, "周报群", listOf(userId(user)))
        // A group without the user must not be listed.
        colleague(user, "王五").createGroup(user.tenant, "别人的群", emptyList())
        openMessages(user)
        user.main.clickText("通讯录")
        val book = next<AddressListActivity>()
        book.clickText("我的群组")
        val groups = next<GroupListActivity>()
        groups.waitForText("周报群")
        assertTrue(groups.texts.none { it.contains("别人的群") })
        groups.clickText("周报群")
        val chat = nextResolved<ConversationActivity>()
        sendInChat(chat, "收到")
        // The message must be stored with the group id as its target.
        waitFor { imMessages(user).any { it.get("to").asString == groupId && it.get("content").asString.contains("收到") } }
    }

    // ---- the rules and branches these jobs rest on

    private fun openGroupDetail(groupId: String): GroupDetailActivity = Robolectric.buildActivity(GroupDetailActivity::class.java,
        Intent(app, GroupDetailActivity::class.java).putExtra(GroupDetailActivity.SERIA_CONVERSATION_TYPE, io.rong.imlib.model.Conversation.ConversationType.GROUP)
            .putExtra(GroupDetailActivity.STR_TARGET_ID, groupId)).setup().get()

    /** Types [name] into the group detail's rename dialog and confirms it. */
    private fun GroupDetailActivity.rename(name: String) = input(R.id.profile_siv_group_name_container, name)

    /** Clicks the row [row], writes [text] into the input dialog that it opens and confirms. */
    private fun GroupDetailActivity.input(row: Int, text: String) {
        // Clicks the row, waits for the AlertDialog it opens to be showing, then writes into the
        // first EditText found depth-first and presses the positive button.
        findViewById<View>(row).performClick()
        val dialog = waitFor { (ShadowDialog.getLatestDialog() as? android.app.AlertDialog)?.takeIf { it.isShowing } }
        fun edits(v: View): List<EditText> = if (v is EditText) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { edits(v.getChildAt(it)) } else emptyList()
        edits(dialog.window!!.decorView).first().setText(text)
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun `R2 opening a chat reads it on the server and clears its count in the list`() {
        val user = signIn()
        val bob = colleague(user, "李四")
        openMessages(user)
        idle(500)
        bob.sendText("PRIVATE", userId(user), "第一条")
        bob.sendText("PRIVATE", userId(user), "第二条")
        user.main.waitForText("第二条")
        // Two messages arrived, so the wait lasts until the row shows an unread count of "2".
        val row = waitFor { (user.main.window.decorView.find("李四")?.parent as? ViewGroup)?.takeIf { it.texts().contains("2") } }
        row.performClick()
        nextResolved<ConversationActivity>().waitForText("第二条")
        // Opening the chat must set the server's unread count for this user and colleague to 0.
        waitFor { Backend.server.records(user.tenant, "imConversation").any { it.get("userId").asString == userId(user) && it.get("targetId").asString == bob.id && it.get("unread").asInt == 0 } }
        // The row must stop showing "2" once the chat has been read.
        waitFor { (user.main.window.decorView.find("李四")?.parent as? ViewGroup)?.texts()?.none { it == "2" } }
    }

    @Test
    fun `R1 a chat deleted from the list leaves it`() {
        val user = signIn()
        val bob = colleague(user, "李四")
        openMessages(user)
        idle(500)
        bob.sendText("PRIVATE", userId(user), "删掉我")
        user.main.waitForText("删掉我")
        (user.main.window.decorView.find("李四")!!.parent as View).performLongClick()
        clickPopupItem("删除该聊天")
        (waitFor { ShadowDialog.getLatestDialog() as? android.app.AlertDialog }).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { user.main.texts.none { it == "删掉我" } }
        // Deletion leaves none of this user's conversations listed on the server.
        waitFor { Backend.server.records(user.tenant, "imConversation").none { it.get("userId").asString == userId(user) && it.get("listed").asBoolean } }
    }

    @Test
    fun `R3 the colleague picker refuses to create a group with nobody picked`() {
        val user = signIn()
        colleague(user, "李四")
        openMessages(user)
        user.main.findViewById<View>(R.id.ivMessageMore).performClick()
        waitFor { windowViews().firstNotNullOfOrNull { it.findViewById<View>(R.id.btn_create_group) } }.performClick()
        val pick = next<IMSelectUserActivity>()
        pick.waitForText("李四")
        pick.titleBarRightTxt.performClick()
        // The toast is asserted right after the click, and the picker must stay open.
        assertEquals("请选同事", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        assertTrue(!pick.isFinishing)
        // Idles so that any late group creation would reach the server before the check that none
        // exists.
        idle(300)
        assertTrue(Backend.server.records(user.tenant, "imGroup").isEmpty())
    }

    @Test
    fun `R4 a plain member may not rename the group - the server's refusal is shown`() {
        val user = signIn()
        val groupId = colleague(user, "李四").createGroup(user.tenant, "项目组", listOf(userId(user)))
        // The group is opened straight from an intent naming its id and conversation type; the
        // user is a plain member.
        val detail = openGroupDetail(groupId)
        detail.waitForText("项目组")
        detail.rename("新名字")
        // The server refuses the rename, and its message shows as a toast.
        waitFor { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "只有群主或管理员可以操作" }
        assertEquals("项目组", Backend.server.records(user.tenant, "imGroup").single().get("name").asString)
    }

    @Test
    fun `R4 a group name of one character is refused`() {
        val user = signIn()
        val groupId = colleague(user, "李四").createGroup(user.tenant, "项目组", listOf(userId(user)))
        val detail = openGroupDetail(groupId)
        detail.waitForText("项目组")
        detail.rename("组")
        // A one-character name falls below the 2-to-16 limit, and the toast is asserted right
        // after confirming.
        assertEquals(app.getString(R.string.profile_group_name_word_limit_format, 2, 16), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        idle(300)
        assertEquals("项目组", Backend.server.records(user.tenant, "imGroup").single().get("name").asString)
    }

    @Test
    fun `R4 a member who quits the group is back on the main screen and out of the group`() {
        val user = signIn()
        val groupId = colleague(user, "李四").createGroup(user.tenant, "项目组", listOf(userId(user)))
        val detail = openGroupDetail(groupId)
        detail.waitForText("项目组")
        detail.findViewById<View>(R.id.profile_btn_group_quit).performClick()
        (waitFor { ShadowDialog.getLatestDialog() as? android.app.AlertDialog }).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        // Quitting starts MainActivity and finishes the details screen.
        next<com.ixbebex.crm.ui.MainActivity>()
        assertTrue(detail.isFinishing)
        assertTrue(Backend.server.records(user.tenant, "groupMember").none { it.get("userId").asString == userId(user) })
        // Only the owner's membership is left.
        assertEquals(1, Backend.server.records(user.tenant, "groupMember").size)
    }
}
