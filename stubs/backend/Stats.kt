// Stand-in for the app's CRM server (see Server.kt): the briefing statistics and the targets
// (rules, per-object monthly targets, completion), all computed from the stored records.
package backend

import com.google.gson.JsonObject
import java.time.LocalDateTime
import java.time.YearMonth
import java.time.temporal.ChronoUnit

/** A date window [from, to]; null bounds are open (no dates sent: all time). */
private class Window(val from: LocalDateTime?, val to: LocalDateTime?) {
    fun has(v: String): Boolean {
        if (from == null && to == null) return true
        val t = parseTime(v) ?: return false
        return (from == null || t >= from) && (to == null || t <= to)
    }
}

private fun Call.window(a: String = "startDate", b: String = "endDate") = Window(parseTime(this[a]), parseTime(this[b], end = true))

/** The period before the call's window, of the same dateType (DAY, WEEK, MONTH, YEAR) or length. */
private fun Call.previous(): Window? {
    val w = window()
    val from = w.from ?: return null
    val to = w.to ?: now()
    return when (this["dateType"].uppercase()) {
        "DAY" -> Window(from.minusDays(1), to.minusDays(1))
        "WEEK" -> Window(from.minusWeeks(1), to.minusWeeks(1))
        "MONTH" -> Window(from.minusMonths(1), from.minusSeconds(1))
        "YEAR" -> Window(from.minusYears(1), from.minusSeconds(1))
        else -> ChronoUnit.SECONDS.between(from, to).let { Window(from.minusSeconds(it + 1), from.minusSeconds(1)) }
    }
}

/** Percent change against the previous period; "" when there is none to compare with. */
private fun ratio(now: Double, before: Double?) = if (before == null || before == 0.0) "" else money((now - before) * 100 / before)

/** Records of [res] whose owner ([who]: leaderId, or creator) is in the departId subtree. */
private fun Call.scoped(res: String, who: String = "leaderId"): List<JsonObject> {
    val d = this["departId"]
    val rows = t.all(res).filter { it.s("deleted") != "1" }
    if (d.isEmpty()) return rows
    val in_ = subtree(d)
    return rows.filter { user(it.s(who).ifEmpty { it.s("createBy") })?.s("departId") in in_ }
}

private fun signed(c: JsonObject) = c.s("signDate").ifEmpty { c.s("createTime") }

private fun Call.levelOf(o: JsonObject) = t.find("customer", o.s("customerId"))?.s("levelId") ?: ""

/** Per customer level: [count] and [sum] over rows, as {customerLevelId, name, <countKey>, <sumKey>}. */
private fun Call.byLevel(rows: List<JsonObject>, level: (JsonObject) -> String, countKey: String, sumKey: String?, sum: (JsonObject) -> Double = { 0.0 }) =
    t.all("level").map { lv ->
        val mine = rows.filter { level(it) == lv.id }
        obj("customerLevelId" to lv.id, "name" to lv.s("name"), countKey to mine.size.toString()).also { o -> sumKey?.let { o.set(it, money(mine.sumOf(sum))) } }
    }

/** A ranking page of ContractStatisticsUser: one row per user, highest [value] first. */
private fun Call.ranking(value: (JsonObject) -> Double, key: String): JsonObject {
    val d = this["departId"]
    val rows = users().filter { d.isEmpty() || it.s("departId") in subtree(d) }.map { it to value(it) }.sortedByDescending { it.second }
    return page(rows.mapIndexed { i, (u, v) ->
        obj("userId" to u.id, "realname" to u.s("realname"), "departName" to departName(u.s("departId")), "rankIndex" to (i + 1).toString(),
            "contractPrice" to "0.00", "customerCount" to "0").set(key, if (key == "customerCount") num(v) else money(v))
    })
}

// ---- targets

private val MONTHS = listOf("january", "february", "march", "april", "may", "june", "july", "august", "september", "october", "november", "december")

