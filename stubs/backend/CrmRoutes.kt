// Stand-in for the app's CRM server (see Server.kt): customers and the open sea, contacts,
// follow-up trends, the WeChat / WeCom data, marketing activities (/crm/cs/**, /wx/**, market).
package backend

import com.google.gson.JsonObject

// ---- views: what the lists and details show beyond the stored fields

/** A QR code of [text] as a PNG, stored with the OSS stand-in's files at [path]: its URL (the share's WeiXinUrl). */
internal fun Call.qrImage(path: String, text: String): String {
    val m = com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 240, 240)
    val img = java.awt.image.BufferedImage(m.width, m.height, java.awt.image.BufferedImage.TYPE_INT_RGB)
    for (x in 0 until m.width) for (y in 0 until m.height) img.setRGB(x, y, if (m[x, y]) 0 else 0xFFFFFF)
    val png = java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(img, "png", it) }.toByteArray()
    synchronized(srv) { srv.files[path] = "image/png" to png }
    return srv.baseUrl.removeSuffix("/") + path
}

internal fun Call.tags(ids: List<String>): List<JsonObject> = t.all("tagGroup")
    .flatMap { g -> g.list("tagList").map { it.copy().set("groupId", g.id).set("groupName", g.s("name")) } }.filter { it.id in ids }

/** A to-do as the UpcomingBean of a record's backlogVOS. */
internal fun Call.upcoming(b: JsonObject) = b.copy().set("status", if (todoDone(b)) 1 else 0).set("userId", b.s("createBy"))

internal fun todoDone(b: JsonObject) = parseTime(b.s("backlogTime"))?.let { it < now() } ?: false

/** Pending to-dos linked to a record through [field] (customerIds, chanceIds, contractIds). */
internal fun Call.pending(field: String, id: String) =
    arr(t.all("backlog").filter { (id in it.ids(field) || (field == "customerIds" && it.s("customerId") == id)) && !todoDone(it) }.map { upcoming(it) })

internal fun Call.team(o: JsonObject) = obj("lead" to lead(o.s("leaderId")), "partakeList" to arr(partakeList(o.partake())))

internal fun Call.customerView(c: JsonObject, detail: Boolean = false): JsonObject {
    val v = c.copy()
    val tags = tags(c.ids("tagIds"))
    if (detail) v.set("tagList", arr(tags)) else v.set("tagList", arr(tags.map { it.s("name") })).set("tagVOList", arr(tags))
    v.set("contactInfoList", arr(c.list("customerContactInfoForms").map { it.copy().set("phoneStr", it.s("contact")) }))
    t.find("customerPhase", c.s("phaseId"))?.let { v.set("phaseName", it.s("name")) }
    val contracts = t.all("contract").filter { it.s("customerId") == c.id }
    v.set("tradeCount", contracts.size).set("transCount", contracts.size).set("tradeStatus", if (contracts.isEmpty()) "未成交" else "已成交")
        .set("tradeTime", contracts.maxOfOrNull { it.s("signDate") }).set("backlogVOS", pending("customerIds", c.id))
        .set("partakeUser", c.partake().joinToString(",") { realname(it) }).set("leaderName", if (c.s("leaderId").isEmpty()) "" else realname(c.s("leaderId")))
    t.all("wxFriend").firstOrNull { c.s("wechatId").isNotEmpty() && it.s("wechatId") == c.s("wechatId") }?.let { f ->
        v.set("wechat", f.copy().set("tag", f.s("remark"))).set("wxRemark", f.s("conRemark")).set("isBindWeChat", "1")
    }
    t.all("weworkCustomer").firstOrNull { c.s("externalId").isNotEmpty() && it.s("externalId") == c.s("externalId") }?.let { w ->
        v.set("weworkCustomerVO", w.copy().set("customerId", c.id)).set("externalName", w.s("name")).set("externalRemark", w.s("remark")).set("isBindWeChat", "1")
    }
    return v
}

private fun Call.customer(id: String?, sea: Boolean? = null): JsonObject =
    t.find("customer", id)?.takeIf { sea == null || (it.s("sea") == "true") == sea } ?: fail("该客户不存在")

