// Stand-in for the app's CRM server (see Server.kt): the per-tenant record store and the
// conventions that most paths share (server-filled fields, filters, sorting, paging, teams).
package backend

import com.google.gson.JsonObject
import java.time.LocalDateTime

/** A tenant (enterprise): its trial period and its records, one list per resource. */
class Tenant(val id: String, var name: String, val phone: String, val contacts: String, var start: LocalDateTime, var end: LocalDateTime) {
    var stopped = false
    val active: Boolean get() = !stopped && now().let { it >= start && it <= end }
    private val db = HashMap<String, MutableList<JsonObject>>()
    private val seq = HashMap<String, Long>()

    fun all(res: String): MutableList<JsonObject> = db.getOrPut(res) { mutableListOf() }
    fun find(res: String, id: String?): JsonObject? = if (id.isNullOrEmpty()) null else all(res).firstOrNull { it.id == id }
    fun need(res: String, id: String?, what: String = "记录"): JsonObject = find(res, id) ?: fail("该${what}不存在")
    fun remove(res: String, id: String?) = all(res).removeIf { it.id == id }

    /** Stores [o] under the next id of [res] (ids start at 1). */
    fun add(res: String, o: JsonObject): JsonObject {
        val n = (seq[res] ?: all(res).maxOfOrNull { it.id.toLongOrNull() ?: 0 } ?: 0) + 1
        seq[res] = n
        o.set("id", n)
        all(res).add(o)
        return o
    }

    val bean: JsonObject get() = obj("id" to id, "name" to name, "companyName" to name, "companyNameAbridge" to name,
        "account" to phone, "contacts" to contacts, "contactsPhone" to phone, "usageType" to "TRIAL", "salesMode" to "TRIAL",
        "remark" to "试用至 ${fmt(end)}")
}

// ---- names and users

fun Call.realname(id: String?): String = user(id)?.s("realname") ?: ""

fun Call.users(): List<JsonObject> = srv.users.filter { it.s("tenantId") == t.id }

fun Call.departName(id: String?): String = t.find("depart", id)?.s("departName") ?: ""

/** A user as UserData / UserInfo (both ids, department, root department, pinyin letters). */
fun Call.userView(u: JsonObject): JsonObject {
    val root = t.all("depart").firstOrNull { it.s("parentId") == "0" }
    val first = u.s("realname").firstOrNull()?.uppercaseChar()?.takeIf { it in 'A'..'Z' }?.toString() ?: "#"
    // the superior: the leader of the user's department, or (for that leader) of the parent department
    val depart = t.find("depart", u.s("departId"))
    val superior = depart?.s("leader")?.takeIf { it.isNotEmpty() && it != u.id } ?: t.find("depart", depart?.s("parentId"))?.s("leader") ?: ""
    return u.copy().also { v ->
        v.remove("password"); v.remove("admin")
        v.set("userId", u.id).set("departName", departName(u.s("departId"))).set("tenantName", t.name)
            .set("rootDepartId", root?.id).set("rootDepartName", root?.s("departName")).set("rootDepartLeaderId", root?.s("leader"))
            .set("rootDepartLeaderName", realname(root?.s("leader"))).set("pinyinLetter", first).set("firstPinyinLetter", first)
            .set("initial", first).set("letter", first).set("sortPingying", first + u.s("realname"))
            .set("parentId", superior).set("parentName", realname(superior)).set("clickEnable", false)
    }
}

fun Call.lead(id: String?): JsonObject = user(id).let { obj("userId" to id, "realname" to it?.s("realname"), "avatar" to it?.s("avatar")) }

fun Call.partakeList(ids: List<String>): List<JsonObject> = ids.mapNotNull { user(it) }.map { u ->
    userView(u).set("userId", u.id)
}

/** Ids of a department and all below it. */
fun Call.subtree(departId: String): Set<String> {
    val out = mutableSetOf(departId)
    var grew = true
    while (grew) grew = t.all("depart").filter { it.s("parentId") in out && out.add(it.id) }.isNotEmpty()
    return out
}

// ---- writes

private fun code(prefix: String, id: String) = prefix + day(now()).replace("-", "") + id.padStart(4, '0')

/** Fills the display names that travel with ids (leader, customer, contract, signer, applicant). */
fun Call.names(o: JsonObject) {
    if (o.s("leaderId").isNotEmpty()) user(o.s("leaderId"))?.let { u ->
        o.set("leaderName", u.s("realname")).set("leaderDepartId", u.s("departId")).set("leaderDepartName", departName(u.s("departId")))
    }
    if (o.s("signUserId").isNotEmpty() && o.s("signName").isEmpty()) o.set("signName", realname(o.s("signUserId")))
    if (o.s("applyUserId").isNotEmpty()) o.set("applyUser", realname(o.s("applyUserId")))
    t.find("customer", o.s("customerId"))?.let { o.set("customerName", it.s("name")) }
    t.find("contract", o.s("contractId"))?.let { o.set("contractName", it.s("name")).set("contractCode", it.s("code")) }
}

