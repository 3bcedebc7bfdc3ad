// Stand-in for the app's CRM server (see Server.kt): to-dos and their comments and clock-ins,
// schedules, tasks, work reports and business cards (/work/office/**), with the calendar
// groupings computed from the stored records.
package backend

import com.google.gson.JsonObject
import java.time.LocalDate

// ---- to-dos ("backlog")

private fun Call.brief(res: String, id: String) = t.find(res, id)?.let { obj("id" to it.id, "name" to it.s("name"), "code" to it.s("code"), "avatar" to "") }

internal fun Call.todoView(b: JsonObject): JsonObject {
    val creator = user(b.s("createBy"))
    val customers = (b.ids("customerIds") + b.s("customerId")).filter { it.isNotEmpty() }.distinct()
    return b.copy().set("backlogPartakeVoList", arr(b.ids("partakes").mapNotNull { user(it) }.map { userView(it) }))
        .set("customerList", arr(customers.mapNotNull { brief("customer", it) })).set("saleChanceList", arr(b.ids("chanceIds").mapNotNull { brief("chance", it) }))
        .set("contractList", arr(b.ids("contractIds").mapNotNull { brief("contract", it) })).set("userId", b.s("createBy"))
        .set("realname", creator?.s("realname")).set("avatar", creator?.s("avatar")).set("userCode", creator?.s("userCode"))
        .set("createUser", if (b.s("createBy") == meId) 0 else 1).set("status", if (todoDone(b)) "COMPLETED" else "un-start")
        .set("relationBusiness", if (customers.isNotEmpty() || b.ids("chanceIds").isNotEmpty() || b.ids("contractIds").isNotEmpty()) 1 else 0)
        .set("partakes", arr(b.ids("partakes")))
}

private fun Call.mine(b: JsonObject) = b.s("createBy") == meId || meId in b.ids("partakes")

/** A to-do the current user may see: 24000 once deleted, 24006 once removed from its team. */
private fun Call.todo(id: String): JsonObject {
    val b = t.find("backlog", id) ?: fail("该待办已被删除", 24000)
    if (meId in b.ids("removed") && !mine(b)) fail("您已被移出该待办", 24006)
    return b
}

private fun Call.saveTodo(b: JsonObject, old: JsonObject?): JsonObject {
    if (b.s("title").isEmpty() && old == null) fail("待办标题不能为空")
    if (b.has("partakes")) b.set("partakes", b.ids("partakes").joinToString(","))
    val o = if (old == null) create("backlog", b) else update("backlog", b)
    if (old != null) o.set("removed", (o.ids("removed") + (old.ids("partakes") - o.ids("partakes").toSet())).distinct().joinToString(","))
    o.ids("partakes").filter { it != meId }.forEach { t.add("message", obj("userId" to it, "type" to "TASK_TIP", "content" to "${me.s("realname")} 邀请你参与待办「${o.s("title")}」", "sourceId" to o.id, "createTime" to fmt(now()))) }
    (o.ids("customerIds") + o.s("customerId")).filter { it.isNotEmpty() }.distinct().forEach { trend("${if (old == null) "新建" else "编辑"}了待办「${o.s("title")}」", "customerId" to it) }
    return todoView(o)
}

/** Day entries {date, currentDate, existBacklog, backlogVOS} from [first] to [last] of [items] placed by [dayOf]. */
private fun Call.days(first: LocalDate, last: LocalDate, items: List<JsonObject>, dayOf: (JsonObject) -> List<LocalDate>, view: (JsonObject) -> JsonObject): List<JsonObject> =
    generateSequence(first) { it.plusDays(1) }.takeWhile { it <= last }.map { d ->
        val list = items.filter { d in dayOf(it) }.map(view)
        obj("date" to day(d), "currentDate" to (d == LocalDate.now()), "existBacklog" to if (list.isEmpty()) 0 else 1, "backlogVOS" to arr(list))
    }.toList()

private fun Call.comments(res: String, parentKey: String, parent: String): List<JsonObject> {
    val before = parseTime(this["beginTime"])
    val size = this["pageSize"].toIntOrNull() ?: 20
    return t.all(res).filter { it.s(parentKey) == parent && (before == null || parseTime(it.s("createTime"))!! < before) }
        .sortedByDescending { it.id.toLong() }.take(size).map { c -> user(c.s("userId")).let { u -> c.copy().set("realname", u?.s("realname")).set("avatar", u?.s("avatar")).set("userCode", u?.s("userCode")) } }
}

