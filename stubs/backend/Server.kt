// Stand-in for the app's own CRM server, which can't be had: a small working replacement on
// 127.0.0.1 for the tests and the program's start. It speaks the protocol the client uses
// (shared notes BACKEND.md): envelope {code, message, data} with HTTP 200, access tokens with
// refresh, trial tenants that expire, and a per-tenant record store behind the CRM paths.
package backend

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.Executors

/** One request, as the handlers see it. */
class Call(
    val srv: BackendServer,
    val method: String,
    val path: String,
    val params: Map<String, String>,
    val body: JsonElement?,
    val header: (String) -> String?,
) {
    var vars: List<String> = emptyList()
    var session: Session? = null
    /** Set by a handler to send the user's permissions along (login). */
    var expand: JsonObject? = null
    val t: Tenant get() = session!!.tenant
    val me: JsonObject get() = session!!.user
    val meId: String get() = me.id

    /** A parameter from the query string, the form body or the JSON body; "" when absent. */
    operator fun get(name: String): String = params[name]?.trim() ?: ""

    /** The JSON body object, or the parameters as one when the call sent none. */
    fun input(): JsonObject = (body as? JsonObject)?.deepCopy()
        ?: JsonObject().also { o -> params.forEach { (k, v) -> if (k !in SIGNING) o.addProperty(k, v) } }

    fun user(id: String?): JsonObject? = srv.users.firstOrNull { it.id == id && it.s("tenantId") == t.id }
}

class Session(val access: String, val refresh: String, val user: JsonObject, val tenant: Tenant)

/** The common signing parameters that CommonParamsInterceptor appends to every URL: ignored. */
internal val SIGNING = setOf("", "appId", "appVer", "ts", "deviceId", "phoneBrand", "osChannel", "clientModel", "key")

private class Route(val method: String, val parts: List<String>, val open: Boolean, val types: List<String>, val handler: Call.() -> Any?)

class BackendServer private constructor() {
    private lateinit var http: HttpServer
    internal val data: JsonObject = BackendServer::class.java.getResourceAsStream("/backend/data.json")!!
        .reader(Charsets.UTF_8).use { JsonParser.parseReader(it).asJsonObject }
    internal val shapes = Shapes(data.getAsJsonObject("types"))
    private val routes = mutableListOf<Route>()
    internal val tenants = mutableListOf<Tenant>()
    internal val users = mutableListOf<JsonObject>()
    private val sessions = HashMap<String, Session>()
    private val refreshes = HashMap<String, Session>()
    internal val sms = mutableListOf<Triple<String, String, String>>() // phone, scene, code
    internal val files = HashMap<String, Pair<String, ByteArray>>()
    internal var appVersion: JsonObject? = null
    /** Plain HTML pages that the app's web views load, by path: open, from the query's parameters (null: 404). */
    internal val pages = HashMap<String, (Map<String, String>) -> String?>()
    private var userSeq = 0L
    private var tenantSeq = 0L
    internal val authVer = "1"

