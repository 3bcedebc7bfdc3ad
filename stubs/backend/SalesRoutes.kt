// Stand-in for the app's CRM server (see Server.kt): sale chances, contracts, goods, repayment
// plans, receipts and invoices (/crm/sales/**), with the money sums computed from the records.
package backend

import com.google.gson.JsonObject
import kotlin.math.abs
import kotlin.math.round

private fun r2(d: Double) = round(d * 100) / 100
private fun pct(part: Double, whole: Double) = if (whole == 0.0) "0.00" else money(part * 100 / whole)
private val CENT = 0.005

private fun JsonObject.first(vararg keys: String) = keys.map { s(it) }.firstOrNull { it.isNotEmpty() } ?: ""

// ---- sale chances

private val PHASE_LABEL = mapOf("PROCESS" to "进行中", "WIN_ORDER" to "赢单", "LOSE_ORDER" to "输单")

internal fun Call.salePhase(id: String?) = t.all("salePhase").firstOrNull { it.id == id || it.s("code") == id }

internal fun Call.chanceView(c: JsonObject): JsonObject {
    val ph = salePhase(c.s("salePhaseId"))
    val status = ph?.s("phaseStatus") ?: "PROCESS"
    return c.copy().set("statementTime", c.first("statementTimeStr", "statementTime")).set("chanceMoneyStr", money(c.n("chanceMoney")))
        .set("chanceCostStr", money(c.n("chanceCost"))).set("profit", money(c.n("chanceMoney") - c.n("chanceCost")))
        .set("salePhaseName", ph?.s("name")).set("salePhaseCode", ph?.s("code")).set("salePhaseStatusCode", status)
        .set("salePhaseStatus", PHASE_LABEL[status]).set("winRate", ph?.s("winRate")).set("partakeList", arr(partakeList(c.partake())))
        .set("partake", c.partake().joinToString(",") { realname(it) }).set("backlogVOs", pending("chanceIds", c.id))
        .set("contactName", t.find("contact", c.s("contactId"))?.s("name") ?: c.s("contactName"))
        .set("goodsTotalStr", money(chanceGoods(c).sumOf { it.n("subtotal") }))
}

private fun Call.chanceGoods(c: JsonObject) = c.list("chanceGoodsForms").map { g ->
    val p = t.find("goods", g.s("id"))
    val sub = g.first("sumPrice").toDoubleOrNull() ?: (g.n("sellPrice") * g.n("amount"))
    g.copy().set("goodsId", g.s("id")).set("name", g.first("name").ifEmpty { p?.s("name") ?: "" }).set("subtotal", money(sub))
        .set("unitPrice", g.first("unitPrice", "price"))
        .set("images", p?.ids("imageList")?.firstOrNull() ?: "")
}

// ---- contracts and their money

private fun Call.contractGoods(c: JsonObject) = c.list("contractGoodsForms").mapIndexed { i, g ->
    val p = t.find("goods", g.s("goodsId"))
    val count = g.first("goodsCount", "number", "amount").toDoubleOrNull() ?: 0.0
    val sell = g.first("sellPrice", "unitPrice", "price").toDoubleOrNull() ?: p?.n("price") ?: 0.0
    obj("id" to "${c.id}-${i + 1}", "contractId" to c.id, "goodsId" to g.s("goodsId"), "goodsCount" to num(count), "sellPrice" to money(sell),
        "unitPrice" to g.first("unitPrice", "price").ifEmpty { p?.s("price") ?: "" }, "discountRate" to g.first("discountRate", "discount"),
        "totalRealPrice" to money(sell * count), "cost" to g.first("cost").ifEmpty { p?.s("cost") ?: "0" }, "remark" to g.s("remark"),
        "name" to (p?.s("name") ?: g.s("name")), "code" to p?.s("code"), "barCode" to p?.s("barCode"), "goodsUnit" to p?.s("goodsUnit"),
        "images" to (p?.ids("imageList")?.firstOrNull() ?: ""), "createTime" to c.s("createTime"), "updateTime" to c.s("updateTime"))
}

