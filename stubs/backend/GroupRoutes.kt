// Stand-in for the app's CRM server (see Server.kt): the IM group API and the rest of the IM
// service of the client (its Retrofit interfaces crm.im.service.ImService and GroupService, at the
// paths of SealTalkUrl), and the unread counts of the message centre. A group is an "imGroup"
// record (its id for the IM is "g" + the tenant id + "-" + the record id, so that it never equals a user id
// nor another tenant's group, as user ids are unique across tenants); its members
// are "groupMember" records {groupId, userId, role (3 owner, 2 manager, 1 member), displayName,
// fav}, which the IM relay (ImRoutes.kt) reads. Changes are told to the group as RC:GrpNtf
// messages through imSend, as RongCloud's server did for the original.
package backend

import com.google.gson.JsonObject

private const val OWNER = 3
private const val MANAGER = 2
private const val MEMBER = 1
private const val MAX_MEMBERS = 500

private fun Call.group(groupId: String): JsonObject =
    t.all("imGroup").firstOrNull { it.s("groupId") == groupId } ?: fail("群组不存在", 22404)

private fun Call.members(groupId: String): List<JsonObject> = t.all("groupMember").filter { it.s("groupId") == groupId }

private fun Call.member(groupId: String, userId: String): JsonObject? = members(groupId).firstOrNull { it.s("userId") == userId }

/** The current user's membership; not a member: code 22406. */
private fun Call.mine(groupId: String): JsonObject = member(groupId, meId) ?: fail("你不在该群组中", 22406)

private fun Call.owned(groupId: String): JsonObject = mine(groupId).also { if (it.n("role").toInt() != OWNER) fail("只有群主可以操作", 22407) }

/** The owner or a manager. */
private fun Call.managed(groupId: String): JsonObject = mine(groupId).also { if (it.n("role").toInt() < MANAGER) fail("只有群主或管理员可以操作", 22407) }

private fun Call.groupIdParam(): String = this["groupId"].ifEmpty { fail("groupId missing", 33003) }

/** The member ids of a JSON body or form ("memberIds", array or comma list). */
private fun Call.memberIds(): List<String> = (input().get("memberIds")?.let { idList(it) } ?: emptyList()).distinct()

private fun Call.addMember(groupId: String, userId: String, role: Int) {
    if (user(userId) == null) fail("用户不存在", 20014)
    if (member(groupId, userId) != null) return
    val now = System.currentTimeMillis()
    t.add("groupMember", obj("groupId" to groupId, "userId" to userId, "role" to role, "displayName" to "", "fav" to 0,
        "createTime" to now, "updateTime" to now))
}

/** The name a member shows in the group: the display name set there, else the realname. */
private fun Call.shownName(m: JsonObject): String = m.s("displayName").ifEmpty { realname(m.s("userId")) }

/**
 * Tells the group of a change: a RC:GrpNtf message from [operatorId] whose data names the
 * operator, the targets and the group (CustomerMessageProvider reads it).
 */
private fun Call.notifyGroup(groupId: String, operation: String, targetIds: List<String> = emptyList(), extra: JsonObject? = null, operatorId: String = meId) {
    val data = obj("operatorNickname" to realname(operatorId), "targetGroupName" to group(groupId).s("name"), "timestamp" to System.currentTimeMillis(),
        "targetUserIds" to arr(targetIds), "targetUserDisplayNames" to arr(targetIds.map { realname(it) }))
    extra?.let { data.merge(it) }
    val content = obj("operatorUserId" to operatorId, "operation" to operation, "data" to gson.toJson(data), "message" to "")
    srv.imSend(t, operatorId, "GROUP", groupId, "RC:GrpNtf", gson.toJson(content), 1)
}

/** A group as GroupInfo / GroupEntity read it, for the current user. */
private fun Call.groupView(g: JsonObject): JsonObject {
    val gid = g.s("groupId")
    val mine = member(gid, meId)
    return obj("id" to gid, "groupId" to gid, "name" to g.s("name"), "portraitUri" to g.s("portraitUri"), "creatorId" to g.s("creatorId"),
        "memberCount" to members(gid).size, "maxMemberCount" to MAX_MEMBERS, "isMute" to g.n("isMute").toInt(),
        "certiStatus" to g.n("certiStatus").toInt(), "bulletin" to g.s("bulletin"), "memberProtection" to g.n("memberProtection").toInt(),
        "sortRule" to "", "isQuit" to if (mine == null) 1 else 0, "isInContact" to (mine?.n("fav")?.toInt() ?: 0))
}

