// Stand-in for the app's CRM server (see Server.kt): session, trial sign-up, tenants, the current
// user, organisation, help center, notices and messages (/sys/**, parts of /work/office/**).
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import net.sourceforge.pinyin4j.PinyinHelper

private const val NO_PHONE = "手机号不存在"

/** A name in pinyin (its first reading), the address book's A-Z order. */
private fun pinyin(name: String) = name.map { c -> PinyinHelper.toHanyuPinyinStringArray(c)?.firstOrNull() ?: c.toString() }.joinToString("").uppercase()

internal fun BackendServer.accountsOf(phone: String) = users.filter { it.s("phone") == phone && phone.isNotEmpty() }

/** The tenants of a phone's accounts whose password matches (all of them when [password] is null). */
private fun BackendServer.tenantList(phone: String, password: String?): JsonArray {
    val accounts = accountsOf(phone)
    if (accounts.isEmpty()) fail(NO_PHONE, 20005)
    val ok = accounts.filter { password == null || it.s("password") == password }
    if (ok.isEmpty()) fail("账号或者密码错误", 20001)
    return arr(ok.mapNotNull { u -> tenants.firstOrNull { it.id == u.s("tenantId") }?.bean?.set("userInvalid", u.s("invalid").toIntOrNull() ?: 0) })
}

private fun newPassword(): String {
    val r = java.util.Random()
    return (1..4).map { "abcdefghjkmnpqrstuvwxyz"[r.nextInt(23)] }.joinToString("") + (1000 + r.nextInt(9000))
}