private fun Call.rule(id: String, type: String = ""): JsonObject? =
    t.find("targetRule", id) ?: t.all("targetRule").firstOrNull { it.s("status") == "ACTIVE" && (type.isEmpty() || it.s("target") == type) }

private fun Call.stored(ruleId: String, year: String, type: String, id: String) =
    t.all("target").firstOrNull { it.s("ruleId") == ruleId && it.s("targetYear") == year && it.s("targetType") == type && it.s("targetId") == id }

/** A month's stored target, or zero; a department's is the sum over the users of its subtree. */
private fun Call.monthTarget(ruleId: String, year: String, type: String, id: String, m: String): Double =
    if (type == "DEPART") subtree(id).let { under -> users().filter { it.s("departId") in under }.sumOf { monthTarget(ruleId, year, "USER", it.id, m) } }
    else stored(ruleId, year, type, id)?.n("${m}Target") ?: 0.0

/** One row of the target list: its monthly values. */
private fun Call.targetRow(rule: JsonObject, year: String, type: String, id: String, name: String, avatar: String = "", depart: String = ""): JsonObject {
    val s = stored(rule.id, year, type, id)
    val row = obj("id" to (s?.id ?: "0"), "targetId" to id, "targetName" to name, "targetType" to type, "type" to type, "targetStatus" to "0",
        "targetYear" to year, "targetYearId" to year, "targetAvatar" to avatar, "targetDepartId" to depart, "targetDirectDepartId" to depart,
        "ruleId" to rule.id, "tenantId" to t.id, "createBy" to (s?.s("createBy") ?: ""), "createTime" to (s?.s("createTime") ?: ""), "updateTime" to (s?.s("updateTime") ?: ""))
    MONTHS.forEach { m -> row.set("${m}Target", monthTarget(rule.id, year, type, id, m)) }
    return row.set("targetTotal", money(MONTHS.sumOf { row.n("${it}Target") }))
}

/** The months of the statistics window (startTime..endTime, default: this year). */
private fun Call.months(): List<YearMonth> {
    val a = parseTime(this["startTime"])?.let { YearMonth.from(it) } ?: YearMonth.of(now().year, 1)
    val b = parseTime(this["endTime"], end = true)?.let { YearMonth.from(it) } ?: YearMonth.of(now().year, 12)
    return generateSequence(a) { it.plusMonths(1) }.takeWhile { it <= b }.take(120).toList()
}

/** Target of one object over [months]. */
private fun Call.targetValue(rule: JsonObject, type: String, id: String, months: List<YearMonth>) =
    months.sumOf { ym -> monthTarget(rule.id, ym.year.toString(), type, id, MONTHS[ym.monthValue - 1]) }

/** What an object achieved over [months] by the rule's quota: contract amount, receipt amount or new customers. */
private fun Call.completion(rule: JsonObject, type: String, id: String, months: List<YearMonth>): Double {
    val w = Window(months.first().atDay(1).atStartOfDay(), months.last().atEndOfMonth().atTime(23, 59, 59))
    fun owned(o: JsonObject) = when (type) {
        "USER" -> o.s("leaderId") == id
        "DEPART" -> user(o.s("leaderId"))?.s("departId") in subtree(id)
        "CUSTOMER" -> o.s("customerId") == id
        else -> false
    }
    return when (rule.s("quota")) {
        "RECEIPT_AMOUNT" -> t.all("receipt").filter { it.s("status") != "REFUSE" && it.s("type") != "BAD_DEBT" && w.has(it.s("repayDate")) && owned(it) }.sumOf { it.n("price") }
        "CUSTOMER_COUNT" -> t.all("customer").filter { w.has(it.s("createTime")) && (owned(it) || (type == "CUSTOMER" && it.id == id)) }.size.toDouble()
        else -> t.all("contract").filter { w.has(signed(it)) }.sumOf { c ->
            when (type) {
                "PRODUCT", "CATEGORY" -> c.list("contractGoodsForms").filter { g ->
                    val gid = g.s("goodsId")
                    if (type == "PRODUCT") gid == id else t.find("goods", gid)?.s("goodsCategoryId") == id
                }.sumOf { it.n("sellPrice") * (it.s("goodsCount").ifEmpty { it.s("number") }.toDoubleOrNull() ?: 0.0) }
                else -> if (owned(c)) contractPrice(c) else 0.0
            }
        }
    }
}

