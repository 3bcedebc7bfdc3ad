/*
 * Holds the one backend server of the test JVM and creates the trial accounts that tests sign in
 * with, through the same HTTP calls as the app's trial form.
 */
package com.ixbebex.crm.testing

import backend.BackendServer
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.util.concurrent.atomic.AtomicLong

/** The backend stand-in of the test JVM, and the server-side steps that a test needs before the app runs. */
object Backend {

    val server: BackendServer by lazy {
        // Runs on first use, which the CrmTestRunner constructor causes before any app exists.
        BackendServer.start().also { System.setProperty("crm.backend.url", it.baseUrl) }
    }

    /**
     * Start is 13_000_000_000 plus the clock in microseconds modulo 900_000_000, then one more per
     * call: a clock of 1_234_567_890_123 gives 13667890124 first.
     */
    private val phones = AtomicLong(13_000_000_000L + (System.nanoTime() / 1000) % 900_000_000L)

    /** A phone number that no account has yet. */
    fun newPhone(): String = phones.incrementAndGet().toString()

    /** Applies for a trial as the app's ApplyTrialActivity does (SMS code, then the application): the password. */
    fun applyForTrial(phone: String, company: String = "测试公司$phone", contacts: String = "张三"): String {
        post("sys/message/sms/send", JsonObject().apply { addProperty("phone", phone); addProperty("scene", "USER_APPLY") })
        val answer = post("sys/user/apply-app", JsonObject().apply {
            addProperty("company", company); addProperty("phone", phone); addProperty("contacts", contacts)
            // The code is read back from the server's record of the last SMS sent to this phone.
            addProperty("smsCode", server.lastSmsCode(phone))
        })
        return answer.getAsJsonObject("data").get("password").asString
    }

    /** The tenant of the account of [phone]. */
    fun tenantOf(phone: String): String = server.tenantOf(phone)!!

    /**
     * Sends no access token, since these calls come before any login.
     */
    private fun post(path: String, body: JsonObject): JsonObject {
        val request = HttpRequest.newBuilder(URI.create(server.baseUrl + path))
            .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body.toString())).build()
        val answer = JsonParser.parseString(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body()).asJsonObject
        check(answer.get("code").asInt == 200) { "$path: $answer" }
        return answer
    }
}