/** A member as GroupMember / GroupMemberInfoResult read it. */
private fun Call.memberView(m: JsonObject): JsonObject {
    val u = user(m.s("userId"))
    val joined = m.get("createTime").asLong
    return obj(
        "user" to obj("id" to m.s("userId"), "nickname" to realname(m.s("userId")), "portraitUri" to (u?.s("avatar") ?: ""),
            "gender" to (u?.s("gender") ?: ""), "phone" to (u?.s("phone") ?: ""), "deleted" to if (u == null) 1 else 0, "timestamp" to joined),
        "displayName" to shownName(m), "role" to m.n("role").toInt(),
        "createdAt" to fmt(java.time.Instant.ofEpochMilli(joined).atZone(java.time.ZoneId.systemDefault()).toLocalDateTime()),
        "createdTime" to joined, "updatedAt" to fmt(java.time.Instant.ofEpochMilli(m.get("updateTime").asLong).atZone(java.time.ZoneId.systemDefault()).toLocalDateTime()),
        "updatedTime" to m.get("updateTime").asLong, "timestamp" to joined,
    )
}

/** Removes [userIds] from the group, noting each as an exited member ([reason] 0 quit, 1 removed). */
private fun Call.removeMembers(groupId: String, userIds: List<String>, reason: Int) {
    val now = System.currentTimeMillis()
    for (id in userIds) {
        val m = member(groupId, id) ?: continue
        t.all("groupMember").remove(m)
        t.add("groupExited", obj("groupId" to groupId, "quitUserId" to id, "quitNickname" to realname(id), "quitPortraitUri" to (user(id)?.s("avatar") ?: ""),
            "quitReason" to reason, "quitTime" to now, "operatorId" to meId, "operatorName" to me.s("realname")))
    }
}

private fun Call.dismiss(groupId: String) {
    owned(groupId)
    notifyGroup(groupId, "Dismiss")
    t.all("groupMember").removeIf { it.s("groupId") == groupId }
    t.all("imGroup").removeIf { it.s("groupId") == groupId }
}

/** Creates a group of the current user (owner) and [memberIds]; answers {id, userStatus}. */
private fun Call.createGroup(name: String, portraitUri: String, memberIds: List<String>): JsonObject {
    if (name.isEmpty()) fail("群名称不能为空")
    val g = t.add("imGroup", obj("name" to name, "portraitUri" to portraitUri, "creatorId" to meId, "bulletin" to "", "createTime" to fmt(now())))
    val gid = "g" + t.id + "-" + g.id
    g.set("groupId", gid)
    addMember(gid, meId, OWNER)
    val status = memberIds.filter { it != meId }.map { id ->
        val ok = user(id) != null
        if (ok) addMember(gid, id, MEMBER)
        obj("id" to id, "status" to if (ok) 1 else 0)
    }
    notifyGroup(gid, "Create", members(gid).map { it.s("userId") })
    return obj("id" to gid, "groupId" to gid, "portraitUri" to portraitUri, "memberCount" to members(gid).size, "userStatus" to arr(status))
}

/** The message of a forwarded item (PlatFormSendMessage): its object name and content, or null for a type not served. */
private fun forwarded(item: JsonObject): Pair<String, JsonObject>? = when (item.s("type").uppercase()) {
    "TEXT" -> "RC:TxtMsg" to obj("content" to item.s("content"))
    "IMAGE" -> "RC:ImgMsg" to obj("content" to item.s("content"), "imageUri" to item.s("fileUrl"), "isFull" to false)
    "GIF" -> "RC:GIFMsg" to obj("name" to item.s("name"), "gifDataSize" to item.n("size").toLong(), "width" to item.n("width").toInt(),
        "height" to item.n("height").toInt(), "remoteUrl" to item.s("fileUrl"))
    else -> null
}

/** The conversation type of a share or forward target: a group's id, else a user's. */
internal fun Tenant.imTargetType(targetId: String): String = if (all("imGroup").any { it.s("groupId") == targetId }) "GROUP" else "PRIVATE"

