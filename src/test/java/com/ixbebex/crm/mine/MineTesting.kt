/*
 * Helpers shared by the mine tests: HTTP calls to Backend.server made as another account of the
 * tenant, a manual pause and resume of an activity, a ready-made picture-selector result, and a
 * click on the one visible view with a given id. Client's calls throw on any answer whose code is
 * not 200, so a seeding step fails at the call that went wrong.
 */
package com.ixbebex.crm.mine

import android.app.Activity
import android.content.Intent
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ixbebex.crm.testing.Backend
import com.ixbebex.crm.testing.SignedIn
import com.ixbebex.crm.testing.app
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from
import java.io.File
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.util.Base64

/** Calls to the stand-in as another client of the same tenant would make them (a colleague's phone). */
object Client {
    /**
     * One HttpClient is reused for every call.
     */
    private val http = HttpClient.newHttpClient()

    /**
     * Returns the accessToken of the login answer; a refused login already fails inside post
     * through its code check.
     */
    fun login(phone: String, password: String, tenant: String): String =
        post("sys/user/login", null, JsonObject().apply {
            addProperty("username", phone); addProperty("password", password); addProperty("tenantId", tenant)
        }).getAsJsonObject("data").get("accessToken").asString

    /**
     * The accessToken header is sent only when a token is given; login passes null.
     */
    fun post(path: String, token: String?, body: JsonObject): JsonObject {
        val request = HttpRequest.newBuilder(URI.create(Backend.server.baseUrl + path)).header("Content-Type", "application/json")
            .apply { if (token != null) header("accessToken", token) }
            .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build()
        // The body is parsed as a JSON object whatever the HTTP status, so an answer that is not
        // JSON throws here.
        val answer = JsonParser.parseString(http.send(request, HttpResponse.BodyHandlers.ofString()).body()).asJsonObject
        // Any code other than 200 throws IllegalStateException carrying the path and the whole
        // answer.
        check(answer.get("code").asInt == 200) { "$path: $answer" }
        return answer
    }

    /** Stores [bytes] on the stand-in's file store; the URL it is served from. */
    fun putFile(name: String, bytes: ByteArray): String {
        // The file store is served under oss/ of the backend's base URL, and the name is appended
        // as given.
        val url = Backend.server.baseUrl + "oss/" + name
        http.send(HttpRequest.newBuilder(URI.create(url)).PUT(HttpRequest.BodyPublishers.ofByteArray(bytes)).build(),
            HttpResponse.BodyHandlers.ofString())
        return url
    }
}

/** The system pauses and resumes an activity that another one covered and then uncovered. */
fun Activity.comeBack() {
    // Calls Activity's performPause and performResume by reflection; performResume takes a boolean
    // and a reason string, given false and "test".
    ReflectionHelpers.callInstanceMethod<Any>(Activity::class.java, this, "performPause")
    ReflectionHelpers.callInstanceMethod<Any>(Activity::class.java, this, "performResume", from(Boolean::class.javaPrimitiveType, false), from(String::class.java, "test"))
}

/**
 * A PNG image kept as Base64, written out as the picked file.
 */
private val PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")

/** What the picture selector hands back for one picked (cropped, compressed) picture. */
fun pickedPicture(name: String = "shot.png"): Intent {
    // Writes the image into cacheDir under name, replacing an earlier file of the same name.
    val file = File(app.cacheDir, name).apply { writeBytes(PNG) }
    // The same file serves as original, compressed and cropped path with both flags set, so
    // whichever path the app reads finds it.
    val media = LocalMedia().apply { path = file.path; compressPath = file.path; cutPath = file.path; isCompressed = true; isCut = true; mimeType = "image/png" }
    return PictureSelector.putIntentResult(arrayListOf(media))
}

/** Clicks the one shown view with [id] (e.g. the delete icon of the only row that shows one). */
fun Activity.clickShown(id: Int) {
    // Collects shown views with id, depth first; a view that is not shown drops its whole subtree,
    // because isShown is also false for its descendants.
    fun all(v: android.view.View): List<android.view.View> = when {
        !v.isShown -> emptyList()
        v is android.view.ViewGroup -> listOfNotNull(v.takeIf { it.id == id }) + (0 until v.childCount).flatMap { all(v.getChildAt(it)) }
        else -> listOfNotNull(v.takeIf { it.id == id })
    }
    // singleOrNull gives null for no match or several, so waitFor retries until exactly one shown
    // view carries the id.
    com.ixbebex.crm.testing.waitFor { all(window.decorView).singleOrNull() }.performClick()
}