private fun rate(done: Double, target: Double) = if (target == 0.0) "0.00" else money(done * 100 / target)

/** The objects a statistics call covers: its userIds / departIds, or every object of the type. */
private fun Call.objects(type: String): List<Triple<String, String, JsonObject>> {
    fun ids(p: String) = this[p].split(',').map { it.trim() }.filter { it.isNotEmpty() }
    return when (type) {
        "USER" -> users().filter { u -> (ids("userIds").isEmpty() && ids("departIds").isEmpty()) || u.id in ids("userIds") || ids("departIds").any { u.s("departId") in subtree(it) } }
            .map { Triple("USER", it.id, it.copy().set("name", it.s("realname"))) }
        "DEPART" -> t.all("depart").filter { ids("departIds").isEmpty() || it.id in ids("departIds") }.map { Triple("DEPART", it.id, it.copy().set("name", it.s("departName"))) }
        "CUSTOMER" -> t.all("customer").filter { ids("userIds").isEmpty() || it.id in ids("userIds") }.map { Triple("CUSTOMER", it.id, it) }
        "PRODUCT" -> t.all("goods").filter { ids("userIds").isEmpty() || it.id in ids("userIds") }.map { Triple("PRODUCT", it.id, it) }
        else -> t.all("category").map { Triple("CATEGORY", it.id, it) }
    }
}

/** The object type of the summary views: USER, or DEPART when only departments are chosen. */
private fun Call.summaryType(): String {
    val type = this["targetType"].ifEmpty { "USER" }
    return if (type == "USER" && this["userIds"].isEmpty() && this["departIds"].isNotEmpty()) "DEPART" else type
}

private fun Call.rank(type: String): List<JsonObject> {
    val rule = rule(this["ruleId"], this["targetType"]) ?: return emptyList()
    val ms = months()
    val storeType = if (type == "CATEGORY") "PRODUCT" else type
    return objects(type).map { (ty, id, o) ->
        val target = if (type == "CATEGORY") t.all("goods").filter { it.s("goodsCategoryId") == id }.sumOf { targetValue(rule, storeType, it.id, ms) } else targetValue(rule, ty, id, ms)
        val done = completion(rule, ty, id, ms)
        obj("targetId" to id, "targetName" to o.s("name"), "pinyinRealName" to o.s("name"), "customerCode" to o.s("code"), "productCode" to o.s("code"),
            "targetValue" to money(target), "completionValue" to money(done), "completionRate" to rate(done, target))
    }.sortedByDescending { it.n("completionRate") * 1e12 + it.n("completionValue") }
}