internal fun BackendServer.groupRoutes() {
    // ---- the user's groups and their members

    get("user/favgroups") { arr(t.all("imGroup").filter { member(it.s("groupId"), meId) != null }.map { groupView(it) }) }

    get("group/info/{group_id}") {
        val g = group(vars[0])
        mine(vars[0])
        groupView(g)
    }

    get("group/{group_id}/members") {
        group(vars[0])
        mine(vars[0])
        arr(members(vars[0]).sortedWith(compareByDescending<JsonObject> { it.n("role") }.thenBy { it.get("createTime").asLong }).map { memberView(it) })
    }

    get("group/{groupId}/member/{memberId}/info") {
        mine(vars[0])
        memberView(member(vars[0], vars[1]) ?: fail("该成员不在群组中", 22406))
    }

    get("group/{groupId}/user/exists") { if (member(vars[0], meId) != null) 1 else 0 }

    // ---- making and changing groups

    post("group/create") { createGroup(input().s("name"), input().s("portraitUri"), memberIds()) }

    post("group/copy_group") {
        val gid = groupIdParam()
        mine(gid)
        createGroup(this["name"], this["portraitUri"].ifEmpty { group(gid).s("portraitUri") }, members(gid).map { it.s("userId") })
    }

    post("group/add") {
        val gid = groupIdParam()
        group(gid)
        mine(gid)
        val added = memberIds().filter { member(gid, it) == null && user(it) != null }
        added.forEach { addMember(gid, it, MEMBER) }
        if (added.isNotEmpty()) notifyGroup(gid, "Add", added)
        null
    }

    post("group/kick") {
        val gid = groupIdParam()
        val me = managed(gid)
        val kicked = memberIds().filter { id -> member(gid, id)?.let { it.n("role") < me.n("role") } ?: false }
        if (kicked.isEmpty()) fail("没有可移出的成员")
        notifyGroup(gid, "Kicked", kicked)
        removeMembers(gid, kicked, 1)
        null
    }

    // The owner's quit dismisses the group.
    post("group/quit") {
        val gid = groupIdParam()
        if (mine(gid).n("role").toInt() == OWNER) dismiss(gid)
        else {
            notifyGroup(gid, "Quit", listOf(meId))
            removeMembers(gid, listOf(meId), 0)
        }
        null
    }

    post("group/dismiss") { dismiss(groupIdParam()); null }

    post("group/rename") {
        val gid = groupIdParam()
        managed(gid)
        if (this["name"].isEmpty()) fail("群名称不能为空")
        group(gid).set("name", this["name"])
        notifyGroup(gid, "Rename")
        null
    }

    post("group/transfer") {
        val gid = groupIdParam()
        val owner = owned(gid)
        val next = member(gid, this["userId"]) ?: fail("该成员不在群组中", 22406)
        if (next === owner) fail("不能转让给自己")
        owner.set("role", MEMBER)
        next.set("role", OWNER)
        group(gid).set("creatorId", next.s("userId"))
        notifyGroup(gid, "Transfer", listOf(next.s("userId")),
            obj("oldCreatorId" to meId, "oldCreatorName" to me.s("realname"), "newCreatorId" to next.s("userId"), "newCreatorName" to realname(next.s("userId"))))
        null
    }

    post("group/set_manager") {
        val gid = groupIdParam()
        owned(gid)
        memberIds().mapNotNull { member(gid, it) }.filter { it.n("role").toInt() == MEMBER }.forEach { it.set("role", MANAGER) }
        null
    }

    post("group/remove_manager") {
        val gid = groupIdParam()
        owned(gid)
        memberIds().mapNotNull { member(gid, it) }.filter { it.n("role").toInt() == MANAGER }.forEach { it.set("role", MEMBER) }
        null
    }

    post("group/set_portrait_uri") {
        val gid = groupIdParam()
        managed(gid)
        group(gid).set("portraitUri", this["portraitUri"])
        null
    }

    post("group/set_display_name") {
        mine(groupIdParam()).set("displayName", this["displayName"]).set("updateTime", System.currentTimeMillis())
        null
    }

    // A member's card: the group nickname, and the phone and WeChat of the user.
    post("group/get_display_name") {
        val gid = groupIdParam()
        mine(gid)
        val m = member(gid, this["memberId"]) ?: fail("该成员不在群组中", 22406)
        val u = user(m.s("userId"))
        obj("groupId" to gid, "memberId" to m.s("userId"), "groupNickname" to m.s("displayName"), "region" to "", "phone" to (u?.s("phone") ?: ""),
            "WeChat" to (u?.s("wechat") ?: ""), "Alipay" to "")
    }

    post("group/set_member_info") {
        val gid = groupIdParam()
        if (this["memberId"] != meId) managed(gid)
        (member(gid, this["memberId"]) ?: fail("该成员不在群组中", 22406)).set("displayName", this["groupNickname"]).set("updateTime", System.currentTimeMillis())
        null
    }

    post("group/exited_list") {
        val gid = groupIdParam()
        managed(gid)
        arr(t.all("groupExited").filter { it.s("groupId") == gid }.sortedByDescending { it.get("quitTime").asLong })
    }

    // ---- bulletin and settings

    post("group/set_bulletin") {
        val gid = groupIdParam()
        managed(gid)
        group(gid).set("bulletin", this["bulletin"]).set("bulletinTime", System.currentTimeMillis())
        null
    }

    get("group/get_bulletin") {
        val gid = groupIdParam()
        mine(gid)
        val g = group(gid)
        obj("content" to g.s("bulletin"), "timestamp" to (g.get("bulletinTime")?.asLong ?: 0L))
    }

    // The bulletin goes to the group as a text message.
    post("group/publish_bulletin/{groupId}") {
        managed(vars[0])
        val text = group(vars[0]).s("bulletin").ifEmpty { fail("群公告为空") }
        srv.imSend(t, meId, "GROUP", vars[0], "RC:TxtMsg", gson.toJson(obj("content" to text)), 3)
        null
    }

    post("group/mute_all") {
        val gid = groupIdParam()
        managed(gid)
        group(gid).set("isMute", this["muteStatus"].toIntOrNull() ?: 0)
        null
    }

    post("group/set_member_protection") {
        val gid = groupIdParam()
        owned(gid)
        group(gid).set("memberProtection", this["memberProtection"].toIntOrNull() ?: 0)
        null
    }

    post("group/set_certification") {
        val gid = groupIdParam()
        owned(gid)
        group(gid).set("certiStatus", this["certiStatus"].toIntOrNull() ?: 0)
        null
    }

    // The group address book: the user's own flag on the membership.
    post("group/fav") { mine(groupIdParam()).set("fav", 1); null }
    post("group/fav/remove") { mine(groupIdParam()).set("fav", 0); null }

    // ---- recall and forwarding

    // The sender may recall a message (a group's owner and managers any message of the group).
    post("conversation/message/recall") {
        val m = t.all("imMessage").firstOrNull { it.s("uid") == this["messageUID"] } ?: fail("消息不存在", 25101)
        val mayRecall = m.s("from") == meId || (m.s("type") == "GROUP" && (member(m.s("to"), meId)?.n("role") ?: 0.0) >= MANAGER)
        if (!mayRecall) fail("无权撤回该消息", 25101)
        srv.imRecall(t, meId, m.s("uid"))
        null
    }

    post("msg/send") {
        val b = input()
        val items = b.list("messageContents").mapNotNull { forwarded(it) }
        if (items.isEmpty()) fail("没有可转发的消息")
        for (target in b.list("targetIds")) {
            val type = target.s("type").uppercase().takeIf { it == "GROUP" || it == "PRIVATE" } ?: t.imTargetType(target.s("id"))
            for ((objectName, content) in items) srv.imSend(t, meId, type, target.s("id"), objectName, gson.toJson(content), 3)
        }
        null
    }

    // ---- the message centre's unread counts (system messages, announcements)

    get("/sys/message/unread") {
        scheduleTips()
        obj("systemCount" to t.all("message").count { it.s("userId") == meId && it.s("read") != "1" },
            "announcementCount" to t.all("announcement").count { it.s("status") == "ACTIVE" && meId !in it.ids("readBy") })
    }

    post("/sys/message/clear-unread") {
        when (this["type"].uppercase()) {
            "SYSTEM" -> t.all("message").filter { it.s("userId") == meId }.forEach { it.set("read", "1") }
            "ANNOUNCEMENT" -> t.all("announcement").filter { meId !in it.ids("readBy") }.forEach { it.set("readBy", (it.ids("readBy") + meId).joinToString(",")) }
            else -> fail("unknown type", 33003)
        }
        null
    }
}