/** Stores a new record of [res] with the server-filled fields: id, code, creator, times, tenant. */
fun Call.create(res: String, o: JsonObject, prefix: String? = null): JsonObject {
    o.remove("id")
    val time = fmt(now())
    o.set("createTime", time).set("updateTime", time).set("createBy", meId).set("createUser", me.s("realname"))
        .set("updateBy", meId).set("updateUser", me.s("realname")).set("tenantId", t.id).set("deleted", 0)
        .set("createDepartId", me.s("departId")).set("createDepartName", departName(me.s("departId")))
    if (o.s("leaderId").isEmpty() && res in LED) o.set("leaderId", meId)
    names(o)
    t.add(res, o)
    if (prefix != null) o.set("code", code(prefix, o.id))
    return o
}

private val LED = setOf("customer", "contact", "chance", "contract")

/** Merges [changes] into the stored record with the same id. */
fun Call.update(res: String, changes: JsonObject, what: String = "记录"): JsonObject {
    val o = t.need(res, changes.s("id"), what)
    val leader = o.s("leaderId")
    o.merge(changes, setOf("id", "code", "createTime", "createBy", "createUser", "tenantId"))
    touch(o)
    if (o.s("leaderId") != leader) o.set("leaderChangeTime", fmt(now()))
    names(o)
    return o
}

fun Call.touch(o: JsonObject) {
    o.set("updateTime", fmt(now())).set("updateBy", meId).set("updateUser", me.s("realname"))
}

// ---- team ("partake") sets, kept as a comma list in partakeIds

fun JsonObject.partake(): List<String> = ids("partakeIds")

fun JsonObject.setPartake(ids: Collection<String>) = set("partakeIds", ids.distinct().joinToString(","))

// ---- reads: filters, sorting, paging

/** Date ranges that several lists share: begin/end parameters and the field they bound. */
private val RANGES = listOf(
    Triple("beginCreateDate", "endCreateDate", "createTime"), Triple("beginCreateTime", "endCreateTime", "createTime"),
    Triple("beginUpdateDate", "endUpdateDate", "updateTime"), Triple("beginFollowUpTime", "endFollowUpTime", "followUpTime"),
    Triple("beginFollowUpDate", "endFollowUpDate", "followUpTime"), Triple("beginStatementTime", "endStatementTime", "statementTime"),
    Triple("beginPlanDate", "endPlanDate", "planDate"), Triple("signDate", "signEndDate", "signDate"),
    Triple("expireDate", "expireEndDate", "expireDate"), Triple("invoiceStartDate", "invoiceEndDate", "invoiceDate"),
)

private val SEARCHED = listOf("name", "code", "phone", "title", "content", "customerName", "contractName", "realname", "telephone", "invoiceNo", "nickname", "remark")

/**
 * The common list filters: [eq] names parameters compared for equality ("param" or "param:field"),
 * [ranges] adds date ranges of this list; free text (search, searchKey, queryName, queryKey),
 * scope (dataType, departId, leader/partake/department lists; unless [scoped] is false), tags and customer level apply
 * wherever the call sends them. An empty value never filters. Without sortColumn: newest first, or in id order.
 */
fun Call.query(rows: List<JsonObject>, eq: String = "", ranges: List<Triple<String, String, String>> = emptyList(), scoped: Boolean = true, newest: Boolean = true, where: (JsonObject) -> Boolean = { true }): List<JsonObject> {
    var out = rows.filter { it.s("deleted") != "1" }
    for (e in eq.split(' ').filter { it.isNotEmpty() }) {
        val (p, f) = e.split(':').let { it[0] to (it.getOrNull(1) ?: it[0]) }
        val v = this[p]
        if (v.isNotEmpty() && v != "ALL") out = out.filter { it.s(f) == v }
    }
    for ((a, b, f) in RANGES + ranges) if (this[a].isNotEmpty() || this[b].isNotEmpty()) out = out.filter { inRange(it.s(f), this[a], this[b]) }
    val text = listOf("search", "searchKey", "queryName", "queryKey").map { this[it] }.firstOrNull { it.isNotEmpty() }
    if (text != null) out = out.filter { o -> SEARCHED.any { o.s(it).contains(text, ignoreCase = true) } || o.list("customerContactInfoForms").any { it.s("contact").contains(text) } }
    if (scoped) out = scope(out)
    this["tagIds"].takeIf { it.isNotEmpty() }?.split(',')?.let { tags -> out = out.filter { o -> o.ids("tagIds").any { it in tags } } }
    this["customerLevelId"].takeIf { it.isNotEmpty() }?.let { lv -> out = out.filter { o -> (if (o.has("levelId")) o else t.find("customer", o.s("customerId")))?.s("levelId") == lv } }
    out = out.filter(where)
    val col = this["sortColumn"]
    val cmp: Comparator<JsonObject> = if (col.isEmpty()) compareBy { it.id.toLongOrNull() ?: 0 }
    else compareBy<JsonObject> { o -> o.s(col).replace(",", "").toDoubleOrNull()?.let { "%020.4f".format(it) } ?: o.s(col) }.thenBy { it.id.toLongOrNull() ?: 0 }
    return out.sortedWith(if (if (col.isEmpty()) !newest else this["sortRule"].equals("ASC", true)) cmp else cmp.reversed())
}

