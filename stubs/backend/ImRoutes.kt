// Stand-in for the app's CRM server (see Server.kt): the IM relay that the RongCloud stand-in
// (stubs/io/rong) talks to in place of RongCloud's service. A client is the user whose login
// imToken it sends (header "imToken"); the IM user id is the CRM user id. Messages, the per-user
// conversation state (listed, pinned, unread, do-not-disturb, cleared) and the delivery events are
// records of the user's tenant: imMessage, imConversation, imEvent, imCursor.
package backend

import com.google.gson.JsonObject

/** Longest wait of one GET /im/sync (ms). */
private const val SYNC_WAIT_MAX = 25_000L

private val TYPES = setOf("PRIVATE", "DISCUSSION", "GROUP", "PUBLIC_SERVICE", "APP_PUBLIC_SERVICE", "ENCRYPTED")

/** The user ids of a group: the records of "groupMember" ({groupId, userId}) in the tenant's store. */
internal fun BackendServer.imGroupMembers(t: Tenant, groupId: String): List<String> =
    t.all("groupMember").filter { it.s("groupId") == groupId }.map { it.s("userId") }.distinct()

/** The IM user that a call names by its imToken; a tenant past its trial or stopped answers 80000. */
private fun Call.imUser(): JsonObject {
    val token = header("imToken") ?: ""
    val u = srv.users.firstOrNull { token.isNotEmpty() && it.s("imToken") == token } ?: fail("IM token incorrect", 31004)
    val t = srv.tenants.first { it.id == u.s("tenantId") }
    if (!t.active) fail(if (t.stopped) "企业已停用" else "企业试用已到期", 80000)
    return u
}

private fun Call.imTenant(u: JsonObject): Tenant = srv.tenants.first { it.id == u.s("tenantId") }

private fun Call.type(): String = this["conversationType"].uppercase().also { if (it !in TYPES) fail("unknown conversationType $it", 33003) }

/** True when message [m] belongs to [userId]'s conversation ([type], [targetId]). */
private fun inConversation(m: JsonObject, userId: String, type: String, targetId: String): Boolean =
    m.s("type") == type && if (type == "PRIVATE") (m.s("from") == userId && m.s("to") == targetId) || (m.s("from") == targetId && m.s("to") == userId)
    else m.s("to") == targetId

/** [m] as [userId] sees it: the conversation's target is the other party of a private chat. */
private fun view(m: JsonObject, userId: String): JsonObject = obj(
    "messageId" to m.id.toInt(), "messageUId" to m.s("uid"), "conversationType" to m.s("type"),
    "targetId" to if (m.s("type") == "PRIVATE" && m.s("to") == userId) m.s("from") else m.s("to"),
    "senderUserId" to m.s("from"), "objectName" to m.s("objectName"), "content" to m.s("content"), "sentTime" to m.get("sentTime").asLong,
)

private fun conversation(t: Tenant, userId: String, type: String, targetId: String): JsonObject? =
    t.all("imConversation").firstOrNull { it.s("userId") == userId && it.s("type") == type && it.s("targetId") == targetId }

private fun conversationOrNew(t: Tenant, userId: String, type: String, targetId: String): JsonObject = conversation(t, userId, type, targetId)
    ?: t.add("imConversation", obj("userId" to userId, "type" to type, "targetId" to targetId, "listed" to false, "isTop" to false,
        "unread" to 0, "status" to "NOTIFY", "clearedBefore" to 0L, "createTime" to System.currentTimeMillis()))

/** The newest persisted message of a conversation that [userId] has not cleared, or null. */
private fun latest(t: Tenant, userId: String, c: JsonObject): JsonObject? = t.all("imMessage").lastOrNull {
    (it.n("flag").toInt() and 1) != 0 && inConversation(it, userId, c.s("type"), c.s("targetId")) && it.get("sentTime").asLong > c.get("clearedBefore").asLong
}

/** A conversation as the client's Conversation reads it, with its latest message. */
private fun conversationView(t: Tenant, c: JsonObject): JsonObject {
    val m = latest(t, c.s("userId"), c)
    return obj("conversationType" to c.s("type"), "targetId" to c.s("targetId"), "isTop" to c.get("isTop").asBoolean,
        "unreadMessageCount" to c.n("unread").toInt(), "notificationStatus" to c.s("status"),
        "sentTime" to (m?.get("sentTime")?.asLong ?: c.get("createTime").asLong), "latestMessage" to m?.let { view(it, c.s("userId")) })
}

