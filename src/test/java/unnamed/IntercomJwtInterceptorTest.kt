/*
 * Sends requests through a real OkHttp client with IntercomJwtInterceptor to a local
 * MockWebServer. It checks that a soon-expiring intercom_user_jwt in a JSON or multipart body is
 * swapped for a fresh token before sending. The manager's fetch lambda either answers at once with
 * fresh, or, while hold is set, queues the app id and answer callback so the test can answer
 * later. Requests started on the pool show how callers wait for a fetch that is in flight. Tokens
 * come from jwt() with an exp a given number of seconds from now.
 */
package unnamed

import java.io.IOException
import java.net.InetAddress
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.BufferedSink
import okio.ByteString.Companion.encodeUtf8
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class IntercomJwtInterceptorTest {
    private val server = MockWebServer()
    /**
     * Held fetch requests, each an app id with the callback that delivers its token.
     */
    private val fetches = LinkedBlockingQueue<Pair<String, (String?) -> Unit>>()
    private var hold = false
    /**
     * Token the fetcher returns at once when not holding; null means no token is available.
     */
    private var fresh: String? = "NEW"
    /**
     * Clock read by the manager from pool threads; one test raises it so a held fetch lapses.
     */
    @Volatile private var now = 0L
    /**
     * old expires in 30 seconds and gets refreshed; far lasts an hour and is left alone.
     */
    private val old = jwt(30)
    private val far = jwt(3600)
    private var loadedJwt = old
    private val manager = UserJwtManager({ appId, answer ->
        if (hold) fetches.put(appId to answer) else answer(fresh)
    }, { now }) { appId = "app"; storedJwt = loadedJwt }
    private val client = OkHttpClient.Builder().addInterceptor(IntercomJwtInterceptor(manager)).build()
    private val pool = Executors.newCachedThreadPool()

    /**
     * Binds to loopback on a free port.
     */
    @Before fun start() = server.start(InetAddress.getByName("127.0.0.1"), 0)

    @After fun stop() {
        pool.shutdownNow()
        server.close()
    }

    /**
     * A three-part token whose middle part is unpadded base64url JSON carrying exp.
     */
    private fun jwt(secondsLeft: Long) = "e30." +
        """{"exp":${System.currentTimeMillis() / 1000 + secondsLeft}}""".encodeUtf8().base64Url().trimEnd('=') + ".sig"

    private fun json(token: String) = """{"intercom_user_jwt":"$token","a":1}"""

    /**
     * Queues the server's reply and then sends the request, as GET when there is no body.
     */
    private fun send(body: RequestBody?, code: Int = 200, answer: String = ""): String {
        server.enqueue(MockResponse(code, body = answer))
        val request = Request.Builder().url(server.url("/")).method(if (body == null) "GET" else "POST", body).build()
        return client.newCall(request).execute().use { it.body.string() }
    }

    /**
     * Body of the next request the server received, or empty when it had none; fails if none
     * arrives within 5 seconds.
     */
    private fun sent() = server.takeRequest(5, TimeUnit.SECONDS)!!.body?.utf8() ?: ""

    private fun nextFetch() = fetches.poll(5, TimeUnit.SECONDS)!!

    private fun sendLater(token: String) = pool.submit<String> { send(json(token).toRequestBody(JSON)) }

    @Test fun refreshesJsonAndMultipartJwtBeforeSending() {
        send(json(old).toRequestBody(JSON))
        // The token is replaced and the other field is kept.
        assertEquals(json("NEW"), sent())
        val form = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("a", "1").addFormDataPart("intercom_user_jwt", old).build()
        send(form)
        val body = sent()
        // In a multipart form, only the token part is replaced.
        assertTrue(body, "NEW" in body && old !in body && "name=\"a\"" in body)
    }

    @Test fun leavesOtherRequestsAsTheyWere() {
        val oneShot = object : RequestBody() {
            override fun contentType() = JSON
            override fun writeTo(sink: BufferedSink) { sink.writeUtf8(json(old)) }
            override fun isOneShot() = true
        }
        // A token far from expiry and a string that is not a JWT both pass through unchanged.
        for (token in listOf(far, "not.a.jwt")) {
            send(json(token).toRequestBody(JSON))
            assertEquals(json(token), sent())
        }
        send(null)
        assertEquals("", sent())
        // A one-shot body is sent as written, even when it holds the expiring token.
        send(oneShot)
        assertEquals(json(old), sent())
        // With no provider set, nothing is refreshed.
        manager.jwtProvider = null
        send(json(old).toRequestBody(JSON))
        assertEquals(json(old), sent())
    }

    @Test fun retriesExpiredJwtOnceWithFreshToken() {
        val expired = """{"errors":[{"code":"intercom_user_jwt_expired"}]}"""
        loadedJwt = far
        // The first reply reports an expired token, which makes the interceptor retry and return
        // the second reply.
        server.enqueue(MockResponse(400, body = expired))
        assertEquals("second", send(json(far).toRequestBody(JSON), 400, "second"))
        sent()
        // The retry carries the freshly fetched token.
        assertEquals(json("NEW"), sent())
        assertEquals(2, server.requestCount)
    }

    @Test fun returnsRejectionWithoutFreshToken() {
        val expired = """{"errors":[{"code":"intercom_user_jwt_expired"}]}"""
        val other = """{"errors":[{"code":"bad"}]}"""
        // When no fresh token comes back, both rejections are returned as they are and no retry is
        // sent.
        fresh = null
        loadedJwt = far
        assertEquals(expired, send(json(far).toRequestBody(JSON), 400, expired))
        assertEquals(other, send(json(far).toRequestBody(JSON), 400, other))
        assertEquals(2, server.requestCount)
    }

    @Test fun concurrentRequestsShareOneFetch() {
        hold = true
        val first = sendLater(old)
        // The first request is now blocked on the held fetch.
        val (_, answer) = nextFetch()
        val second = sendLater(old)
        // Gives the second request time to start waiting on the same fetch.
        Thread.sleep(300)
        answer("NEW")
        first.get(5, TimeUnit.SECONDS)
        second.get(5, TimeUnit.SECONDS)
        assertEquals(json("NEW"), sent())
        assertEquals(json("NEW"), sent())
        // Both requests went out after a single fetch.
        assertTrue(fetches.isEmpty())
    }

    @Test fun fetchForAnotherAppReleasesWaitersAndExpiredFetchIsDropped() {
        hold = true
        sendLater(old)
        nextFetch()
        // After the app id changes, the first request is released and sent with its old token.
        manager.sessionState.appId = "other"
        val second = sendLater(old)
        assertEquals(json(old), sent())
        val (appId, answer) = nextFetch()
        assertEquals("other", appId)
        answer("NEW")
        second.get(5, TimeUnit.SECONDS)
        // A new fetch is started for the new app, and its answer refreshes the second request.
        assertEquals(json("NEW"), sent())

        val older = jwt(20)
        manager.sessionState.storedJwt = older
        sendLater(older)
        nextFetch()
        // Advancing the clock lets the held fetch lapse, so the request goes out unchanged.
        now = 60_000
        assertEquals(json(older), sent())
    }

    @Test fun cancelledCallStopsWaiting() {
        hold = true
        val call = client.newCall(Request.Builder().url(server.url("/")).post(json(old).toRequestBody(JSON)).build())
        val result = pool.submit<IOException?> { try { call.execute(); null } catch (e: IOException) { e } }
        nextFetch()
        call.cancel()
        val error = result.get(5, TimeUnit.SECONDS)!!
        // Cancelling while the call waits for a fetch throws Canceled from withRefreshedJwt, and
        // nothing reaches the server.
        assertEquals("Canceled", error.message)
        assertEquals(listOf("unnamed.IntercomJwtInterceptor" to "withRefreshedJwt"),
            error.stackTrace.take(1).map { it.className to it.methodName })
        assertEquals(0, server.requestCount)
    }

    private companion object {
        val JSON = "application/json".toMediaType()
    }
}