/** dataType and the department / leader / partaker lists: whose records the list shows. */
private fun Call.scope(rows: List<JsonObject>): List<JsonObject> {
    var out = rows
    val type = this["dataType"].uppercase()
    fun sub(id: String) = id != meId && user(id)?.s("departId") in subtree(me.s("departId"))
    // the codes of BusinessConfigure: 1 I lead, 2 my subordinates lead, 3 I take part in, 4 my subordinates take part in
    if (type.isNotEmpty() && type != "ALL") out = out.filter { o ->
        when (type) {
            "3" -> meId in o.partake()
            "2" -> sub(o.s("leaderId"))
            "4" -> o.partake().any(::sub)
            else -> o.s("leaderId") == meId
        }
    }
    fun list(p: String) = this[p].split(',').map { it.trim() }.filter { it.isNotEmpty() }
    list("leaderUserIdList").takeIf { it.isNotEmpty() }?.let { l -> out = out.filter { it.s("leaderId") in l } }
    list("partakeUserIdList").takeIf { it.isNotEmpty() }?.let { l -> out = out.filter { o -> o.partake().any { it in l } } }
    list("leaderDepartIdList").takeIf { it.isNotEmpty() }?.let { l -> out = out.filter { user(it.s("leaderId"))?.s("departId") in l.flatMap { d -> subtree(d) } } }
    this["departId"].takeIf { it.isNotEmpty() }?.let { d -> val in_ = subtree(d); out = out.filter { user(it.s("leaderId").ifEmpty { it.s("createBy") })?.s("departId") in in_ } }
    return out
}

/** One page of [rows]: {records, total, size, current, pages} with pageNo from 1. */
fun Call.page(rows: List<JsonObject>, view: (JsonObject) -> JsonObject = { it }): JsonObject {
    val size = this["pageSize"].toIntOrNull()?.takeIf { it > 0 } ?: 40
    val no = this["pageNo"].toIntOrNull()?.takeIf { it > 0 } ?: 1
    val part = rows.drop((no - 1) * size).take(size).map(view)
    return obj("records" to arr(part), "total" to rows.size, "size" to size, "current" to no, "pages" to (rows.size + size - 1) / size)
}

/** A batch-operation report (DelCustomerEntity / BatchDeleteInvoiceResultInfo). */
fun Call.report(results: List<Pair<String, String?>>): JsonObject = obj(
    "total" to results.size, "successCount" to results.count { it.second == null }, "failCount" to results.count { it.second != null },
    "operator" to me.s("realname"), "operateTime" to fmt(now()),
    "resultData" to arr(results.map { (n, err) -> obj("name" to n, "success" to if (err == null) 1 else 0, "result" to (err ?: "成功")) }),
)

// ---- trends: the timeline of a customer, contact, chance or contract

/** A placeholder that the client renders bold (and clickable for receipts, plans and invoices). */
fun ref(name: String, id: String, type: String, click: Boolean = false) =
    gson.toJson(obj("name" to name, "id" to id, "type" to type, "bold" to true, "highLight" to false, "click" to click))

/** Adds a timeline entry "<me> [text]" to the records named in [targets] (customerId, contactsId, saleChanceId, contractId). */
fun Call.trend(text: String, vararg targets: Pair<String, String?>, extra: JsonObject? = null) {
    val o = obj("content" to "${ref(me.s("realname"), meId, "USER")} $text", "createTime" to fmt(now()), "userId" to meId)
    targets.forEach { (k, v) -> if (!v.isNullOrEmpty()) o.set(k, v) }
    extra?.let { o.merge(it) }
    t.add("trend", o)
}