/** Creates a customer (or a sea customer) from a create body. */
internal fun Call.newCustomer(o: JsonObject, sea: Boolean): JsonObject {
    if (o.s("name").isEmpty()) fail("客户名称不能为空")
    create("customer", o.set("sea", sea), "KH")
    if (sea) o.set("leaderId", "").set("leaderName", "").set("leaderDepartId", "").set("leaderDepartName", "")
    trend("新建了客户 ${ref(o.s("name"), o.id, "CUSTOMER")}", "customerId" to o.id)
    return o
}

internal fun Call.contactView(c: JsonObject) = c.copy().set("phoneStr", c.s("phone")).set("telephoneStr", c.s("telephone")).set("followUpTime", c.s("followUpTime"))
    .set("partakeList", arr(partakeList(c.partake()))).set("partakeUser", c.partake().joinToString(",") { realname(it) })
    .also { v -> t.find("customer", c.s("customerId"))?.let { v.set("customerName", it.s("name")) } }

/** The groups of duplicates of a search-repeat call: by customer name or by contact value. */
private fun Call.duplicates(sea: Boolean): List<JsonObject> {
    val rows = t.all("customer").filter { (it.s("sea") == "true") == sea }
    return if (this["type"] == "CONTACT") {
        rows.flatMap { c -> (c.list("customerContactInfoForms") + obj("contact" to c.s("phone"), "code" to "PHONE")).filter { it.s("contact").isNotEmpty() }.distinctBy { it.s("contact") }.map { it to c } }
            .groupBy { it.first.s("contact") }.filter { it.value.size > 1 }
            .map { (contact, l) -> obj("contact" to contact, "contactName" to l.first().first.s("name"), "customerName" to l.first().second.s("name"), "sum" to l.size.toString(), "code" to l.first().first.s("code")) }
    } else rows.groupBy { it.s("name") }.filter { it.value.size > 1 }.map { (name, l) -> obj("customerName" to name, "sum" to l.size.toString(), "code" to l.first().s("code")) }
}

private fun Call.repeats(sea: Boolean): List<JsonObject> {
    val text = this["search"]
    return t.all("customer").filter { c ->
        (c.s("sea") == "true") == sea && c.id != this["filterCustomerId"] && text.isNotEmpty() &&
            if (this["repeatType"] == "CONTACT") c.s("phone") == text || c.list("customerContactInfoForms").any { it.s("contact") == text && (this["searchType"].isEmpty() || it.s("code") == this["searchType"]) }
            else c.s("name") == text
    }
}

/** Customers with at least [min] contracts signed in the call's date window. */
private fun Call.traded(): List<JsonObject> {
    val min = this["tradeCount"].toIntOrNull() ?: 1
    val byCustomer = t.all("contract").filter { inRange(it.s("signDate").ifEmpty { it.s("createTime") }, this["startDate"], this["endDate"]) }
        .filter { this["userId"].isEmpty() || it.s("leaderId") == this["userId"] }.groupBy { it.s("customerId") }
    return t.all("customer").filter { (byCustomer[it.id]?.size ?: 0) >= min.coerceAtLeast(1) }
}

private fun Call.importCustomers(items: List<JsonObject>, levelId: String, sea: Boolean, leader: (JsonObject) -> String = { meId }) {
    val level = t.find("level", levelId)
    for (i in items) {
        val c = obj("name" to i.s("remark").ifEmpty { i.s("name") }.ifEmpty { i.s("nickname") }, "levelId" to levelId, "level" to level?.s("name"),
            "phone" to i.ids("phones").ifEmpty { i.ids("remarkMobiles") }.firstOrNull(), "gender" to i.s("gender"),
            "leaderId" to leader(i), "wechatId" to i.s("wechatId"), "externalId" to i.s("externalId"), "remark" to i.s("remarkDesc"))
        newCustomer(c, sea)
        i.set("customerId", c.id).set("status", "1")
    }
}