private fun BackendServer.event(t: Tenant, userId: String, kind: String, m: JsonObject) {
    t.add("imEvent", obj("userId" to userId, "kind" to kind, "message" to view(m, userId)))
}

/** Wakes the waiting GET /im/sync calls (the caller holds the server's lock). */
@Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
private fun BackendServer.wake() = (this as java.lang.Object).notifyAll()

/**
 * Sends a message from [fromUserId] to the conversation ([type] PRIVATE/GROUP, [targetId]) of tenant [t]:
 * [content] is the message content's JSON as its client class encodes it, [flag] the @MessageTag flag
 * (1: stored in the history and the conversation list, 2: counted as unread). Every receiver's client
 * gets it at its next sync. For the server's own messages (to-do shares, forwards, group notices) too.
 */
internal fun BackendServer.imSend(t: Tenant, fromUserId: String, type: String, targetId: String, objectName: String, content: String, flag: Int): JsonObject = synchronized(this) {
    val receivers = when (type) {
        "PRIVATE" -> {
            if (users.none { it.id == targetId && it.s("tenantId") == t.id }) fail("no such user $targetId", 20014)
            listOf(targetId)
        }
        "GROUP" -> imGroupMembers(t, targetId).also { if (fromUserId !in it) fail("not in group $targetId", 22406) }
        else -> fail("conversationType $type is not served", 33003)
    }.filter { it != fromUserId }
    val m = t.add("imMessage", obj("uid" to java.util.UUID.randomUUID().toString(), "type" to type, "from" to fromUserId, "to" to targetId,
        "objectName" to objectName, "content" to content, "flag" to flag, "sentTime" to System.currentTimeMillis()))
    if (flag and 1 != 0) {
        conversationOrNew(t, fromUserId, type, targetId).set("listed", true)
        for (r in receivers) conversationOrNew(t, r, type, if (type == "PRIVATE") fromUserId else targetId).also { c ->
            c.set("listed", true)
            if (flag and 2 != 0) c.set("unread", c.n("unread").toInt() + 1)
        }
    }
    receivers.forEach { event(t, it, "message", m) }
    wake()
    view(m, fromUserId)
}

/**
 * Recalls a message (by its messageUId) of tenant [t]: it becomes a RC:RcNtf recall notice
 * {operatorId, recallTime, originalObjectName} and every client of the conversation gets a recall event.
 */
internal fun BackendServer.imRecall(t: Tenant, operatorId: String, messageUId: String): Boolean = synchronized(this) {
    val m = t.all("imMessage").firstOrNull { it.s("uid") == messageUId } ?: return false
    val now = System.currentTimeMillis()
    m.set("content", gson.toJson(obj("operatorId" to operatorId, "recallTime" to now, "originalObjectName" to m.s("objectName"))))
        .set("objectName", "RC:RcNtf")
    val people = if (m.s("type") == "PRIVATE") listOf(m.s("from"), m.s("to")) else imGroupMembers(t, m.s("to")) + m.s("from")
    people.distinct().forEach { event(t, it, "recall", m) }
    wake()
    true
}