internal fun BackendServer.statRoutes() {
    // ---- Q. briefing
    get("/crm/cs/customer/statistics/count", "CustomerStatisticsCount") {
        val rows = scoped("customer")
        val n = rows.count { window().has(it.s("createTime")) }
        obj("increaseCount" to n, "increaseChainRatio" to ratio(n.toDouble(), previous()?.let { p -> rows.count { p.has(it.s("createTime")) }.toDouble() }))
    }
    get("/crm/cs/customer/statistics/trends", "CustomerStatisticsTrends") {
        val ids = scoped("customer").map { it.id }.toSet()
        fun followed(w: Window) = t.all("trend").filter { it.s("followUpType").isNotEmpty() && it.s("customerId") in ids && w.has(it.s("createTime")) }.map { it.s("customerId") }.toSet().size
        val n = followed(window())
        obj("increaseCount" to n.toString(), "increaseChainRatio" to ratio(n.toDouble(), previous()?.let { followed(it).toDouble() }))
    }
    get("/crm/cs/customer/statistics/level", "List<CustomerStatisticsLevel>") {
        byLevel(scoped("customer").filter { window().has(it.s("createTime")) }, { it.s("levelId") }, "customerCount", null)
    }
    get("/crm/cs/customer/statistics/customer-phase", "List<CustomerLevelStatisticsVO>") {
        val rows = scoped("customer").filter { window().has(it.s("createTime")) }
        t.all("customerPhase").map { ph -> obj("customerPhaseId" to ph.id, "phaseName" to ph.s("name"), "phaseCustomerCount" to rows.count { it.s("phaseId") == ph.id }.toString()) }
    }
    get("/crm/cs/customer/statistics/user", "PerformanceBean") {
        val rows = scoped("customer").filter { window().has(it.s("createTime")) }
        ranking({ u -> rows.count { it.s("leaderId").ifEmpty { it.s("createBy") } == u.id }.toDouble() }, "customerCount")
    }
    get("/crm/sales/chance/statistics/sale-chance", "SaleChanceStatistics") {
        val rows = scoped("chance")
        fun of(w: Window) = rows.filter { w.has(it.s("createTime")) }
        val now = of(window()); val before = previous()?.let { of(it) }
        obj("saleChanceCount" to now.size.toString(), "saleChanceCountChainRatio" to ratio(now.size.toDouble(), before?.size?.toDouble()),
            "saleChancePrice" to money(now.sumOf { it.n("chanceMoney") }), "saleChancePriceChainRatio" to ratio(now.sumOf { it.n("chanceMoney") }, before?.sumOf { it.n("chanceMoney") }))
    }
    get("/crm/sales/chance/statistics/sale-phase", "List<ChanceStatisticsSalePhase>") {
        val rows = scoped("chance").filter { window().has(it.s("createTime")) }
        t.all("salePhase").map { ph -> obj("salePhaseId" to ph.id, "name" to ph.s("name"), "saleChanceCount" to rows.count { salePhase(it.s("salePhaseId"))?.id == ph.id }.toString()) }
    }
    get("/crm/sales/chance/statistics/customer-level", "List<ChanceStatisticsCustomerLevel>") {
        byLevel(scoped("chance").filter { window().has(it.s("createTime")) }, { levelOf(it) }, "saleChanceCount", "saleChancePrice") { it.n("chanceMoney") }
    }
    get("/crm/sales/contract/statistics/contract", "CustomerCountStatisticsVO") {
        val rows = scoped("contract")
        fun of(w: Window) = rows.filter { w.has(signed(it)) }
        val now = of(window()); val before = previous()?.let { of(it) }
        val price = now.sumOf { contractPrice(it) }
        obj("contractCount" to now.size.toString(), "contractCountChainRatio" to ratio(now.size.toDouble(), before?.size?.toDouble()),
            "contractPrice" to money(price), "contractPriceChainRatio" to ratio(price, before?.sumOf { contractPrice(it) }))
    }
    get("/crm/sales/contract/statistics/count", "ContractStatisticsCount") {
        val rows = scoped("contract")
        fun counts(w: Window) = rows.filter { w.has(signed(it)) }.groupBy { it.s("customerId") }.values.map { it.size }
        val now = counts(window()); val before = previous()?.let { counts(it) }
        obj("tradeCount" to now.size.toString(), "tradeChainRatio" to ratio(now.size.toDouble(), before?.size?.toDouble()),
            "multiTradeCount" to now.count { it > 1 }.toString(), "multiTradeChainRatio" to ratio(now.count { it > 1 }.toDouble(), before?.count { it > 1 }?.toDouble()))
    }
    get("/crm/sales/contract/statistics/customer-level", "List<ContractStatisticsCustomerLevel>") {
        byLevel(scoped("contract").filter { window().has(signed(it)) }, { levelOf(it) }, "contractCount", "contractPrice") { contractPrice(it) }
    }
    get("/crm/sales/receipt/statistics/customer-level", "List<ReceiptStatisticsCustomerLevel>") {
        byLevel(scoped("receipt").filter { it.s("status") != "REFUSE" && it.s("type") != "BAD_DEBT" && window().has(it.s("repayDate")) }, { levelOf(it) }, "receiptCount", "receiptPrice") { it.n("price") }
    }
    get("/crm/sales/contract/statistics/user", "PerformanceBean") {
        val contracts = scoped("contract").filter { window().has(signed(it)) }
        when (this["type"]) {
            "CUSTOMER" -> ranking({ u -> contracts.filter { it.s("leaderId") == u.id }.map { it.s("customerId") }.toSet().size.toDouble() }, "customerCount")
            "RECEIPT_PRICE", "RECEIPT" -> ranking({ u -> scoped("receipt").filter { it.s("leaderId") == u.id && it.s("status") != "REFUSE" && it.s("type") != "BAD_DEBT" && window().has(it.s("repayDate")) }.sumOf { it.n("price") } }, "contractPrice")
            else -> ranking({ u -> contracts.filter { it.s("leaderId") == u.id }.sumOf { contractPrice(it) } }, "contractPrice")
        }
    }

    // ---- P. target rules and targets
    get("/crm/surround/target-rule/pub-list", "TargetManageBean<TargetManageDataBean>|TargetRuleBean") { page(query(t.all("targetRule"), "status target", newest = false)) }
    get("/crm/surround/target-rule/detail", "TargetDetailBean") { t.need("targetRule", this["id"], "目标规则") }
    for ((path, locked) in listOf("lock" to true, "unlock" to false)) post("crm/surround/target-rule/$path") {
        val r = t.need("targetRule", this["ruleId"], "目标规则")
        val years = r.ids("lockYear").toMutableSet().apply { if (locked) add(this@post["year"]) else remove(this@post["year"]) }
        r.set("lockYear", years.sorted().joinToString(",")); null
    }
    get("/crm/surround/target/query/list", "TargetManageBean<TargetManageTypeByCustomData>") {
        val rule = t.need("targetRule", this["ruleId"], "目标规则")
        val year = this["year"].ifEmpty { now().year.toString() }
        val key = this["searchKey"]
        val rows = when (this["target"].ifEmpty { rule.s("target") }) {
            "USER" -> {
                val d = t.find("depart", key).takeIf { key.isNotEmpty() }
                if (d == null && key.isNotEmpty()) users().filter { it.s("realname").contains(key) }.map { targetRow(rule, year, "USER", it.id, it.s("realname"), it.s("avatar"), it.s("departId")) }
                else (d ?: t.all("depart").first { it.s("parentId") == "0" }).let { dep ->
                    listOf(targetRow(rule, year, "DEPART", dep.id, dep.s("departName"))) +
                        t.all("depart").filter { it.s("parentId") == dep.id && it.s("invalid") != "1" }.map { targetRow(rule, year, "DEPART", it.id, it.s("departName")) } +
                        users().filter { it.s("departId") == dep.id }.map { targetRow(rule, year, "USER", it.id, it.s("realname"), it.s("avatar"), dep.id) }
                }
            }
            "PRODUCT" -> t.all("goods").filter { it.s("name").contains(key) }.map { targetRow(rule, year, "PRODUCT", it.id, it.s("name")) }
            else -> t.all("customer").filter { it.s("sea") != "true" && it.s("name").contains(key) }.map { targetRow(rule, year, "CUSTOMER", it.id, it.s("name")) }
        }
        page(rows)
    }
    post("crm/surround/target/add") {
        val b = input()
        val rule = t.need("targetRule", b.s("ruleId"), "目标规则")
        val year = b.s("year")
        if (year in rule.ids("lockYear")) fail("${year}年目标已锁定，不能修改")
        val target = b.s("target").ifEmpty { rule.s("target") }
        for (f in b.list("targetForms")) {
            // Under a USER rule the rows are users (sent with their department) or departments (sent without).
            val type = if (target == "USER") (if (b.s("departId").isEmpty()) "DEPART" else "USER") else target
            val o = stored(rule.id, year, type, f.s("targetId"))
                ?: t.add("target", obj("ruleId" to rule.id, "targetYear" to year, "targetType" to type, "targetId" to f.s("targetId"), "createBy" to meId, "createTime" to fmt(now())))
            MONTHS.forEach { m -> if (f.has("${m}Target")) o.set("${m}Target", f.n("${m}Target")) }
            o.set("updateTime", fmt(now())).set("updateBy", meId)
        }
        t.add("targetRecord", obj("ruleId" to rule.id, "targetYear" to year, "targetUpdateUser" to me.s("realname"), "targetUpdateBy" to meId,
            "targetUpdateTime" to fmt(now()), "createTime" to fmt(now()), "updateTime" to fmt(now()), "tenantId" to t.id))
        null
    }
    get("crm/surround/target-modify-record/query/list", "TargetManageBean<CustomUpdateRecord>") {
        page(t.all("targetRecord").filter { it.s("ruleId") == this["ruleId"] && (this["targetYear"].isEmpty() || it.s("targetYear") == this["targetYear"]) }.reversed())
    }

    // ---- P. target completion
    get("/crm/surround/target/statistics/total-completion-rate", "TargetRateBean") {
        val rows = rank(summaryType())
        val target = rows.sumOf { it.n("targetValue") }; val done = rows.sumOf { it.n("completionValue") }
        obj("targetValue" to money(target), "completionValue" to money(done), "completionRate" to rate(done, target), "achievement" to if (target > 0 && done >= target) "已达成" else "未达成")
    }
    get("/crm/surround/target/statistics/target-completion-by-month", "List<TargetEachMonthBean>") {
        val rule = rule(this["ruleId"], this["targetType"]) ?: return@get emptyList<JsonObject>()
        val objects = objects(summaryType())
        months().map { ym ->
            val target = objects.sumOf { (ty, id, _) -> targetValue(rule, ty, id, listOf(ym)) }
            val done = objects.sumOf { (ty, id, _) -> completion(rule, ty, id, listOf(ym)) }
            obj("month" to ym.toString(), "targetValue" to money(target), "completionValue" to money(done), "completionRate" to rate(done, target))
        }
    }
    get("/crm/surround/target/statistics/user-completion-rate-rank", "List<TargetStaffRankBean>") { rank("USER") }
    get("/crm/surround/target/statistics/depart-completion-rate-rank", "List<TargetStaffRankBean>") { rank("DEPART") }
    get("/crm/surround/target/statistics/customer-completion-rate-rank", "List<TargetStaffRankBean>") { rank("CUSTOMER") }
    get("/crm/surround/target/statistics/product-completion-rate-rank", "List<TargetStaffRankBean>") { rank("PRODUCT") }
    get("/crm/surround/target/statistics/product-category-completion-rate-rank", "List<TargetStaffRankBean>") { rank("CATEGORY") }
    for ((path, group) in listOf("target-completion-by-level" to "levelId", "target-completion-by-customer-type" to "type"))
        get("/crm/surround/target/statistics/$path", "List<TargetLevelCustomerBean>") {
            val byCustomer = rank("CUSTOMER").associateBy { it.s("targetId") }
            val groups = if (group == "levelId") t.all("level").map { it.id to it.s("name") } else srv.data.getAsJsonObject("customerTypes").entrySet().map { it.key to str(it.value) }
            groups.map { (key, name) ->
                val rows = t.all("customer").filter { it.s(group) == key }.mapNotNull { byCustomer[it.id] }
                val target = rows.sumOf { it.n("targetValue") }; val done = rows.sumOf { it.n("completionValue") }
                obj("customerLevelName" to name, "customerType" to name, "targetValue" to money(target), "completionValue" to money(done), "completionRate" to rate(done, target))
            }
        }
}