// ---- schedules and tasks

private fun Call.taskView(k: JsonObject): JsonObject {
    val done = k.s("completed") == "true"
    val started = parseTime(k.s("startTime"))?.let { it <= now() } ?: true
    val status = if (done) "completed" else if (started) "process" else "un-start"
    return k.copy().set("principals", arr(k.ids("principals").mapNotNull { user(it) }.map { userView(it) }))
        .set("participants", arr(k.ids("participants").mapNotNull { user(it) }.map { userView(it) }))
        .set("principal", meId in k.ids("principals")).set("realname", realname(k.s("createBy"))).set("userId", k.s("createBy"))
        .set("status", status).set("taskStatus", status).set("expired", !done && (parseTime(k.s("endTime"))?.let { it < now() } ?: false))
        .set("startTimeStr", k.s("startTime")).set("endTimeStr", k.s("endTime")).set("completeTimeStr", k.s("completeTime"))
}

/** Days of [first]..[last] on which a schedule occurs: its own days, or its repeat weekdays (0 = Sunday) from its start on. */
private fun occurs(s: JsonObject, first: LocalDate, last: LocalDate): List<LocalDate> {
    val start = parseTime(s.s("startTime"))?.toLocalDate() ?: return emptyList()
    val end = parseTime(s.s("endTime"))?.toLocalDate() ?: start
    val skip = s.ids("skipDates"); val until = parseTime(s.s("until"))?.toLocalDate()
    val weekdays = s.ids("repeat").mapNotNull { it.toIntOrNull() }.map { it % 7 }
    return generateSequence(first) { it.plusDays(1) }.takeWhile { it <= last }.filter { d ->
        day(d) !in skip && (until == null || d < until) &&
            if (weekdays.isEmpty()) d in start..end else d >= start && d.dayOfWeek.value % 7 in weekdays
    }.toList()
}

private fun Call.involved(k: JsonObject) = k.s("createBy") == meId || meId in k.ids("principals") || meId in k.ids("participants")

private fun Call.task(id: String): JsonObject {
    val k = t.find("task", id) ?: fail("该任务已被删除", 24000)
    if (!involved(k) && meId in k.ids("removed")) fail("您已被移出该任务", 24006)
    return k
}

private fun monthOf(s: String): Pair<LocalDate, LocalDate> {
    val d = parseTime(s)?.toLocalDate() ?: LocalDate.now()
    return d.withDayOfMonth(1) to d.withDayOfMonth(d.lengthOfMonth())
}

// ---- reports

private fun Call.reportUser(id: String) = user(id)?.let { obj("userId" to it.id, "realname" to it.s("realname"), "avatar" to it.s("avatar"), "departName" to departName(it.s("departId")), "post" to it.s("post")) }

private fun Call.reportView(r: JsonObject) = r.copy().set("userVO", reportUser(r.s("createBy"))).set("commentCount", t.all("reportComment").count { it.s("workReportId") == r.id }.toString())
    .set("reviewList", arr(r.ids("reviewList").mapNotNull { reportUser(it) })).set("ccList", arr(r.ids("ccList").mapNotNull { reportUser(it) }))

/** The fields of a card's page, with their labels. */
private val CARD_FIELDS = listOf("post" to "职位", "departName" to "部门", "companyName" to "公司", "phone" to "电话", "email" to "邮箱",
    "wechat" to "微信", "qq" to "QQ", "address" to "地址", "companyIntroduction" to "公司简介")