/** Contract amount as the app computes it: goods total at the discount (percent, empty = 100), plus other fee, less the coupon. */
internal fun Call.contractPrice(c: JsonObject): Double {
    val goods = contractGoods(c).sumOf { it.n("totalRealPrice") }
    val rate = c.s("discountRate").toDoubleOrNull() ?: 100.0
    return r2(goods * rate / 100) + c.n("otherFee") - c.n("discountPrice")
}

/** Receipts that count (all but refused); reversals carry negative prices. */
internal fun Call.receipts(contractId: String) = t.all("receipt").filter { it.s("contractId") == contractId && it.s("status") != "REFUSE" }

internal fun Call.contractView(c: JsonObject): JsonObject {
    val goods = contractGoods(c)
    val price = contractPrice(c)
    val cost = goods.sumOf { it.n("cost") * it.n("goodsCount") }
    val rs = receipts(c.id)
    val paid = rs.filter { it.s("type") != "BAD_DEBT" }.sumOf { it.n("price") }
    val bad = rs.filter { it.s("type") == "BAD_DEBT" }.sumOf { it.n("price") }
    val invoiced = t.all("invoice").filter { it.s("contractId") == c.id && it.s("status") != "INVALID" }.sumOf { it.n("price") }
    return c.copy().set("price", money(price)).set("goodsPrice", money(goods.sumOf { it.n("totalRealPrice") })).set("cost", money(cost))
        .set("vefiryPrice", money(paid)).set("badDebtPrice", money(bad)).set("unVefiryPrice", money(price - paid - bad))
        .set("vefiryPriceRate", pct(paid, price)).set("invoicePrice", money(invoiced)).set("unInvoicePrice", money(price - invoiced))
        .set("availablePrice", money(price - paid - bad)).set("margin", money(price - cost)).set("marginRate", pct(price - cost, price))
        .set("cashMargin", money(paid - cost)).set("cashMarginRate", pct(paid - cost, paid))
        .set("contractGoodsVOs", arr(goods)).set("goodsName", goods.joinToString("、") { it.s("name") })
        .set("repayPlanVOS", arr(t.all("plan").filter { it.s("contractId") == c.id }.map { planView(it) }))
        .set("receiptSimpleVOS", arr(t.all("receipt").filter { it.s("contractId") == c.id }.map { receiptView(it) }))
        .set("partakeVOS", arr(partakeList(c.partake()))).set("parkTakeName", c.partake().joinToString("、") { realname(it) })
        .set("backlogVOS", pending("contractIds", c.id)).set("chanceName", t.find("chance", c.s("saleChanceId"))?.s("name"))
        .set("contactsName", t.find("contact", c.s("contactsId"))?.s("name")).set("leaderName", realname(c.s("leaderId")))
}

// ---- repayment plans

private fun Call.allocations(plan: JsonObject, bad: Boolean, passed: Boolean = false) = t.all("receipt")
    .filter { it.s("status") != "REFUSE" && (it.s("type") == "BAD_DEBT") == bad && (!passed || it.s("status") == "PASS") }
    .flatMap { r -> r.list("receiptPlans").filter { it.s("repayPlanId") == plan.id }.map { it.n("repayPrice") to r.s("repayDate") } }

internal fun Call.planView(p: JsonObject): JsonObject {
    val paid = allocations(p, false)
    val repay = paid.sumOf { it.first }
    val bad = allocations(p, true).sumOf { it.first }
    val price = p.n("price")
    val status = when {
        bad > 0 && repay + bad >= price - CENT -> "BAD_DEBT"
        bad > 0 -> "PART_BAD_DEBT"
        repay > 0 && repay >= price - CENT -> "REPAY"
        repay > 0 -> "PART_REPAY"
        else -> p.s("status").ifEmpty { "UNREPAY" }
    }
    val c = t.find("contract", p.s("contractId"))
    val planned = t.all("plan").filter { it.s("contractId") == p.s("contractId") && it.id != p.id }.sumOf { it.n("price") }
    return p.copy().set("repayPrice", money(repay)).set("badDebtPrice", money(bad)).set("availablePrice", money(price - repay - bad))
        .set("repayPricePass", money(allocations(p, false, true).sumOf { it.first })).set("status", status)
        .set("repayDate", paid.maxOfOrNull { it.second } ?: "").set("contractName", c?.s("name")).set("contractCode", c?.s("code"))
        .set("customerId", c?.s("customerId")).set("customerName", c?.s("customerName")).set("leaderId", c?.s("leaderId"))
        .set("leaderName", realname(c?.s("leaderId"))).set("contractAvailablePrice", money((c?.let { contractPrice(it) } ?: 0.0) - planned))
        .set("annexList", p.get("annexList") ?: arr(emptyList()))
}