    val port: Int get() = http.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    companion object {
        /** Trial period of a tenant, from its application. */
        const val TRIAL_DAYS = 15L

        /** Starts a stand-in on [port] of 127.0.0.1 (0: any free port). */
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = 0): BackendServer = BackendServer().also { it.open(port) }
    }

    private fun open(port: Int) {
        sysRoutes()
        crmRoutes()
        salesRoutes()
        workRoutes()
        statRoutes()
        imRoutes()
        groupRoutes()
        http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.executor = Executors.newCachedThreadPool { r -> Thread(r, "backend").apply { isDaemon = true } }
        http.createContext("/") { ex -> try { serve(ex) } finally { ex.close() } }
        http.start()
    }

    fun stop() = http.stop(0)

    // ---- routing: a path with {name} parts; "open" routes need no access token

    internal fun get(path: String, type: String? = null, open: Boolean = false, h: Call.() -> Any?) = route("GET", path, type, open, h)
    internal fun post(path: String, type: String? = null, open: Boolean = false, h: Call.() -> Any?) = route("POST", path, type, open, h)

    private fun route(method: String, path: String, type: String?, open: Boolean, h: Call.() -> Any?) {
        routes += Route(method, split(path), open, type?.split('|') ?: emptyList(), h)
    }

    private fun split(path: String) = path.split('/').filter { it.isNotEmpty() }

    private fun match(method: String, parts: List<String>): Pair<Route, List<String>>? = routes
        .filter { r -> r.method == method && r.parts.size == parts.size && r.parts.indices.all { r.parts[it].startsWith("{") || r.parts[it] == parts[it] } }
        .minByOrNull { r -> r.parts.count { it.startsWith("{") } }
        ?.let { r -> r to r.parts.indices.filter { r.parts[it].startsWith("{") }.map { parts[it] } }

    // ---- HTTP

    private fun serve(ex: HttpExchange) {
        val path = ex.requestURI.rawPath
        val bytes = ex.requestBody.readBytes()
        if (path.startsWith("/oss/")) return oss(ex, path, bytes)
        val params = LinkedHashMap<String, String>()
        decode(ex.requestURI.rawQuery, params)
        pages[path]?.let { p -> return html(ex, synchronized(this) { p(params) }) }
        val ctype = ex.requestHeaders.getFirst("Content-Type") ?: ""
        var body: JsonElement? = null
        if (bytes.isNotEmpty()) {
            val text = String(bytes, Charsets.UTF_8)
            if (ctype.contains("x-www-form-urlencoded")) decode(text, params)
            else body = runCatching { JsonParser.parseString(text) }.getOrNull()
        }
        (body as? JsonObject)?.entrySet()?.forEach { (k, v) -> if (v.isJsonPrimitive && k !in params) params[k] = v.asString }
        val call = Call(this, ex.requestMethod, path, params, body) { ex.requestHeaders.getFirst(it) }
        val answer = synchronized(this) { answer(call) }
        val out = gson.toJson(answer).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
        ex.sendResponseHeaders(200, out.size.toLong())
        ex.responseBody.write(out)
    }

    private fun html(ex: HttpExchange, body: String?) {
        if (body == null) { ex.sendResponseHeaders(404, -1); return }
        val out = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>$body</body></html>".toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "text/html; charset=UTF-8")
        ex.sendResponseHeaders(200, out.size.toLong())
        ex.responseBody.write(out)
    }

    private fun decode(q: String?, into: MutableMap<String, String>) {
        q?.split('&')?.filter { it.isNotEmpty() }?.forEach {
            val i = it.indexOf('=')
            val k = URLDecoder.decode(if (i < 0) it else it.substring(0, i), "UTF-8")
            into[k] = if (i < 0) "" else URLDecoder.decode(it.substring(i + 1), "UTF-8")
        }
    }

    private fun answer(c: Call): JsonObject {
        val (r, vars) = match(c.method, split(c.path)) ?: return envelope(404, "no such path: ${c.method} ${c.path}", null)
        c.vars = vars
        return try {
            var expand: JsonElement? = null
            if (!r.open) {
                val s = sessions[c.header("accessToken") ?: ""] ?: return envelope(10000, "token invalid", null)
                if (!s.tenant.active) return envelope(80000, if (s.tenant.stopped) "企业已停用" else "企业试用已到期", null)
                c.session = s
                if (c.header("authVer") != authVer) expand = obj("auth" to auth(s.user))
            }
            val data = r.handler(c)
            val shaped = if (r.types.isEmpty() || data == null || data == Unit) json(if (data == Unit) null else data)
            else r.types.map { shapes.shape(json(data), it) }.reduce(::union)
            envelope(200, "操作成功", shaped).also { e -> (c.expand ?: expand)?.let { e.add("expand", it) } }
        } catch (f: Fail) {
            envelope(f.code, f.message ?: "", null)
        } catch (e: Exception) {
            e.printStackTrace()
            envelope(500, "服务器错误：$e", null)
        }
    }

    private fun envelope(code: Int, message: String, data: JsonElement?) =
        obj("code" to code, "message" to message).also { if (data != null && !data.isJsonNull) it.add("data", data) }

    // ---- files: the OSS stand-in (PUT or POST stores the bytes, GET serves them)

    private fun oss(ex: HttpExchange, path: String, bytes: ByteArray) {
        val out: ByteArray
        if (ex.requestMethod == "GET") {
            val f = synchronized(this) { files[path] }
            if (f == null) { ex.sendResponseHeaders(404, -1); return }
            ex.responseHeaders.add("Content-Type", f.first)
            out = f.second
        } else {
            // Uploads are kept only in this process's memory, keyed by path, and are lost when it
            // stops. Real object storage keeps them.
            synchronized(this) { files[path] = (ex.requestHeaders.getFirst("Content-Type") ?: "application/octet-stream") to bytes }
            out = gson.toJson(envelope(200, "操作成功", json("${baseUrl.removeSuffix("/")}$path"))).toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
        }
        ex.sendResponseHeaders(200, out.size.toLong())
        ex.responseBody.write(out)
    }

    // ---- sessions, tenants, accounts

    internal fun login(user: JsonObject, tenant: Tenant): Session {
        val s = Session(UUID.randomUUID().toString(), UUID.randomUUID().toString(), user, tenant)
        sessions[s.access] = s
        refreshes[s.refresh] = s
        return s
    }

    internal fun refresh(token: String): Session {
        val old = refreshes.remove(token) ?: fail("登录已失效，请重新登录", 10001)
        sessions.remove(old.access)
        return login(old.user, old.tenant)
    }

    internal fun newTenant(company: String, phone: String, contacts: String): Tenant {
        val start = now()
        val t = Tenant((++tenantSeq).toString(), company, phone, contacts, start, start.plusDays(TRIAL_DAYS))
        t.add("depart", obj("parentId" to "0", "departName" to company, "weight" to 0, "level" to 1, "invalid" to 0, "leader" to "",
            "remark" to "", "tenantId" to t.id, "createTime" to fmt(now()), "updateTime" to fmt(now())))
        tenants += t
        return t
    }

    internal fun newUser(t: Tenant, phone: String, realname: String, password: String, admin: Boolean, gender: String = "MALE"): JsonObject {
        val id = (++userSeq).toString()
        val root = t.all("depart").firstOrNull { it.s("parentId") == "0" }
        val u = obj(
            "id" to id, "userId" to id, "username" to phone, "phone" to phone, "password" to password,
            "realname" to realname, "gender" to gender, "tenantId" to t.id, "tenantName" to t.name,
            "userCode" to "U%06d".format(id.toInt()), "workNo" to id, "imToken" to "im-token-$id",
            "departId" to root?.id, "post" to if (admin) "管理员" else "职员", "status" to "NORMAL", "invalid" to "0",
            "isActive" to true, "callRemind" to 0, "workStatus" to "", "avatar" to "", "email" to "", "wechat" to "", "qq" to "",
            "roleNames" to if (admin) "超级管理员" else "员工", "roleIds" to if (admin) "1" else "2", "admin" to admin,
            "createTime" to fmt(now()), "entryDate" to day(now()),
        )
        users += u
        if (admin && root != null && root.s("leader").isEmpty()) root.set("leader", id)
        return u
    }

    /** The permissions of a user: every module, menu and operation of the app; SUPERADMIN for the tenant's admin. */
    internal fun auth(user: JsonObject): JsonObject {
        val a = data.getAsJsonObject("auth")
        fun codes(k: String) = arr(a.getAsJsonArray(k).map { obj("name" to str(it), "code" to str(it)) })
        return obj(
            "operateAuth" to codes("operateAuth"), "productAuth" to codes("productAuth"), "moduleAuth" to codes("moduleAuth"),
            "menuAuth" to codes("menuAuth"), "roleAuth" to arr(if (user.get("admin")?.asBoolean == true) listOf(obj("name" to "超级管理员", "code" to "SUPERADMIN")) else emptyList()),
            "authVer" to authVer,
        )
    }

    internal fun sendSms(phone: String, scene: String): String {
        val code = (100000 + java.util.Random().nextInt(900000)).toString()
        sms += Triple(phone, scene, code)
        // The code is only printed to the console and kept in memory, so no message ever reaches
        // the phone, unlike a real SMS send.
        println("[backend] SMS to $phone ($scene): $code")
        return code
    }

    internal fun smsOk(phone: String, code: String, scene: String? = null): Boolean =
        code.isNotEmpty() && sms.lastOrNull { it.first == phone && (scene == null || it.second == scene) }?.third == code

    // ---- test-only controls (plain methods, no HTTP path reaches them)

    /** The last SMS code "sent" to [phone], or null. */
    fun lastSmsCode(phone: String): String? = synchronized(this) { sms.lastOrNull { it.first == phone }?.third }

    /** Id of the tenant that [phone] applied for (its first account), or null. */
    fun tenantOf(phone: String): String? = synchronized(this) { users.firstOrNull { it.s("phone") == phone }?.s("tenantId") }

    /** Stops a tenant: every call of its users answers 80000 from now on. */
    fun stopTenant(tenantId: String) = synchronized(this) { tenant(tenantId).stopped = true }

    /** Moves a tenant's trial period by [days] (negative: into the past, e.g. -TRIAL_DAYS ends it now). */
    fun moveTenantDates(tenantId: String, days: Long) = synchronized(this) {
        tenant(tenantId).apply { start = start.plusDays(days); end = end.plusDays(days) }
        Unit
    }

    /** Adds a colleague account to a tenant (in its root department); returns the new user's id. */
    fun addColleague(tenantId: String, phone: String, realname: String, password: String = "abc123456"): String =
        synchronized(this) { newUser(tenant(tenantId), phone, realname, password, admin = false).id }

    /** Copies of the stored records of [resource] (e.g. "customer", "contract", "trend") in a tenant. */
    fun records(tenantId: String, resource: String): List<JsonObject> =
        synchronized(this) { if (resource == "user") users.filter { it.s("tenantId") == tenantId }.map { it.copy() } else tenant(tenantId).all(resource).map { it.copy() } }

    /** Makes the app-version answer offer [version] (upgrade 1) with the APK at [url]. */
    fun setAppVersion(version: String, versionCode: Int, url: String, force: Boolean = false) = synchronized(this) {
        appVersion = obj("version" to version, "versionCode" to versionCode, "upgrade" to 1, "forceUpgrade" to if (force) 1 else 0,
            "needRemind" to 1, "upgradeLog" to "", "channel" to "", "url" to url)
    }

    internal fun sessionOf(token: String?): Session? = sessions[token ?: ""]

    private fun tenant(id: String) = tenants.firstOrNull { it.id == id } ?: throw IllegalArgumentException("no tenant $id")
}