internal fun BackendServer.imRoutes() {
    post("/im/connect", open = true) { imUser().let { obj("userId" to it.id) } }

    // Events for the user after [after] (-1: after the last one that this user's client took);
    // waits up to [wait] ms for one. Asking for what follows N acknowledges everything up to N.
    get("/im/sync", open = true) {
        val u = imUser()
        val t = imTenant(u)
        val cursor = t.all("imCursor").firstOrNull { it.s("userId") == u.id } ?: t.add("imCursor", obj("userId" to u.id, "seq" to 0L))
        val after = this["after"].toLongOrNull()?.takeIf { it >= 0 } ?: cursor.get("seq").asLong
        if (after > cursor.get("seq").asLong) cursor.set("seq", after)
        val deadline = System.currentTimeMillis() + (this["wait"].toLongOrNull() ?: 0L).coerceIn(0L, SYNC_WAIT_MAX)
        fun pending() = t.all("imEvent").filter { it.s("userId") == u.id && it.id.toLong() > after }
        var events = pending()
        while (events.isEmpty() && System.currentTimeMillis() < deadline) {
            @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
            (srv as java.lang.Object).wait(maxOf(1L, deadline - System.currentTimeMillis()))
            events = pending()
        }
        obj("seq" to (events.maxOfOrNull { it.id.toLong() } ?: after),
            "events" to arr(events.map { obj("kind" to it.s("kind"), "message" to it.get("message")) }))
    }

    post("/im/send", open = true) {
        val u = imUser()
        val flag = this["flag"].toIntOrNull() ?: 3
        srv.imSend(imTenant(u), u.id, type(), this["targetId"], this["objectName"].ifEmpty { fail("objectName missing", 33003) }, this["content"], flag)
    }

    // The history of a conversation, newest first: [count] messages older than messageId [before] (0: the newest).
    get("/im/history", open = true) {
        val u = imUser()
        val t = imTenant(u)
        val type = type()
        val cleared = conversation(t, u.id, type, this["targetId"])?.get("clearedBefore")?.asLong ?: 0L
        val before = this["before"].toLongOrNull()?.takeIf { it > 0 } ?: Long.MAX_VALUE
        arr(t.all("imMessage").asReversed().asSequence()
            .filter { (it.n("flag").toInt() and 1) != 0 && it.id.toLong() < before && it.get("sentTime").asLong > cleared && inConversation(it, u.id, type, this["targetId"]) }
            .take(this["count"].toIntOrNull() ?: 20).map { view(it, u.id) }.toList())
    }

    // Listed conversations of the given types (comma list), pinned first, then the newest first.
    get("/im/conversations", open = true) {
        val u = imUser()
        val t = imTenant(u)
        val types = this["types"].split(',').map { it.trim().uppercase() }.filter { it.isNotEmpty() }
        arr(t.all("imConversation").filter { it.s("userId") == u.id && it.get("listed").asBoolean && (types.isEmpty() || it.s("type") in types) }
            .map { conversationView(t, it) }
            .sortedWith(compareByDescending<JsonObject> { it.get("isTop").asBoolean }.thenByDescending { it.get("sentTime").asLong }))
    }

    get("/im/conversation", open = true) {
        val u = imUser()
        val t = imTenant(u)
        conversation(t, u.id, type(), this["targetId"])?.takeIf { it.get("listed").asBoolean }?.let { conversationView(t, it) }
    }

    post("/im/conversation/remove", open = true) {
        val u = imUser()
        conversation(imTenant(u), u.id, type(), this["targetId"])?.set("listed", false)?.set("isTop", false)?.set("unread", 0)
        true
    }

    post("/im/conversation/top", open = true) {
        val u = imUser()
        val t = imTenant(u)
        val c = conversation(t, u.id, type(), this["targetId"])
        if ((c == null || !c.get("listed").asBoolean) && this["needCreate"] != "true") false
        else {
            (c ?: conversationOrNew(t, u.id, type(), this["targetId"])).set("listed", true).set("isTop", this["isTop"] == "true")
            true
        }
    }

    post("/im/conversation/read", open = true) {
        val u = imUser()
        conversation(imTenant(u), u.id, type(), this["targetId"])?.set("unread", 0)
        true
    }

    post("/im/conversation/notification", open = true) {
        val u = imUser()
        val status = this["status"].uppercase().takeIf { it == "NOTIFY" || it == "DO_NOT_DISTURB" } ?: fail("unknown status", 33003)
        conversationOrNew(imTenant(u), u.id, type(), this["targetId"]).set("status", status)
        status
    }

    get("/im/conversation/notification", open = true) {
        val u = imUser()
        conversation(imTenant(u), u.id, type(), this["targetId"])?.s("status") ?: "NOTIFY"
    }

    // Unread messages in listed conversations of [types]; without [containBlocked], do-not-disturb ones don't count.
    get("/im/unread", open = true) {
        val u = imUser()
        val types = this["types"].split(',').map { it.trim().uppercase() }.filter { it.isNotEmpty() }
        imTenant(u).all("imConversation").filter {
            it.s("userId") == u.id && it.get("listed").asBoolean && (types.isEmpty() || it.s("type") in types) &&
                (this["containBlocked"] == "true" || it.s("status") != "DO_NOT_DISTURB")
        }.sumOf { it.n("unread").toInt() }
    }

    // Clears the user's history of a conversation up to [recordTime] (ms; 0: all of it).
    post("/im/messages/clean", open = true) {
        val u = imUser()
        val record = this["recordTime"].toLongOrNull()?.takeIf { it > 0 } ?: System.currentTimeMillis()
        conversationOrNew(imTenant(u), u.id, type(), this["targetId"]).set("clearedBefore", record)
        true
    }
}
