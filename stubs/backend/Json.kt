// Stand-in for the app's CRM server (see Server.kt): JSON, date and response-shape helpers.
package backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

internal val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

/** A failed call: answered with HTTP 200 and this code and message in the envelope. */
class Fail(val code: Int, message: String) : Exception(message)

fun fail(message: String, code: Int = 500): Nothing = throw Fail(code, message)

fun json(v: Any?): JsonElement = when (v) {
    null -> JsonNull.INSTANCE
    is JsonElement -> v
    else -> gson.toJsonTree(v)
}

fun obj(vararg pairs: Pair<String, Any?>): JsonObject =
    JsonObject().also { o -> pairs.forEach { (k, v) -> if (v != null) o.add(k, json(v)) } }

fun arr(items: Iterable<Any?>): JsonArray = JsonArray().also { a -> items.forEach { a.add(json(it)) } }

/** Text of a member: "" when absent or null; integral numbers without a decimal point. */
fun JsonObject.s(k: String): String = str(get(k))

fun str(e: JsonElement?): String = when {
    e == null || e.isJsonNull -> ""
    e.isJsonPrimitive && e.asJsonPrimitive.isNumber -> num(e.asDouble)
    e.isJsonPrimitive -> e.asString
    else -> e.toString()
}

fun num(d: Double): String = if (d == Math.floor(d) && Math.abs(d) < 1e15) d.toLong().toString() else d.toString()

fun money(d: Double): String = String.format("%.2f", d)

/** Number of a member: 0 when absent or not numeric. */
fun JsonObject.n(k: String): Double = s(k).replace(",", "").toDoubleOrNull() ?: 0.0

val JsonObject.id: String get() = s("id")

fun JsonObject.has(k: String, v: String) = s(k) == v

fun JsonObject.set(k: String, v: Any?): JsonObject = apply { if (v == null) remove(k) else add(k, json(v)) }

fun JsonObject.copy(): JsonObject = deepCopy()

/** Members of [from] written over this object: an update merges, it never replaces. */
fun JsonObject.merge(from: JsonObject, skip: Set<String> = emptySet()): JsonObject = apply {
    for ((k, v) in from.entrySet()) if (k !in skip && !v.isJsonNull) add(k, v.deepCopy())
}

/** A comma list member (or JSON array) as a list of non-empty texts. */
fun JsonObject.ids(k: String): List<String> = idList(get(k))

fun idList(e: JsonElement?): List<String> = when {
    e == null || e.isJsonNull -> emptyList()
    e.isJsonArray -> e.asJsonArray.map { if (it.isJsonObject) it.asJsonObject.s("userId").ifEmpty { it.asJsonObject.id } else str(it) }
    else -> str(e).split(',').map { it.trim() }.filter { it.isNotEmpty() }
}

fun JsonObject.list(k: String): List<JsonObject> =
    get(k)?.takeIf { it.isJsonArray }?.asJsonArray?.filter { it.isJsonObject }?.map { it.asJsonObject } ?: emptyList()

// ---- dates: the client sends yyyy-MM-dd, yyyy-MM-dd HH:mm and unpadded yyyy-M-d alike

private val TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
private val DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd")

fun now(): LocalDateTime = LocalDateTime.now().withNano(0)
fun fmt(t: LocalDateTime): String = t.format(TIME)
fun day(t: LocalDateTime): String = t.format(DAY)
fun day(d: LocalDate): String = d.format(DAY)
fun millis(t: LocalDateTime): Long = t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