private fun Call.newPlan(contract: JsonObject, item: JsonObject): JsonObject {
    if (item.n("price") <= 0) fail("计划回款金额须大于0")
    return create("plan", item.set("contractId", contract.id).set("status", item.s("status").ifEmpty { "UNREPAY" }), "HKJH")
}

// ---- receipts

private val RECEIPT_STATUS = mapOf("UN_SUBMIT" to "待提交", "SUBMIT" to "审核中", "PASS" to "已审核", "REFUSE" to "已驳回")

internal fun Call.receiptView(r: JsonObject): JsonObject {
    val reversed = t.all("receipt").filter { it.s("verifyReceiptId") == r.id && it.s("status") != "REFUSE" }.sumOf { it.n("price") }
    return r.copy().set("statusStr", RECEIPT_STATUS[r.s("status")]).set("availablePrice", money(r.n("price") + reversed))
        .set("pricePass", money(if (r.s("status") == "PASS") r.n("price") else 0.0))
        .set("capitalAccountName", t.find("capitalAccount", r.s("capitalAccountId"))?.s("name") ?: r.s("capitalAccountName"))
        .set("leaderName", realname(r.s("leaderId")))
}

/** Stores a receipt of [type] (VEFIRY, REVERSE negative, BAD_DEBT) and its write-off against the plans it names. */
private fun Call.newReceipt(b: JsonObject, type: String): JsonObject {
    val c = t.need("contract", b.s("contractId"), "合同")
    val amount = abs(b.first("repayTotalPrice", "price").toDoubleOrNull() ?: 0.0)
    if (amount <= 0) fail("回款金额须大于0")
    val sign = if (type == "REVERSE") -1 else 1
    val plans = b.list("receiptPlans").map { rp ->
        val p = t.all("plan").firstOrNull { it.s("code") == rp.s("repayPlanCode") || it.id == rp.s("repayPlanId") } ?: fail("回款计划不存在")
        obj("repayPlanId" to p.id, "repayPlanCode" to p.s("code"), "leaderId" to c.s("leaderId"), "leaderName" to realname(c.s("leaderId")),
            "price" to p.s("price"), "repayPrice" to money(sign * abs(rp.n("repayPrice"))))
    }
    val files = b.list("files").mapIndexed { i, f ->
        f.copy().set("id", i + 1).set("suffix", f.s("fileName").substringAfterLast('.', "")).set("createUser", me.s("realname")).set("createTime", fmt(now()))
    }
    val verify = t.find("receipt", b.first("verifyReceiptId"))
    b.remove("repayTotalPrice")
    val r = create("receipt", b.set("type", b.s("type").ifEmpty { type }).set("price", money(sign * amount)).set("receiptPlans", arr(plans))
        .set("files", arr(files)).set("customerId", c.s("customerId")).set("customerName", c.s("customerName")).set("contractName", c.s("name"))
        .set("leaderId", c.s("leaderId")).set("verifyReceiptId", verify?.id).set("verifyReceiptCode", verify?.s("code"))
        .set("repayDate", b.s("repayDate").ifEmpty { day(now()) }).set("status", "UN_SUBMIT"), "HK")
    names(r)
    val what = mapOf("REVERSE" to "红冲回款单", "BAD_DEBT" to "坏账回款单").getOrDefault(r.s("type"), "回款单")
    trend("新建了$what ${ref(r.s("code"), r.id, "RECEIPT", click = true)}，金额 ${r.s("price")}", "contractId" to c.id, "customerId" to c.s("customerId"))
    return r
}

private fun Call.message(userId: String, type: String, content: String, sourceId: String) =
    t.add("message", obj("userId" to userId, "type" to type, "content" to content, "sourceId" to sourceId, "createTime" to fmt(now())))

// ---- invoices