internal fun BackendServer.workRoutes() {
    // ---- S. to-dos
    get("/work/office/backlog/business", "List<CustomerBusinessModel>") { t.all("backlogBusiness") }
    post("/work/office/backlog/add", "ToDoDetail") { saveTodo(input(), null) }
    post("/work/office/backlog/update", "ToDoDetail") { val b = input(); saveTodo(b, todo(b.s("id")).copy()) }
    get("/work/office/backlog/backlog-detail", "ToDoDetail") { todoView(todo(this["id"])) }
    post("/work/office/backlog/delete") { todo(this["id"]); t.remove("backlog", this["id"]); null }
    get("/work/office/backlog/my-backlog", "ToDoList") {
        val done = this["status"] == "COMPLETED"
        val rows = t.all("backlog").filter { mine(it) && todoDone(it) == done && when (this["type"].uppercase()) {
            "CREATE" -> it.s("createBy") == meId
            "PARTAKE", "JOIN" -> meId in it.ids("partakes")
            else -> true
        } }.sortedBy { it.s("backlogTime") }
        page(if (done) rows.reversed() else rows) { todoView(it) }
    }
    get("/work/office/backlog/business-backlog", "ToDoList") {
        val type = this["businessType"].lowercase()
        val field = when { "contract" in type -> "contractIds"; "chance" in type -> "chanceIds"; else -> "customerIds" }
        val done = this["status"] == "COMPLETED"
        page(t.all("backlog").filter { b -> (this["businessId"] in b.ids(field) || (field == "customerIds" && b.s("customerId") == this["businessId"])) && todoDone(b) == done }
            .sortedBy { it.s("backlogTime") }.let { if (done) it.reversed() else it }) { todoView(it) }
    }
    get("/work/office/backlog/list", "List<ScheduleTaskList>") {
        val (first, last) = if (this["days"] == "1") (parseTime(this["date"])?.toLocalDate() ?: LocalDate.now()).let { it to it } else monthOf(this["date"])
        days(first, last, t.all("backlog").filter { mine(it) }, { listOfNotNull(parseTime(it.s("backlogTime"))?.toLocalDate()) }) { todoView(it) }
    }
    post("/work/office/backlog/share-message") {
        val b = todo(this["id"])
        // Recorded, and delivered to each target (a group's id or a user's) as RC:BackLogMsg, whose card shows name and time.
        val share = t.add("share", obj("backlogId" to b.id, "fromUserId" to meId, "targetIds" to this["targetIds"].trim(',').trim(), "createTime" to fmt(now()),
            "content" to obj("dataId" to b.id, "time" to b.s("backlogTime"), "content" to b.s("title"), "name" to me.s("realname"))))
        val card = gson.toJson(obj("dataId" to b.id, "time" to b.s("backlogTime"), "content" to b.s("title"), "name" to b.s("title")))
        share.ids("targetIds").forEach { srv.imSend(t, meId, t.imTargetType(it), it, "RC:BackLogMsg", card, 3) }
        null
    }
    post("/work/office/backlog-comment/add", "ToDoComment") {
        val b = todo(this["backlogId"])
        if (this["comments"].isEmpty()) fail("评论内容不能为空")
        val c = t.add("backlogComment", obj("backlogId" to b.id, "comments" to this["comments"], "userId" to meId, "tenantId" to t.id, "createTime" to fmt(now()), "updateTime" to fmt(now())))
        c.copy().set("realname", me.s("realname")).set("avatar", me.s("avatar"))
    }
    get("/work/office/backlog-comment/list", "List<ToDoComment>") { comments("backlogComment", "backlogId", todo(this["backlogId"]).id) }
    post("/work/office/backlog-comment/delete") { t.need("backlogComment", this["id"], "评论"); t.remove("backlogComment", this["id"]); null }

    // ---- T. clock-in for a to-do
    // not clocked yet: a state with no clock times, which the client shows as "arrival clock-in"
    get("/work/office/backlog-clock/has-clock", "SignInStateInfo") { t.all("clock").firstOrNull { it.s("backlogId") == this["backlogId"] && it.s("userId") == meId }
        ?: obj("backlogId" to this["backlogId"], "userId" to meId, "clockStartTime" to "", "clockEndTime" to "") }
    post("/work/office/backlog-clock/clock") {
        val b = todo(this["backlogId"])
        val c = t.all("clock").firstOrNull { it.s("backlogId") == b.id && it.s("userId") == meId }
            ?: t.add("clock", obj("backlogId" to b.id, "userId" to meId, "realname" to me.s("realname"), "departName" to departName(me.s("departId")),
                "title" to b.s("title"), "backlogTime" to b.s("backlogTime"), "tenantId" to t.id, "createTime" to fmt(now()), "clockStartTime" to fmt(now())))
        if (c.s("clockStartTime") != fmt(now())) c.set("clockEndTime", fmt(now()))
        c.set("latitude", this["latitude"]).set("longitude", this["longitude"]).set("addr", this["addr"]).set("updateTime", fmt(now())); null
    }

    // ---- U. schedules
    post("/work/office/schedule/add") { val s = input(); if (s.s("content").isEmpty()) fail("日程内容不能为空"); create("schedule", s); null }
    post("/work/office/schedule/update") { update("schedule", input(), "日程"); null }
    get("/work/office/schedule/{id}", "ScheduleTask") {
        val s = t.need("schedule", vars[0], "日程")
        s.copy().set("startTimeStr", s.s("startTime")).set("endTimeStr", s.s("endTime")).set("userId", s.s("createBy")).set("realname", realname(s.s("createBy")))
    }
    post("/work/office/schedule/delete/{id}") {
        val s = t.need("schedule", vars[0], "日程")
        when (this["type"]) {
            "current" -> if (s.s("repeat").isEmpty()) t.remove("schedule", s.id) else s.set("skipDates", (s.ids("skipDates") + this["date"]).joinToString(","))
            "after" -> s.set("until", this["date"])
            else -> t.remove("schedule", s.id)
        }; null
    }

    // ---- U. tasks and their comments
    fun Call.saveTask(k: JsonObject, old: JsonObject?) {
        if (old == null && k.s("content").isEmpty()) fail("任务内容不能为空")
        listOf("principals", "participants").forEach { if (k.has(it)) k.set(it, k.ids(it).joinToString(",")) }
        val o = if (old == null) create("task", k) else update("task", k, "任务")
        if (old != null) o.set("removed", (o.ids("removed") + (old.ids("principals") + old.ids("participants"))
            .filter { it !in o.ids("principals") && it !in o.ids("participants") }).distinct().joinToString(","))
    }
    post("/work/office/schedule-task/add") { saveTask(input(), null); null }
    post("/work/office/schedule-task/update") { val k = input(); saveTask(k, task(k.s("id")).copy()); null }
    get("/work/office/schedule-task/{id}", "ScheduleTask") { taskView(task(vars[0])) }
    post("/work/office/schedule-task/complete/{id}") { val k = task(vars[0]); k.set("completed", true).set("completeTime", fmt(now())); touch(k); null }
    post("/work/office/schedule-task/delete-task/{id}") { task(vars[0]); t.remove("task", vars[0]); null }
    get("/work/office/schedule-task/my-task", "MyTaskList") {
        val type = this["type"].lowercase()
        page(t.all("task").filter { involved(it) }.filter { k -> when {
            type == "create" -> k.s("createBy") == meId
            "princip" in type || "charge" in type -> meId in k.ids("principals")
            "partic" in type || "partake" in type -> meId in k.ids("participants")
            else -> true
        } }.map { taskView(it) }.filter { this["status"].isEmpty() || it.s("status") == this["status"] }.sortedByDescending { it.s("startTime") })
    }
    val calendar: Call.(LocalDate, LocalDate) -> List<JsonObject> = { first, last ->
        val items = t.all("schedule").filter { it.s("createBy") == meId } + t.all("task").filter { involved(it) }
        days(first, last, items, { s -> if (s.has("principals") || s.has("participants")) listOfNotNull(parseTime(s.s("startTime"))?.toLocalDate()) else occurs(s, first, last) }) { it }
    }
    get("/work/office/schedule-task/list-app", "List<ScheduleTaskList>") { val (a, b) = monthOf(this["date"]); calendar(a, b).filter { it.s("existBacklog") == "1" } }
    get("/work/office/schedule-task/list-by-date", "ScheduleTaskList") { val d = parseTime(this["date"])?.toLocalDate() ?: LocalDate.now(); calendar(d, d).first() }
    post("/work/office/task-comment/add", "Comments") {
        val b = input()
        val k = task(b.s("scheduleTaskId"))
        if (b.s("comments").isEmpty()) fail("评论内容不能为空")
        t.add("taskComment", obj("scheduleTaskId" to k.id, "comments" to b.s("comments"), "userId" to meId, "createTime" to fmt(now())))
            .copy().set("realname", me.s("realname")).set("avatar", me.s("avatar")).set("userCode", me.s("userCode"))
    }
    get("/work/office/schedule-task/schedule-task-comment", "List<Comments>") { comments("taskComment", "scheduleTaskId", task(this["scheduleTaskId"]).id) }
    post("/work/office/task-comment/delete/{id}") { t.need("taskComment", vars[0], "评论"); t.remove("taskComment", vars[0]); null }

    // ---- V. work reports
    post("/work/office/work-report/add") {
        val r = input()
        if (r.s("content").isEmpty()) fail("汇报内容不能为空")
        listOf("reviewList", "ccList").forEach { r.set(it, r.ids(it).joinToString(",")) }
        create("report", r)
        r.ids("reviewList").forEach { t.add("message", obj("userId" to it, "type" to "REPORT_TIP", "content" to "${me.s("realname")} 提交了工作汇报", "sourceId" to r.id, "createTime" to fmt(now()))) }
        null
    }
    get("/work/office/work-report/query/list", "ReportList") {
        page(query(t.all("report"), "type", listOf(Triple("startDate", "endDate", "createTime")), scoped = false) { r -> when (this["dataType"]) {
            "REVIEW" -> meId in r.ids("reviewList")
            "CC" -> meId in r.ids("ccList")
            else -> r.s("createBy") == meId
        } }) { reportView(it) }
    }
    get("/work/office/work-report/query/detail", "ReportDetail") { reportView(t.find("report", this["id"]) ?: fail("该汇报已被删除", 24000)) }
    post("/work/office/work-report/delete") { t.find("report", this["id"]) ?: fail("该汇报已被删除", 24000); t.remove("report", this["id"]); null }
    post("/work/office/work-report/comment/add") {
        val r = t.find("report", this["workReportId"]) ?: fail("该汇报已被删除", 24000)
        if (this["content"].isEmpty()) fail("评论内容不能为空")
        t.add("reportComment", obj("workReportId" to r.id, "content" to this["content"], "userId" to meId, "createTime" to fmt(now()))); null
    }
    get("/work/office/work-report/comment/list", "ReportCommentList") {
        t.find("report", this["workReportId"]) ?: fail("该汇报已被删除", 24000)
        page(t.all("reportComment").filter { it.s("workReportId") == this["workReportId"] }.reversed()) { c -> c.copy().set("realname", realname(c.s("userId"))).set("avatar", user(c.s("userId"))?.s("avatar")) }
    }
    post("/work/office/work-report/comment/delete") { t.need("reportComment", this["id"], "评论"); t.remove("reportComment", this["id"]); null }

    // ---- W. business cards
    fun Call.cardView(c: JsonObject) = c.copy().set("businessCardAddress", "${srv.baseUrl}page/card")
    get("/work/office/business/card/list", "List<CardDetail>") { t.all("card").filter { it.s("userId") == meId }.map { cardView(it) } }
    get("/work/office/business/card/detail", "CardDetail") { cardView(t.need("card", this["id"], "名片")) }
    pages["/page/card"] = { p ->
        tenants.firstOrNull { it.id == p["tenantId"] }?.find("card", p["id"])?.let { c ->
            "<h1>${c.s("realname")}</h1>" + CARD_FIELDS.filter { c.s(it.first).isNotEmpty() }.joinToString("") { (k, label) -> "<p>$label：${c.s(k)}</p>" }
        }
    }
    post("/work/office/business/card/add") {
        val c = input()
        if (c.s("realname").isEmpty()) fail("姓名不能为空")
        val first = t.all("card").none { it.s("userId") == meId }
        listOf("address", "avatar", "company", "depart", "email", "phone", "post", "qq", "wechat").forEach { c.set("${it}Show", 1) }
        t.add("card", c.set("userId", meId).set("choseFlag", if (first) 1 else 0).set("createTime", fmt(now()))); null
    }
    post("/work/office/business/card/edit") {
        val c = input()
        val old = t.need("card", c.s("id"), "名片")
        old.merge(c, setOf("id", "userId")); null
    }
    post("/work/office/business/card/update-chose") {
        val c = t.need("card", this["id"], "名片")
        t.all("card").filter { it.s("userId") == meId }.forEach { it.set("choseFlag", if (it === c) 1 else 0) }; null
    }
    post("/work/office/business/card/delete") { t.need("card", this["id"], "名片"); t.remove("card", this["id"]); null }
}