/** Lenient parse; [end] makes a bare date (or month) mean its last moment. Epoch millis too. */
fun parseTime(s: String?, end: Boolean = false): LocalDateTime? {
    val t = s?.trim() ?: return null
    if (t.isEmpty()) return null
    if (t.length >= 12 && t.all { it.isDigit() }) return LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(t.toLong()), ZoneId.systemDefault())
    val p = t.split(Regex("[^0-9]+")).filter { it.isNotEmpty() }.map { it.toInt() }
    if (p.isEmpty() || p[0] < 1000) return null
    return try {
        when (p.size) {
            1 -> LocalDateTime.of(p[0], 1, 1, 0, 0).let { if (end) it.plusYears(1).minusSeconds(1) else it }
            2 -> LocalDateTime.of(p[0], p[1], 1, 0, 0).let { if (end) it.plusMonths(1).minusSeconds(1) else it }
            3 -> LocalDateTime.of(p[0], p[1], p[2], 0, 0).let { if (end) it.plusDays(1).minusSeconds(1) else it }
            4 -> LocalDateTime.of(p[0], p[1], p[2], p[3], 0)
            5 -> LocalDateTime.of(p[0], p[1], p[2], p[3], p[4])
            else -> LocalDateTime.of(p[0], p[1], p[2], p[3], p[4], p[5])
        }
    } catch (e: Exception) { null }
}

/** True when [v] lies in [from, to]; empty bounds are open, a bare date bound covers its day. */
fun inRange(v: String, from: String?, to: String?): Boolean {
    if (from.isNullOrBlank() && to.isNullOrBlank()) return true
    val t = parseTime(v) ?: return false
    parseTime(from)?.let { if (t < it) return false }
    parseTime(to, end = true)?.let { if (t > it) return false }
    return true
}

/** Both shapes of one answer in one (a path that two client classes read): fields of both, element by element. */
fun union(a: JsonElement, b: JsonElement): JsonElement = when {
    a.isJsonObject && b.isJsonObject -> a.asJsonObject.deepCopy().also { o ->
        for ((k, v) in b.asJsonObject.entrySet()) o.add(k, o.get(k)?.let { union(it, v) } ?: v)
    }
    a.isJsonArray && b.isJsonArray && a.asJsonArray.size() == b.asJsonArray.size() ->
        arr(a.asJsonArray.zip(b.asJsonArray).map { (x, y) -> union(x, y) })
    else -> a
}

// ---- response shapes: every field that the client's class declares is sent

/**
 * The field lists of the client's response classes ("types" in data.json, e.g.
 * {"CustomerInfo": {"id": "Int", "name": "String?", "tagVOList": "List<TagInfo>", ...}}).
 * A non-null field missing from the data gets its type's default ("", 0, false, [], {...});
 * a nullable one stays out unless the data has it.
 */
class Shapes(private val types: JsonObject) {
    fun shape(v: JsonElement?, type: String): JsonElement {
        val nullable = type.endsWith("?")
        val t = type.removeSuffix("?")
        if ((v == null || v.isJsonNull) && nullable) return JsonNull.INSTANCE
        val generic = Regex("^([\\w.]+)<(.+)>$").find(t)
        if (generic != null) {
            val (base, arg) = generic.destructured
            if (base == "List") return arr(if (v != null && v.isJsonArray) v.asJsonArray.map { shape(it, arg) } else emptyList())
            return shapeClass(v, base, arg)
        }
        return when (t) {
            "String" -> JsonPrimitive(str(v))
            "Int", "Long" -> JsonPrimitive(whole(v))
            "Double", "Float" -> JsonPrimitive(str(v).toDoubleOrNull() ?: 0.0)
            "Boolean" -> JsonPrimitive(v != null && v.isJsonPrimitive && (str(v) == "true" || str(v) == "1"))
            "Any", "T" -> v ?: JsonPrimitive("")
            else -> shapeClass(v, t, null)
        }
    }

    private fun whole(v: JsonElement?): Long {
        val s = str(v)
        return s.toDoubleOrNull()?.toLong() ?: parseTime(s)?.let { millis(it) } ?: 0L
    }

    private fun shapeClass(v: JsonElement?, name: String, arg: String?): JsonElement {
        val fields = types.getAsJsonObject(name) ?: return v ?: JsonObject()
        val src = if (v != null && v.isJsonObject) v.asJsonObject else JsonObject()
        val out = JsonObject()
        for ((f, ft) in fields.entrySet()) {
            val ftype = ft.asString.let { if (arg != null) it.replace(Regex("\\bT\\b"), arg) else it }
            val r = shape(src.get(f), ftype)
            if (!r.isJsonNull) out.add(f, r)
        }
        return out
    }
}