internal fun Call.invoiceView(i: JsonObject): JsonObject {
    val red = t.all("invoice").filter { it.s("reverseId") == i.id && it.s("status") == "REVERSE" }.sumOf { it.n("price") }
    val left = if (i.s("status") == "REVERSE") 0.0 else i.n("price") + red
    val annex = i.list("annexList").mapIndexed { n, a ->
        a.copy().set("id", a.first("id").ifEmpty { (n + 1).toString() }).set("suffix", a.s("fileName").substringAfterLast('.', ""))
            .set("createUser", a.first("createUser").ifEmpty { i.s("createUser") }).set("createTime", a.first("createTime").ifEmpty { i.s("createTime") })
    }
    return i.copy().set("unReversePrice", money(left)).set("isOpenReverse", if (red != 0.0) 1 else 0).set("annexList", arr(annex))
}

private fun Call.visible(p: JsonObject): Boolean {
    val type = this["targetType"]; val id = this["targetId"]
    val departs = p.list("visibleDepartList").map { it.s("targetId") }; val users = p.list("visibleUserList").map { it.s("targetId") }
    if (id.isEmpty() || (departs.isEmpty() && users.isEmpty())) return true
    return if (type == "DEPART") id in departs else id in users || user(id)?.s("departId") in departs
}

internal fun Call.goodsView(p: JsonObject): JsonObject {
    fun targets(k: String, type: String) = arr(p.list(k).mapIndexed { i, v ->
        obj("id" to i + 1, "goodsId" to p.id, "targetType" to type, "targetId" to v.s("targetId"), "targetName" to v.s("targetName"), "avatar" to user(v.s("targetId"))?.s("avatar"))
    })
    return p.copy().set("goodsCategory", t.find("category", p.s("goodsCategoryId"))?.s("name")).set("departList", targets("visibleDepartList", "DEPART"))
        .set("userList", targets("visibleUserList", "USER")).set("annexCount", p.list("annexList").size.toString()).set("sellPrice", p.s("price"))
}

private fun Call.categoryTree(parent: String): List<JsonObject> = t.all("category").filter { it.s("parentId") == parent }
    .map { it.copy().set("children", arr(categoryTree(it.id))) }

