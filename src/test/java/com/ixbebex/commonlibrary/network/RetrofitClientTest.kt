/*
 * Makes real Retrofit calls against a MockWebServer that serves its queued replies in order, and
 * reads each result through NetWorkOnlyResource as a Resource. The tests check how a reply's code
 * drives the status, the token refresh and the CallBack hooks, and which requests reached the
 * server.
 */
package com.ixbebex.commonlibrary.network

import android.os.Looper
import androidx.lifecycle.LiveData
import com.ixbebex.commonlibrary.base.App
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.http.GET

/** The network rules every job rests on, through RetrofitClient as HttpClientManager builds it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = App::class)
class RetrofitClientTest {
    interface EchoService {
        @GET("/echo")
        fun echo(): LiveData<Result<String>>
    }

    /**
     * JUnit makes a new instance for each test, so each test gets a fresh server with an empty
     * queue and a zero request count.
     */
    private val server = MockWebServer()
    private lateinit var service: EchoService

    @Before
    fun setUp() {
        server.start()
        // Set before the client is built, and to the same server, since the token refresh request
        // asserted below must land there too.
        CallBack.baseUrl = server.url("/").toString()
        service = RetrofitClient(CallBack.baseUrl).createService(EchoService::class.java)
        Token.accessToken = "old"
        Token.refreshToken = "refresh1"
    }

    @After
    fun tearDown() = server.shutdown()

    private fun reply(body: String) = server.enqueue(MockResponse().setBody(body))

    private fun echo(): Resource<String> {
        val live = object : NetWorkOnlyResource<String, Result<String>>() {
            override fun callNet() = service.echo()
        }.asLive()
        var last: Resource<String>? = null
        live.observeForever { last = it }
        val deadline = System.currentTimeMillis() + 10_000
        // Polls until a final status or a 10-second deadline. Idling the main looper delivers
        // posted LiveData values, and the sleep lets work on other threads progress.
        while (last?.status != Status.SUCCESS && last?.status != Status.ERROR && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Throws if nothing was emitted before the deadline. A result still loading reaches the
        // asserts and fails them.
        return last!!
    }

    @Test
    fun envelopeCodeBecomesResourceStatus() {
        reply("""{"code":200,"message":"","data":"hello"}""")
        val ok = echo()
        assertEquals(Status.SUCCESS, ok.status)
        assertEquals("hello", ok.data)

        reply("""{"code":20001,"message":"bad account"}""")
        val failed = echo()
        assertEquals(Status.ERROR, failed.status)
        assertEquals(20001, failed.code)
        assertEquals("bad account", failed.message)
    }

    @Test
    fun expiredTokenIsRefreshedAndTheCallRetriedOnce() {
        // Replies are served in queue order: first the expired-token reply, then the refresh reply
        // with new tokens, then the retried call's reply.
        reply("""{"code":10000,"message":"expired"}""")
        reply("""{"code":200,"data":{"accessToken":"new","refreshToken":"refresh2"}}""")
        reply("""{"code":200,"data":"again"}""")

        val result = echo()

        assertEquals(Status.SUCCESS, result.status)
        assertEquals("again", result.data)
        // takeRequest yields requests in arrival order: the original with the old token, then the
        // refresh carrying refresh1 in both path and header, then the retry with the new token.
        assertEquals("old", server.takeRequest().getHeader("accessToken"))
        val refresh = server.takeRequest()
        assertTrue(refresh.path!!.startsWith("/sys/user/token/refresh1?"))
        assertEquals("refresh1", refresh.getHeader("accessToken"))
        assertEquals("new", server.takeRequest().getHeader("accessToken"))
        assertEquals(3, server.requestCount)
        assertEquals("refresh2", Token.refreshToken)
    }

    @Test
    fun failedRefreshCallsTokenInvalid() {
        var invalid = 0
        CallBack.tokenInvalid = { invalid++ }
        reply("""{"code":10000,"message":"expired"}""")
        // Code 10001 on the refresh ends it. No retry is sent, so only two requests arrive and
        // tokenInvalid runs once.
        reply("""{"code":10001,"message":"refresh token unknown"}""")

        val result = echo()

        assertEquals(1, invalid)
        assertEquals(Status.ERROR, result.status)
        assertEquals(2, server.requestCount)
    }

    @Test
    fun overdueAndUpdateCodesCallTheirHooks() {
        var overdue = 0
        var update: Any? = null
        CallBack.overdueCallBack = { overdue++ }
        CallBack.updateCall = { update = it }

        reply("""{"code":80000,"message":"tenant stopped"}""")
        assertEquals(Status.ERROR, echo().status)
        assertEquals(1, overdue)

        // Code -1 hands the reply's data to updateCall, which receives it as a Map.
        reply("""{"code":-1,"data":{"version":"2.0","upgrade":1}}""")
        assertEquals(Status.ERROR, echo().status)
        assertEquals("2.0", (update as Map<*, *>)["version"])
    }
}