internal fun BackendServer.sysRoutes() {
    // ---- A. session, trial, tenants
    post("/sys/message/sms/send", open = true) {
        val phone = this["phone"]
        if (phone.length < 11) fail("请输入正确的手机号")
        when (this["scene"]) {
            "FORGET_PWD" -> if (srv.accountsOf(phone).isEmpty()) fail(NO_PHONE, 20005)
            "USER_APPLY" -> if (srv.accountsOf(phone).isNotEmpty()) fail("该手机号已申请过试用，请直接登录")
        }
        srv.sendSms(phone, this["scene"]); null
    }
    post("/sys/user/check-sms-code", "Boolean", open = true) {
        if (srv.accountsOf(this["phone"]).isEmpty()) fail(NO_PHONE, 20005)
        if (!srv.smsOk(this["phone"], this["smsCode"])) fail("验证码错误")
        true
    }
    post("/sys/user/apply-app", "ApplyAccountBean", open = true) {
        val phone = this["phone"]
        listOf("company" to "企业名称", "phone" to "手机号", "contacts" to "联系人").forEach { (k, n) -> if (this[k].isEmpty()) fail("请填写$n") }
        if (!srv.smsOk(phone, this["smsCode"], "USER_APPLY")) fail("验证码错误")
        if (srv.accountsOf(phone).isNotEmpty()) fail("该手机号已申请过试用，请直接登录")
        val t = srv.newTenant(this["company"], phone, this["contacts"])
        val password = newPassword()
        srv.seed(t, srv.newUser(t, phone, this["contacts"], password, admin = true, gender = this["gender"].ifEmpty { "MALE" }).id)
        obj("username" to phone, "password" to password)
    }
    post("/sys/user/channel-monitoring/extension", open = true) { null }
    get("/sys/user/tenant-list", "List<TenantBean>", open = true) { srv.tenantList(this["username"], this["password"]) }
    get("/sys/user/tenant-list-auth", "List<TenantBean>", open = true) { srv.tenantList(this["username"], this["password"]) }
    get("/sys/user/get-tenant", "List<TenantBean>", open = true) { srv.tenantList(this["username"], null) }
    post("/sys/user/reset-password", open = true) { if (srv.accountsOf(this["ids"]).isEmpty()) fail(NO_PHONE, 20005); null }
    post("/sys/user/reset-pwd", open = true) {
        val accounts = srv.accountsOf(this["phone"]).filter { this["tenantId"].isEmpty() || it.s("tenantId") == this["tenantId"] }
        if (accounts.isEmpty()) fail(NO_PHONE, 20005)
        if (!srv.smsOk(this["phone"], this["smsCode"], "FORGET_PWD")) fail("验证码错误")
        if (this["password"].length < 6) fail("密码至少6位")
        if (this["password"] != this["confirmPassword"]) fail("两次输入的密码不一致")
        accounts.forEach { it.set("password", this["password"]) }; null
    }
    post("/sys/user/login", "UserResult", open = true) {
        val accounts = srv.accountsOf(this["username"])
        if (accounts.isEmpty()) fail(NO_PHONE, 20005)
        val u = accounts.firstOrNull { it.s("tenantId") == this["tenantId"] } ?: fail("请选择企业", 20001)
        if (u.s("password") != this["password"]) fail("账号或者密码错误", 20001)
        if (u.s("invalid") == "1") fail("所属账号已停用", 20001)
        val t = srv.tenants.first { it.id == u.s("tenantId") }
        if (!t.active) fail(if (t.stopped) "企业已停用" else "企业试用已到期", 80000)
        val s = srv.login(u, t)
        session = s
        expand = obj("auth" to srv.auth(u))
        obj("accessToken" to s.access, "refreshToken" to s.refresh, "departId" to u.s("departId"), "userVO" to userView(u),
            "systemTime" to millis(now()).toString(), "showSystemSet" to if (u.get("admin")?.asBoolean == true) 1 else 0,
            "productList" to arr(listOf(obj("productName" to "CRM", "productId" to "CRM"))))
    }
    post("/sys/user/token/{refreshToken}", "RefreshTokenResult", open = true) {
        val s = srv.refresh(vars[0].ifEmpty { header("accessToken") ?: "" })
        obj("accessToken" to s.access, "refreshToken" to s.refresh)
    }
    get("/sys/user/upgrade/upgrade-query", "Boolean", open = true) { srv.sessionOf(header("accessToken"))?.tenant?.active == true }
    get("/sys/user/app/version", "UpdateEntity", open = true) {
        srv.appVersion?.takeIf { this["appVer"] != it.s("version") }
            ?: obj("version" to this["appVer"], "upgrade" to 0, "forceUpgrade" to 0, "needRemind" to 0)
    }
    get("/sys/user/app/audit-android", "Boolean", open = true) { false }
    get("/sys/user/auth", "Expand") { obj("auth" to srv.auth(me)) }
    post("/sys/user/device/add") { t.add("device", obj("userId" to meId, "deviceId" to this["deviceId"], "createTime" to fmt(now()))); null }

    // ---- B. the current user
    get("/sys/user/{userId}", "UserData|UserInfo") { userView(user(vars[0]) ?: fail("用户不存在", 20014)) }
    post("/sys/user/call-remind") { me.set("callRemind", if (me.s("callRemind") == "1") 0 else 1); null }
    post("/sys/user/edit-avatar") { me.set("avatar", this["avatarUrl"]); null }
    post("/sys/user/upload-qrcode") { me.set("qrcode", this["url"]); null }
    post("/sys/user/work-status") {
        me.set("workStatus", this["workStatus"]).set("workStatusPeriod", this["workStatusPeriod"]).set("workStatusTime", fmt(now())); null
    }
    post("/sys/user/feedback") { create("feedback", input()); null }

    // ---- C. organisation
    get("/sys/user/list/all", "List<UserData>|List<UserInfo>") {
        users().filter { it.s("invalid") != "1" && (this["departId"].isEmpty() || it.s("departId") == this["departId"]) }
            .map { it to pinyin(it.s("realname")) }.sortedWith(compareBy({ it.second.firstOrNull() !in 'A'..'Z' }, { it.second })).map { userView(it.first) }
    }
    get("/sys/user/depart/tree", "List<OrganizationInfo>") {
        val rows = t.all("depart").filter { this["invalid"] != "0" || it.s("invalid") != "1" }
        fun node(d: JsonObject): JsonObject {
            val kids = rows.filter { it.s("parentId") == d.id }.sortedBy { it.n("weight") }
            return d.copy().set("leaderName", realname(d.s("leader"))).set("isLeaf", if (kids.isEmpty()) "1" else "0")
                .set("targetTotal", users().count { it.s("departId") in subtree(d.id) }.toString()).set("children", arr(kids.map { node(it) }))
        }
        val parent = this["departId"]
        if (parent.isEmpty()) rows.filter { it.s("parentId") == "0" }.map { node(it) }
        else rows.filter { it.s("parentId") == parent }.sortedBy { it.n("weight") }.map { node(it) }
    }
    post("/sys/user/depart/add", "String") {
        val parent = t.need("depart", this["parentId"], "部门")
        if (this["departName"].isEmpty()) fail("请填写部门名称")
        t.add("depart", obj("parentId" to parent.id, "departName" to this["departName"], "weight" to (this["weight"].toIntOrNull() ?: 0),
            "leader" to this["leader"], "level" to parent.n("level").toInt() + 1, "invalid" to 0, "remark" to "", "tenantId" to t.id,
            "createBy" to meId, "createTime" to fmt(now()), "updateTime" to fmt(now()))).id
    }
    post("/sys/user/depart/edit") {
        val d = t.need("depart", this["id"], "部门")
        listOf("departName", "weight", "leader").forEach { if (params.containsKey(it)) d.set(it, this[it]) }
        d.set("updateTime", fmt(now())); null
    }
    post("/sys/user/depart/updown") { t.need("depart", this["id"], "部门").set("invalid", this["invalid"].toIntOrNull() ?: 0); null }
    get("/sys/user/depart/parentPath", "List<UserDepartmentBean>") {
        val path = mutableListOf<JsonObject>()
        var d = t.find("depart", this["departId"])
        while (d != null && path.size < 50) { path.add(0, d.copy().set("leaderName", realname(d.s("leader")))); d = t.find("depart", d.s("parentId")) }
        path
    }
    get("/sys/user/depart/search", "List<DepartmentBean>") {
        val key = this["searchValue"]
        t.all("depart").filter { it.s("departName").contains(key) }.map { obj("id" to it.id, "departName" to it.s("departName"), "dataType" to "DEPART") } +
            users().filter { it.s("realname").contains(key) }.map { obj("id" to it.id, "departName" to it.s("realname"), "dataType" to "USER") }
    }
    get("/sys/user/depart/list", "List<UserSearchBean>") {
        val key = listOf("searchValue", "searchKey", "departName", "name").map { this[it] }.firstOrNull { it.isNotEmpty() } ?: ""
        t.all("depart").filter { it.s("departName").contains(key) }.map { d ->
            d.copy().set("leaderName", realname(d.s("leader"))).set("isLeaf", t.all("depart").none { it.s("parentId") == d.id })
        }
    }
    get("sys/user/depart/tree/depart-user", "List<DepartmentChildren>") {
        fun node(d: JsonObject): JsonObject = obj("id" to d.id, "key" to d.id, "title" to d.s("departName"), "dataType" to "DEPART", "children" to arr(
            users().filter { it.s("departId") == d.id }.map { obj("id" to it.id, "key" to it.id, "userId" to it.id, "title" to it.s("realname"), "dataType" to "USER") } +
                t.all("depart").filter { it.s("parentId") == d.id && it.s("invalid") != "1" }.map { node(it) }))
        t.all("depart").filter { it.s("parentId") == "0" }.map { node(it) }
    }
    get("/sys/user/area/query/tree", "List<Area>") { srv.data.getAsJsonArray("area") }

    // ---- D. help center
    get("/sys/user/guide/switch", "Boolean") { true }
    get("/sys/user/guide/list", "List<HelpCenterBean>") {
        page(query(t.all("help").filter { it.s("invalid") != "1" }, newest = false)) { it.copy().set("shareUrl", "${srv.baseUrl}page/help?id=${it.id}&tenantId=${t.id}") }.get("records")
    }
    pages["/page/help"] = { p -> tenants.firstOrNull { it.id == p["tenantId"] }?.find("help", p["id"])?.let { "<h1>${it.s("title")}</h1>${it.s("content")}" } }

    // ---- M. notices and system messages
    get("/sys/message/record", "MessageSystemList") { scheduleTips(); page(query(t.all("message").filter { it.s("userId") == meId })) }
    get("/work/office/announcement/list-active", "NoticeAnnouncementList") { page(query(t.all("announcement").filter { it.s("status") == "ACTIVE" }, newest = false)) }
    get("/work/office/announcement/detail", "NoticeAnnouncement") { t.need("announcement", this["id"], "公告") }
    get("/work/office/backlog/unread", "List<MessageNotice>") {
        t.all("backlog").filter { b ->
            b.s("force") == "1" && (b.s("createBy") == meId || meId in b.ids("partakes")) && meId !in b.ids("readBy") &&
                (parseTime(b.s("backlogTime"))?.let { it.minusMinutes(b.s("remind").toLongOrNull() ?: 0) <= now() } ?: false)
        }.map { obj("id" to it.id, "realname" to realname(it.s("createBy")), "backlogTime" to it.s("backlogTime"), "title" to it.s("title"), "scene" to "DATE_FORCE_REMIND") }
    }
    post("/work/office/backlog/unread/update", "String") {
        this["ids"].split(',').forEach { id -> t.find("backlog", id.trim())?.let { it.set("readBy", (it.ids("readBy") + meId).joinToString(",")) } }
        ""
    }

    // ---- the pinned conversations of the IM template (chat/top, chat/list)
    post("chat/top") {
        val pins = t.all("chatTop")
        val items = (body as? JsonArray)?.map { it.asJsonObject } ?: listOf(obj("targetId" to this["targetId"], "isTop" to this["isTop"]))
        items.forEach { i ->
            pins.removeIf { it.s("userId") == meId && it.s("targetId") == i.s("targetId") }
            if (i.s("isTop") == "1") pins += obj("userId" to meId, "targetId" to i.s("targetId"), "isTop" to 1, "isMute" to 0, "conversationType" to (i.s("conversationType").ifEmpty { if (t.imTargetType(i.s("targetId")) == "GROUP") "3" else "1" }))
        }
        if (body is JsonArray) null else this["isTop"].toIntOrNull() ?: 0
    }
    get("chat/list", "List<ChatListEntity>") { t.all("chatTop").filter { it.s("userId") == meId } }
}