internal fun BackendServer.salesRoutes() {
    // ---- H. sale chances
    get("/crm/sales/phase/query/list", "List<SaleStage>|List<PhaseState>") { t.all("salePhase") }
    get("/crm/sales/phase/query/result", "List<LostReason>") { t.all("lostReason") }
    val chanceEq = "leaderId customerId salePhaseId userId:leaderId"
    val chances: Call.() -> Any = {
        page(query(t.all("chance"), chanceEq.replace("salePhaseId", if (this["salePhaseId"] == "0") "" else "salePhaseId"), listOf(Triple("beginStatementTime", "endStatementTime", "statementTimeStr"))) { c ->
            // salePhaseId 0 is the list's "all phases" choice
            this["expired"] != "1" || (salePhase(c.s("salePhaseId"))?.s("phaseStatus") == "PROCESS" && (parseTime(c.s("statementTimeStr"), true)?.let { it < now() } ?: false))
        }) { chanceView(it) }
    }
    get("/crm/sales/chance/list", "SalesChanceList", h = chances)
    get("/crm/sales/chance/anon-list", "SalesChanceList", h = chances)
    get("/crm/sales/chance/detail", "SaleDetail") { chanceView(t.need("chance", this["id"], "销售机会")) }
    get("/crm/sales/chance/detail/team", "CustomerTeam") { team(t.need("chance", this["id"], "销售机会")) }
    get("/crm/sales/goods/query/list-by-chance", "SaleProduct") {
        val goods = chanceGoods(t.need("chance", this["id"], "销售机会"))
        obj("totalPrice" to money(goods.sumOf { it.n("subtotal") }), "chanceGoods" to arr(goods))
    }
    post("/crm/sales/chance/add") {
        val c = input()
        if (c.s("name").isEmpty()) fail("销售机会名称不能为空")
        create("chance", c.set("statementTime", c.s("statementTimeStr")).set("phaseChangeTime", fmt(now())), "SJ")
        trend("新建了销售机会 ${ref(c.s("name"), c.id, "SALE_CHANCE")}", "saleChanceId" to c.id, "customerId" to c.s("customerId"))
        c.id
    }
    post("/crm/sales/chance/edit") {
        val b = input()
        if (b.has("statementTimeStr")) b.set("statementTime", b.s("statementTimeStr"))
        val c = update("chance", b, "销售机会"); trend("编辑了销售机会", "saleChanceId" to c.id); null
    }
    post("/crm/sales/chance/delete") { t.need("chance", this["id"], "销售机会"); t.remove("chance", this["id"]); null }
    post("/crm/sales/chance/change-phase") {
        val c = t.need("chance", this["id"], "销售机会")
        val ph = salePhase(this["salePhaseId"]) ?: fail("该阶段不存在")
        val reason = t.all("lostReason").firstOrNull { it.s("code") == this["reason"] }
        c.set("salePhaseId", ph.id).set("salePhaseName", ph.s("name")).set("phaseChangeTime", fmt(now()))
            .set("loseOrderReasonId", this["reason"]).set("loseOrderReason", reason?.s("desc") ?: "").set("loseOrderDesc", this["desc"]); touch(c)
        trend("将销售阶段变更为「${ph.s("name")}」", "saleChanceId" to c.id); null
    }
    post("/crm/sales/chance/change/leader/one") { changeLeader("chance", "saleChanceId", "销售机会"); null }
    post("/crm/sales/chance/partake/add/one") { val c = t.need("chance", this["id"], "销售机会"); c.setPartake(c.partake() + this["userIds"].split(',').filter { user(it) != null }); null }
    post("/crm/sales/chance/partake/delete/one") { val c = t.need("chance", this["id"], "销售机会"); c.setPartake(c.partake() - this["userId"]); null }

    // ---- I. contracts
    val contractEq = "signUserId customerId status archive leaderId userId:leaderId"
    // chanceId "0" (the contract picker's default) is no filter
    val contracts: Call.() -> Any = { page(query(t.all("contract"), contractEq) { c -> (this["chanceId"] in listOf("", "0") || c.s("saleChanceId") == this["chanceId"]) &&
        (this["goodsId"].isEmpty() || c.list("contractGoodsForms").any { it.s("goodsId") == this["goodsId"] }) }) { contractView(it) } }
    get("/crm/sales/contract/query/list", "ContractList", h = contracts)
    get("/crm/sales/contract/anon-list", "ContractList", h = contracts)
    get("/crm/sales/contract/query/detail", "Contract") { contractView(t.need("contract", this["id"], "合同")) }
    get("/crm/sales/contract/query/detail/edit", "Contract") { contractView(t.need("contract", this["id"], "合同")) }
    get("/crm/sales/contract/query/detail/team", "ContractTeam") { team(t.need("contract", this["id"], "合同")) }
    get("/crm/sales/goods/query/list-by-contract", "ContractProduct") {
        val goods = contractGoods(t.need("contract", this["id"], "合同"))
        obj("totalPrice" to money(goods.sumOf { it.n("totalRealPrice") }), "contractGoods" to arr(goods))
    }
    fun Call.spawn(c: JsonObject, plans: List<JsonObject>, receipts: List<JsonObject>) {
        plans.forEach { p -> t.find("plan", p.s("id"))?.let { update("plan", p) } ?: newPlan(c, p.copy()) }
        receipts.forEach { r -> t.find("receipt", r.s("id"))?.let { update("receipt", r.copy().also { it.remove("price") }) } ?: newReceipt(r.copy().set("contractId", c.id), r.s("type").ifEmpty { "VEFIRY" }) }
    }
    post("/crm/sales/contract/add", "Contract") {
        val b = input()
        val plans = b.list("repayPlanForms"); val receipts = b.list("receiptForms")
        b.remove("repayPlanForms"); b.remove("receiptForms")
        if (b.s("name").isEmpty()) fail("合同名称不能为空")
        val c = create("contract", b, "HT")
        c.set("price", money(contractPrice(c))).set("archive", c.s("archive").ifEmpty { "0" })
        trend("新建了合同 ${ref(c.s("name"), c.id, "CONTRACT")}", "contractId" to c.id, "customerId" to c.s("customerId"), "saleChanceId" to c.s("saleChanceId"))
        spawn(c, plans, receipts)
        contractView(c)
    }
    post("/crm/sales/contract/edit") {
        val b = input()
        val plans = b.list("repayPlanForms"); val receipts = b.list("receiptForms")
        b.remove("repayPlanForms"); b.remove("receiptForms")
        val c = update("contract", b, "合同")
        c.set("price", money(contractPrice(c)))
        spawn(c, plans, receipts)
        trend("编辑了合同", "contractId" to c.id); null
    }
    post("/crm/sales/contract/delete") {
        val c = t.need("contract", this["id"], "合同")
        t.all("plan").removeIf { it.s("contractId") == c.id }; t.all("receipt").removeIf { it.s("contractId") == c.id }
        t.remove("contract", c.id); null
    }
    post("/crm/sales/contract/change/leader/one") { changeLeader("contract", "contractId", "合同"); null }
    post("/crm/sales/contract/partake/add/one") { val c = t.need("contract", this["id"], "合同"); c.setPartake(c.partake() + this["userIds"].split(',').filter { user(it) != null }); null }
    post("/crm/sales/contract/partake/delete/one") { val c = t.need("contract", this["id"], "合同"); c.setPartake(c.partake() - this["userId"]); null }

    // ---- J. goods and categories
    get("/crm/sales/goods/category/tree", "List<ProductClassify>") { categoryTree("0") }
    get("/crm/sales/goods/category/list", "List<ProductClassify>") { t.all("category").filter { it.s("name").contains(this["name"]) } }
    val goods: Call.() -> Any = {
        val cats = this["categoryId"].takeIf { it.isNotEmpty() }?.let { id -> generateSequence(setOf(id)) { s -> s + t.all("category").filter { it.s("parentId") in s }.map { it.id } }.take(10).last() }
        page(query(t.all("goods"), "invalid") { (cats == null || it.s("goodsCategoryId") in cats) && visible(it) }) { goodsView(it) }
    }
    get("/crm/sales/goods/query/list", "ProductList", h = goods)
    get("/crm/sales/goods/anon-list", "ProductList", h = goods)
    get("/crm/sales/goods/query/detail", "Product") { goodsView(t.need("goods", this["id"], "产品")) }
    post("/crm/sales/goods/add") {
        val g = input()
        if (g.s("name").isEmpty()) fail("产品名称不能为空")
        create("goods", g.set("invalid", "0"), "CP"); null
    }
    post("/crm/sales/goods/edit") { update("goods", input(), "产品"); null }
    post("/crm/sales/goods/updown") { touch(t.need("goods", this["id"], "产品").set("invalid", this["invalid"])); null }
    post("/crm/sales/goods/delete") { t.need("goods", this["id"], "产品"); t.remove("goods", this["id"]); null }

    // ---- L. repayment plans
    val planEq = "leaderId status type customerId contractId"
    get("/crm/sales/repay-plan/query/list", "RepaymentPlanInfo") { page(query(t.all("plan").map { planView(it) }, planEq)) }
    get("/crm/sales/repay-plan/query/detail", "RepaymentPlanDetailInfo") { planView(t.need("plan", this["id"], "回款计划")) }
    get("/crm/sales/repay-plan/query/list-by-contract", "RepaymentPlanWithContractInfo") {
        val c = t.need("contract", this["contractId"], "合同")
        val plans = t.all("plan").filter { it.s("contractId") == c.id }.map { planView(it) }
        val price = contractPrice(c)
        val repay = plans.sumOf { it.n("repayPrice") }; val bad = plans.sumOf { it.n("badDebtPrice") }
        obj("contractPrice" to money(price), "repayPrice" to money(repay), "badDebtPrice" to money(bad), "unRepayPrice" to money(plans.sumOf { it.n("price") } - repay - bad),
            "contractAvailabelPrice" to money(price - plans.sumOf { it.n("price") }), "planCount" to plans.size, "planList" to arr(plans))
    }
    post("/crm/sales/repay-plan/add", "RepaymentPlanCreateInfo") {
        val b = input()
        val c = t.need("contract", b.s("contractId"), "合同")
        val made = b.list("planList").map { p -> if (t.find("plan", p.s("id")) != null) update("plan", p) else newPlan(c, p.copy()) }
        made.forEach { p -> trend("新建了回款计划 ${ref(p.s("code"), p.id, "REPAY_PLAN", click = true)}", "contractId" to c.id) }
        b.set("planList", arr(made))
    }
    post("/crm/sales/repay-plan/edit") { update("plan", input(), "回款计划"); null }
    post("/crm/sales/repay-plan/delete") { t.need("plan", this["id"], "回款计划"); t.remove("plan", this["id"]); null }
    get("/crm/sales/repay-plan/anon-list", "ReplayOrderReplayPlane") {
        val c = t.need("contract", this["contractId"], "合同")
        val only = this["ids"].split(',').filter { it.isNotEmpty() }
        val plans = t.all("plan").filter { it.s("contractId") == c.id && (only.isEmpty() || it.id in only) }.map { planView(it) }
            .filter { only.isNotEmpty() || it.n("availablePrice") > CENT }
        obj("availablePrice" to contractView(c).s("availablePrice"), "planList" to arr(plans))
    }

    // ---- K. receipts
    post("/crm/sales/receipt/add-verify") { newReceipt(input(), "VEFIRY"); null }
    post("/crm/sales/receipt/add-reverse") {
        val b = input()
        val orig = t.need("receipt", b.first("verifyReceiptId"), "回款单")
        if (abs(b.first("repayTotalPrice", "price").toDoubleOrNull() ?: 0.0) > receiptView(orig).n("availablePrice") + CENT) fail("红冲金额不能大于可红冲金额")
        newReceipt(b.set("contractId", b.first("contractId").ifEmpty { orig.s("contractId") }), "REVERSE"); null
    }
    post("/crm/sales/receipt/add-bad-debt") { newReceipt(input(), "BAD_DEBT"); null }
    post("/crm/sales/receipt/edit") { update("receipt", input().also { it.remove("price") }, "回款单"); null }
    post("/crm/sales/receipt/delete") { t.need("receipt", this["id"], "回款单"); t.remove("receipt", this["id"]); null }
    post("/crm/sales/receipt/submit") {
        val r = t.need("receipt", this["id"], "回款单")
        r.set("status", "SUBMIT"); touch(r)
        users().filter { it.get("admin")?.asBoolean == true }.forEach { message(it.id, "REPAY_EXAMINE_TIP", "${me.s("realname")} 提交了回款单 ${r.s("code")}，请审核", r.id) }
        null
    }
    post("/crm/sales/receipt/audit") {
        val r = t.need("receipt", this["id"], "回款单")
        if (r.s("status") != "SUBMIT") fail("该回款单不在审核中")
        val pass = this["audit"] == "PASS"
        r.set("status", if (pass) "PASS" else "REFUSE").set("auditUser", me.s("realname")).set("auditTime", fmt(now())); touch(r)
        message(r.s("createBy"), "REPAY_EXAMINE_TIP", "回款单 ${r.s("code")} ${if (pass) "已审核通过" else "已被驳回"}", r.id)
        trend("${if (pass) "审核通过" else "驳回"}了回款单 ${ref(r.s("code"), r.id, "RECEIPT", click = true)}", "contractId" to r.s("contractId")); null
    }
    post("/crm/sales/receipt/revert") {
        val plan = t.all("plan").firstOrNull { it.s("code") == this["repayPlanCode"] } ?: fail("该回款计划不存在")
        t.all("receipt").filter { it.s("type") == "BAD_DEBT" }.forEach { r -> r.set("receiptPlans", arr(r.list("receiptPlans").filter { it.s("repayPlanId") != plan.id })) }
        t.all("receipt").removeIf { it.s("type") == "BAD_DEBT" && it.list("receiptPlans").isEmpty() }
        trend("恢复了回款计划 ${ref(plan.s("code"), plan.id, "REPAY_PLAN", click = true)}", "contractId" to plan.s("contractId")); null
    }
    get("/crm/sales/receipt/query/list", "ReceiptOrderList") {
        page(query(t.all("receipt").map { receiptView(it) }, "code type contractId customerId customerName leaderId verifyReceiptCode status", listOf(Triple("startTime", "endTime", "repayDate"))) { r ->
            (this["repayPlanCode"].isEmpty() || r.list("receiptPlans").any { it.s("repayPlanCode") == this["repayPlanCode"] }) &&
                (this["includeBadDebtFlag"] !in setOf("0", "false") || r.s("type") != "BAD_DEBT")
        })
    }
    get("/crm/sales/receipt/query/detail", "ReceivableOrderDetailEntity") { receiptView(t.need("receipt", this["id"], "回款单")) }
    get("/crm/sales/receipt/query/reverse", "List<ReceivableOrderDetailEntity>") { t.all("receipt").filter { it.s("verifyReceiptId") == this["id"] }.map { receiptView(it) } }

    // ---- N. invoices
    get("/crm/sales/invoice/query/list", "InvoiceList") {
        page(query(t.all("invoice").map { invoiceView(it) }, "status applyUserId customerId contractId")) { it }
    }
    get("/crm/sales/invoice/query/detail", "InvoiceDetailInfo") { invoiceView(t.need("invoice", this["id"], "发票")) }
    get("/crm/sales/invoice/query/detail/annex", "InvoiceAnnexInfo") { page(invoiceView(t.need("invoice", this["id"], "发票")).list("annexList")) }
    get("/crm/sales/invoice/query/ist-by-contract", "ContractAssociatedInvoiceInfo") {
        val c = t.need("contract", this["contractId"], "合同")
        val list = t.all("invoice").filter { it.s("contractId") == c.id }
        obj("list" to arr(list), "availablePrice" to contractView(c).s("unInvoicePrice"), "count" to list.size)
    }
    post("/crm/sales/invoice/add", "String") {
        val i = input()
        if (i.n("price") <= 0) fail("开票金额须大于0")
        val inv = create("invoice", i.set("status", "NORMAL"), "FP")
        trend("新建了发票 ${ref(inv.s("code"), inv.id, "INVOICE", click = true)}", "contractId" to inv.s("contractId"), "customerId" to inv.s("customerId"))
        inv.id
    }
    post("/crm/sales/invoice/edit") { update("invoice", input().also { it.remove("status") }, "发票"); null }
    post("/crm/sales/invoice/reverse") {
        val b = input()
        val orig = t.need("invoice", b.s("id"), "发票")
        val amount = abs(b.n("price"))
        if (amount <= 0 || amount > invoiceView(orig).n("unReversePrice") + CENT) fail("红冲金额不能大于未红冲金额")
        val red = create("invoice", b.set("status", "REVERSE").set("reverseCode", orig.s("code")).set("reverseId", orig.id).set("price", money(-amount)), "FP")
        trend("红冲了发票 ${ref(orig.s("code"), orig.id, "INVOICE", click = true)}", "contractId" to red.s("contractId")); null
    }
    post("/crm/sales/invoice/edit-reverse") { val b = input(); update("invoice", b.set("price", money(-abs(b.n("price")))).also { it.remove("status") }, "发票"); null }
    post("/crm/sales/invoice/abandon") { touch(t.need("invoice", this["id"], "发票").set("status", "INVALID")); null }
    post("/crm/sales/invoice/revert") { touch(t.need("invoice", this["id"], "发票").set("status", "NORMAL")); null }
    post("/crm/sales/invoice/delete") { t.need("invoice", this["id"], "发票"); t.remove("invoice", this["id"]); null }
    post("/crm/sales/invoice/delete-batch", "BatchDeleteInvoiceResultInfo") {
        report(this["ids"].split(',').filter { it.isNotEmpty() }.map { id -> (t.find("invoice", id)?.s("code") ?: id) to if (t.remove("invoice", id)) null else "该发票不存在" })
    }
}

/** change/leader/one: id, leaderId, isMoved (0 keeps the old leader as a team member). */
private fun Call.changeLeader(res: String, trendKey: String, what: String) {
    val o = t.need(res, this["id"], what)
    val to = user(this["leaderId"]) ?: fail("用户不存在")
    val old = o.s("leaderId")
    o.set("leaderId", to.id).set("leaderChangeTime", fmt(now())); names(o); touch(o)
    if (this["isMoved"] != "1" && old.isNotEmpty() && old != to.id) o.setPartake(o.partake() + old)
    trend("将负责人变更为 ${ref(to.s("realname"), to.id, "USER")}", trendKey to o.id)
}