/** Chat messages of [res] between the two accounts of the call (targetId and sendId). */
private fun Call.chat(res: String): List<JsonObject> {
    val who = setOf(this["targetId"], this["sendId"]).filter { it.isNotEmpty() }
    return t.all(res).filter { m -> who.all { it == m.s("senderId") || it == m.s("targetId") } }.sortedBy { it.s("senderTime") }
}

private fun Call.locate(res: String): JsonObject {
    var rows = chat(res)
    if (this["audioAndVideo"] == "true") rows = rows.filter { it.s("type") in setOf("AUDIO", "VIDEO", "VOICE_CALL", "VIDEO_CALL") }
    val size = this["pageSize"].toIntOrNull() ?: 40
    val at = rows.indexOfFirst { it.id == this["id"] }
    val part = when {
        at < 0 -> rows.takeLast(size)
        this["direction"] == "DOWN" -> rows.drop(if (this["includeMsg"] == "1") at else at + 1).take(size)
        else -> rows.take(if (this["includeMsg"] == "1") at + 1 else at).takeLast(size)
    }
    return obj("records" to arr(part), "total" to part.size, "size" to size, "current" to 1, "pages" to 1)
}

internal fun BackendServer.crmRoutes() {
    // ---- lookups (reference data of data.json, copied into each tenant)
    get("/crm/cs/level/list", "List<CustomerLevel>") { t.all("level") }
    get("/crm/cs/source/list", "List<CustomerLevel>") { t.all("source") }
    get("/crm/cs/trade/list", "List<CustomerLevel>") { t.all("trade") }
    get("/crm/cs/customer-phase/list", "List<CustomerPhase>") { t.all("customerPhase") }
    get("/crm/cs/tag-pool/list", "List<TagGroupInfo>") { t.all("tagGroup") }
    get("/crm/cs/customer/anon-contacts-type", "List<ContactType>") { t.all("contactType") }
    get("/crm/sales/capital-account/anon-list", "List<CapitalAccount>") { t.all("capitalAccount") }

    // ---- E. customers and the open sea
    val customerEq = "levelId tradeId sourceId leaderId createBy phaseId type"
    get("/crm/cs/customer/list", "ResultCustomerInfo") {
        page(query(t.all("customer").filter { it.s("sea") != "true" }, customerEq) { c ->
            (this["hasWxRemark"] != "1" || customerView(c).s("wxRemark").isNotEmpty()) && (this["tradeCount"].isEmpty() || customerView(c).n("tradeCount") >= this["tradeCount"].toDouble())
        }) { customerView(it) }
    }
    get("/crm/cs/oc-customer/list", "ResultCustomerInfo") { page(query(t.all("customer").filter { it.s("sea") == "true" }, customerEq)) { customerView(it) } }
    get("/crm/cs/customer/anon-list", "ResultCustomerInfo") { page(query(t.all("customer").filter { it.s("sea") != "true" })) { customerView(it) } }
    get("/crm/cs/customer/detail", "CustomerDetail") { customerView(customer(this["id"], false), true) }
    get("/crm/cs/oc-customer/detail", "CustomerDetail") { customerView(customer(this["id"], true), true) }
    post("/crm/cs/customer/add-customers", "Int") { newCustomer(input(), false).id }
    post("/crm/cs/oc-customer/add-oc", "SeaCustomer") { newCustomer(input(), true) }
    post("/crm/cs/customer/edit-customers") {
        val c = update("customer", input(), "客户"); trend("编辑了客户 ${ref(c.s("name"), c.id, "CUSTOMER")}", "customerId" to c.id); null
    }
    post("/crm/cs/oc-customer/update-oc", "SeaCustomer") { update("customer", input(), "客户") }
    post("/crm/cs/customer/delete", "DelCustomerEntity") {
        report(this["id"].split(',').filter { it.isNotEmpty() }.map { id ->
            val c = t.find("customer", id)
            (c?.s("name") ?: id) to if (c == null) "该客户不存在" else { t.remove("customer", id); null }
        })
    }
    post("/crm/cs/oc-customer/delete") { customer(this["id"], true); t.remove("customer", this["id"]); null }
    post("/crm/cs/customer/back") {
        val c = customer(this["id"], false)
        trend("将客户退回公海，原因：${this["reason"]}", "customerId" to c.id)
        c.set("sea", true).set("backTime", fmt(now())).set("backReason", this["reason"]).set("leaderId", "").set("leaderName", "").set("leaderDepartId", "").set("leaderDepartName", "")
        touch(c); null
    }
    post("/crm/cs/oc-customer/receive/single") {
        val c = customer(this["id"], true)
        c.set("sea", false).set("leaderId", meId).set("receiveTime", fmt(now())); names(c); touch(c)
        trend("从公海领取了客户", "customerId" to c.id); null
    }
    post("/crm/cs/oc-customer/distribution/single") {
        val c = customer(this["customerId"], true)
        user(this["userId"]) ?: fail("用户不存在")
        c.set("sea", false).set("leaderId", this["userId"]).set("receiveTime", fmt(now())); names(c); touch(c)
        trend("将客户分配给 ${ref(realname(this["userId"]), this["userId"], "USER")}", "customerId" to c.id); null
    }
    post("/crm/cs/customer/change-leader", "DelCustomerEntity") {
        val to = user(this["leaderId"]) ?: fail("用户不存在")
        report(this["customerIds"].split(',').filter { it.isNotEmpty() }.map { id ->
            val c = t.find("customer", id) ?: return@map id to "该客户不存在"
            val linked = listOf("changeContacts" to "contact", "changeContract" to "contract", "changeSaleChance" to "chance")
                .filter { this[it.first] == "1" }.flatMap { (_, res) -> t.all(res).filter { it.s("customerId") == id } }
            for (o in linked + c) {
                val old = o.s("leaderId")
                o.set("leaderId", to.id).set("leaderChangeTime", fmt(now())); names(o); touch(o)
                if (this["isMoved"] != "1" && old.isNotEmpty() && old != to.id) o.setPartake(o.partake() + old)
            }
            trend("将负责人变更为 ${ref(to.s("realname"), to.id, "USER")}", "customerId" to id)
            c.s("name") to null
        })
    }
    post("/crm/cs/customer/change-phase") {
        val c = customer(this["customerId"])
        val ph = t.need("customerPhase", this["phaseId"], "阶段")
        c.set("phaseId", ph.id).set("phaseName", ph.s("name")).set("lostReason", this["lostReason"]).set("phaseChangeTime", fmt(now())); touch(c)
        trend("将客户阶段变更为「${ph.s("name")}」", "customerId" to c.id); null
    }
    for (p in listOf("customer", "oc-customer")) post("/crm/cs/$p/edit-tag") {
        val c = customer(this["customerId"])
        val before = c.ids("tagIds")
        val after = this["tagIds"].split(',').map { it.trim() }.filter { it.isNotEmpty() }
        c.set("tagIds", after.joinToString(",")); touch(c)
        fun refs(ids: List<String>, op: String) = arr(tags(ids).map { obj("tagId" to it.id, "tagName" to it.s("name"), "color" to it.s("color"), "customerId" to c.id, "operate" to op, "type" to "CUSTOMER", "createTime" to millis(now())) })
        trend("编辑了客户标签", "customerId" to c.id, extra = obj("addTrendsRefVOS" to refs(after - before.toSet(), "ADD"), "removeTrendsRefVOS" to refs(before - after.toSet(), "REMOVE")))
        null
    }
    post("/crm/cs/customer/partake/add") {
        val c = customer(this["customerId"])
        val add = this["userIds"].split(',').filter { it.isNotEmpty() && user(it) != null }
        c.setPartake(c.partake() + add)
        listOf("changeContacts" to "contact", "changeContract" to "contract", "changeSaleChance" to "chance").filter { this[it.first] == "1" }
            .forEach { (_, res) -> t.all(res).filter { it.s("customerId") == c.id }.forEach { it.setPartake(it.partake() + add) } }
        trend("添加了团队成员 ${add.joinToString("、") { realname(it) }}", "customerId" to c.id); null
    }
    post("/crm/cs/customer/partake/delete") {
        val c = customer(this["customerId"]); c.setPartake(c.partake() - this["userIds"].split(',').toSet()); null
    }
    get("/crm/cs/customer/detail/team", "CustomerTeam") { team(customer(this["id"])) }
    get("/crm/cs/customer/detail/annex", "CustomerEnclose") { page(t.all("annex").filter { it.s("sourceId") == this["id"] && it.s("sourceType") == this["sourceType"].ifEmpty { "CUSTOMER" } }) }
    get("/sys/user/file/query/annex", "CustomerEnclose") { page(t.all("annex").filter { it.s("sourceId") == this["sourceId"] && (this["sourceType"].isEmpty() || it.s("sourceType") == this["sourceType"]) }) }
    get("/crm/cs/customer/search-repeat", "CheckCustomerNameBean") { page(duplicates(false)) }
    get("/crm/cs/oc-customer/search-repeat", "CheckCustomerNameBean") { page(duplicates(true)) }
    get("/crm/cs/customer/list/repeat", "CheckCustomerNameDetailBean") { page(repeats(false)) }
    get("/crm/cs/oc-customer/list/repeat", "CheckCustomerNameDetailBean") { page(repeats(true)) }
    get("/crm/cs/customer/trends-list", "ResultCustomerInfo") {
        val followed = t.all("trend").filter { it.s("followUpType").isNotEmpty() && inRange(it.s("createTime"), this["startDate"], this["endDate"]) }.map { it.s("customerId") }.toSet()
        page(query(t.all("customer").filter { it.id in followed })) { customerView(it) }
    }
    get("/crm/sales/contract/statistics/count-list", "ResultCustomerInfo") { page(query(traded())) { customerView(it) } }

    // ---- O. WeChat / WeCom data that the server collected (reference data), imports and binds
    val friends: Call.() -> Any = {
        page(query(t.all("wxFriend"), "userId gender status", newest = false) { f ->
            (this["hasPhone"] != "1" || (f.get("phones")?.takeIf { it.isJsonArray }?.asJsonArray?.size() ?: 0) > 0) &&
                (this["hasConRemark"] != "1" || f.s("conRemark").isNotEmpty())
        })
    }
    get("/crm/cs/customer/wechat-friend", "WeChatCustomerList", h = friends)
    get("/crm/cs/oc-customer/wework-customer", "WeChatCustomerList", h = friends)
    get("/crm/cs/customer/wework-customer", "EnterpriseMicroList") { page(query(t.all("weworkCustomer"), "userId gender", newest = false)) }
    get("/crm/cs/customer/wework-customer-phone", "List<WeChatBindInfo>") {
        val c = customer(this["customerId"])
        val phones = (c.list("customerContactInfoForms").map { it.s("contact") } + c.s("phone")).filter { it.isNotEmpty() }
        t.all("weworkCustomer").filter { it.s("customerId") == c.id || it.s("remarkMobiles").split(',').any { m -> m in phones } }
    }
    for ((p, sea) in listOf("customer" to false, "oc-customer" to true)) post("/crm/cs/$p/import/wechat") {
        val dtos = input().list("importWechatParamDTOs")
        val items = dtos.mapNotNull { d -> t.all("wxFriend").firstOrNull { it.s("wechatId") == d.s("wechatId") } }
        importCustomers(items, input().s("levelId"), sea) { f -> dtos.first { it.s("wechatId") == f.s("wechatId") }.s("userId").takeIf { user(it) != null } ?: meId }
        null
    }
    post("/crm/cs/customer/bind/batch") { importCustomers(input().ids("externalIds").mapNotNull { e -> t.all("weworkCustomer").firstOrNull { it.s("externalId") == e } }, input().s("levelId"), false) { w -> w.s("userId").takeIf { user(it) != null } ?: meId }; null }
    post("crm/cs/oc-customer/bind/batch") { importCustomers(input().ids("externalIds").mapNotNull { e -> t.all("weworkCustomer").firstOrNull { it.s("externalId") == e } }, input().s("levelId"), true); null }
    for (p in listOf("customer", "oc-customer")) post("/crm/cs/$p/bind/single") {
        val c = customer(this["customerId"])
        val e = this["externalId"]
        t.all("weworkCustomer").firstOrNull { it.s("externalId") == e }?.let { c.set("externalId", e); it.set("customerId", c.id) }
        t.all("wxFriend").firstOrNull { it.s("wechatId") == e }?.let { c.set("wechatId", e); it.set("customerId", c.id).set("status", "1") }
        if (c.s("externalId") != e && c.s("wechatId") != e) fail("微信联系人不存在")
        touch(c); trend("绑定了微信联系人", "customerId" to c.id); null
    }
    post("/crm/cs/customer/import/sync-wechat", "CustomerDetail") {
        val c = customer(this["customerId"])
        t.all("wxFriend").firstOrNull { it.s("wechatId") == c.s("wechatId") && c.s("wechatId").isNotEmpty() }?.let { f -> if (f.ids("phones").isNotEmpty() && c.s("phone").isEmpty()) c.set("phone", f.ids("phones").first()) }
        customerView(c, true)
    }
    get("/wx/wx-assistant/user-list", "List<WxUserEntity>") {
        val mine = t.all("wxFriend").filter { it.s("wechatId") == this["friendWechatId"] }.map { it.s("userWechatId") }
        t.all("wxAccount").filter { it.s("wechatId") in mine }
    }
    get("/wx/wework/user/query/list-by-customer", "WeChatRecord") {
        page(t.all("weworkCustomer").filter { it.s("externalId") == this["userId"] }.mapNotNull { w ->
            user(w.s("userId"))?.let { u -> obj("id" to u.id.toInt(), "userId" to u.id, "workId" to w.s("userWorkId"), "realname" to u.s("realname"), "name" to w.s("name"),
                "avatar" to u.s("avatar"), "gender" to u.s("gender"), "chatTime" to w.s("chatTime"), "username" to u.s("username"), "status" to 1) }
        })
    }
    get("/wx/wx-assistant/query/locate-msg", "WorkWeChatResponse") { locate("wxMsg") }
    get("/wx/wework/msg/query/locate-msg", "WorkWeChatResponse") { locate("weworkMsg") }
    get("/wx/wx-assistant/query/list", "WorkWeChatResponse") { page(chat("wxMsg").filter { it.s("content").contains(this["queryKey"]) }.reversed()) }
    get("/wx/wework/msg/query/list", "WorkWeChatResponse") { page(chat("weworkMsg").filter { it.s("content").contains(this["queryKey"]) }.reversed()) }
    get("/wx/wx-assistant/resource/amr2mp3", "Amr2Mp3") {
        val m = (t.all("wxMsg") + t.all("weworkMsg")).firstOrNull { it.id == this["msgId"] } ?: fail("消息不存在")
        obj("url" to runCatching { com.google.gson.JsonParser.parseString(m.s("content")).asJsonObject.s("url") }.getOrDefault("").replace(Regex("\\.amr$"), ".mp3"))
    }

    // ---- F. contacts
    val contactEq = "customerId createBy leaderId"
    get("/crm/cs/contacts/list", "ResultCContact") { page(query(t.all("contact"), contactEq)) { contactView(it) } }
    get("/crm/cs/contacts/anon-list", "ResultCContact") { page(query(t.all("contact"), contactEq)) { contactView(it) } }
    get("/crm/cs/contacts/detail", "CContact") { contactView(t.need("contact", this["id"], "联系人")) }
    post("/crm/cs/contacts/add") {
        val c = input()
        if (c.s("name").isEmpty()) fail("联系人姓名不能为空")
        create("contact", c, "LXR")
        trend("新建了联系人 ${ref(c.s("name"), c.id, "CONTACTS")}", "contactsId" to c.id, "customerId" to c.s("customerId")); null
    }
    post("/crm/cs/contacts/edit") { val c = update("contact", input(), "联系人"); trend("编辑了联系人", "contactsId" to c.id); null }
    post("/crm/cs/contacts/delete") { t.need("contact", this["id"], "联系人"); t.remove("contact", this["id"]); null }
    post("/crm/cs/contacts/change-leader/single") {
        val to = user(this["leaderId"]) ?: fail("用户不存在")
        this["contactsIds"].split(',').filter { it.isNotEmpty() }.forEach { id ->
            val c = t.need("contact", id, "联系人"); val old = c.s("leaderId")
            c.set("leaderId", to.id).set("leaderChangeTime", fmt(now())); names(c); touch(c)
            if (this["isMoved"] != "1" && old.isNotEmpty() && old != to.id) c.setPartake(c.partake() + old)
            trend("将负责人变更为 ${ref(to.s("realname"), to.id, "USER")}", "contactsId" to id)
        }; null
    }
    post("/crm/cs/contacts/partake/add") { val c = t.need("contact", this["contactsId"], "联系人"); c.setPartake(c.partake() + this["userIds"].split(',').filter { user(it) != null }); null }
    post("/crm/cs/contacts/partake/delete") { val c = t.need("contact", this["contactsId"], "联系人"); c.setPartake(c.partake() - this["userIds"].split(',').toSet()); null }
    get("/crm/cs/contacts/detail/team", "CContactTeam") { team(t.need("contact", this["id"], "联系人")) }

    // ---- G. follow-up records and the timelines
    post("/crm/cs/trends/add") {
        if (this["content"].isEmpty()) fail("跟进内容不能为空")
        val type = srv.data.getAsJsonObject("followUpTypes").s(this["followUpType"]).ifEmpty { this["followUpType"] }
        val targets = listOf("customerId", "contactsId", "saleChanceId", "contractId").map { it to this[it] }
        trend("写了跟进（$type）：${this["content"]}", *targets.toTypedArray(),
            extra = obj("followUpType" to this["followUpType"], "followUpTime" to this["followUpTime"].ifEmpty { fmt(now()) }))
        val time = this["followUpTime"].ifEmpty { fmt(now()) }
        listOf("customerId" to "customer", "contactsId" to "contact", "saleChanceId" to "chance", "contractId" to "contract")
            .forEach { (p, res) -> t.find(res, this[p])?.set("followUpTime", time) }
        null
    }
    get("/crm/cs/trends/list", "TrendsInfo") {
        val field = mapOf("CUSTOMER" to "customerId", "CONTACTS" to "contactsId", "SALE_CHANCE" to "saleChanceId", "CONTRACT" to "contractId")[this["type"]] ?: fail("类型错误")
        page(t.all("trend").filter { it.s(field) == this["targetId"] }.reversed())
    }

    // ---- R. marketing activities (reference data)
    get("/crm/surround/market/activity", "MarketActionResult") {
        page(query(t.all("market").map { m ->
            m.copy().set("status", when {
                m.s("status") == "INVALID" -> "INVALID"
                parseTime(m.s("startTime"))?.let { it > now() } == true -> "PENDING"
                parseTime(m.s("endTime"))?.let { it < now() } == true -> "FINISH"
                else -> "ACTIVE"
            })
        }, "status", newest = false) { inRange(it.s("startTime"), this["startTime"], null) && inRange(it.s("endTime"), null, this["endTime"]) && it.s("name").contains(this["name"]) })
    }
    get("/crm/surround/market/activity/{id}", "MarketDetail") { t.need("market", vars[0], "活动") }
    post("/crm/surround/activity-partake/share-activity", "ShareData") {
        val a = t.need("market", this["activityId"], "活动")
        // The share link built here uses a reserved example host, so neither the QR code made from
        // it nor an ActivityUrl that falls back to it opens a real page.
        val url = "https://mini.example/?id=${a.id}&tenantId=${t.id}&userId=$meId"
        obj("WeiXinUrl" to qrImage("/oss/share/${t.id}/${a.id}-$meId.png", url), "ActivityUrl" to a.s("poster").ifEmpty { url })
    }
}