/** Copies the reference data of data.json ("seed") into a new tenant; "$admin" there names its admin. */
internal fun BackendServer.seed(t: Tenant, admin: String) {
    val rows = com.google.gson.JsonParser.parseString(gson.toJson(data.getAsJsonObject("seed")).replace("\$admin", admin)).asJsonObject
    for ((res, list) in rows.entrySet()) list.asJsonArray.forEach { t.all(res).add(it.asJsonObject.set("tenantId", t.id)) }
}

/** Minutes before its start at which a schedule's startRemind reminds its creator. */
private val REMIND_MINUTES = mapOf("REMIND_TEN" to 10L, "REMIND_THIRTY" to 30L, "REMIND_HOUR" to 60L,
    "REMIND_TWO_HOUR" to 120L, "REMIND_SIX_HOUR" to 360L, "REMIND_DAY" to 1440L)

/** Sends me, once, the SCHEDULE_TIP of each of my schedules whose remind time has come. */
internal fun Call.scheduleTips() = t.all("schedule").filter { it.s("createBy") == meId && it.s("reminded") != "1" }.forEach { s ->
    val start = parseTime(s.s("startTime")) ?: return@forEach
    if (start.minusMinutes(REMIND_MINUTES[s.s("startRemind")] ?: return@forEach) > now()) return@forEach
    s.set("reminded", "1")
    t.add("message", obj("userId" to meId, "type" to "SCHEDULE_TIP", "content" to "日程「${s.s("content")}」将于 ${s.s("startTime")} 开始",
        "sourceId" to s.id, "createTime" to fmt(now())))
}
