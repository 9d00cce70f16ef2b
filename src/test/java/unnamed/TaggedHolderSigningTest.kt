package unnamed

import kotlinx.coroutines.runBlocking
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayInputStream
import java.nio.channels.Channels
import java.time.Instant
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.time.Duration.Companion.seconds

@RunWith(RobolectricTestRunner::class)
class TaggedHolderSigningTest {
    private val holder = TaggedHolder(::zfb, 0x01)
    private val date = Instant.parse("2015-08-30T12:36:00Z")
    private val hello = "2cf24dba5fb0a30e26e83b2ac5b9e29e1b161e5c1fa7425e73043362938b9824"

    private fun run(block: (nq2) -> Any?): Any? = runBlocking { suspendCoroutineUninterceptedOrReturn { block(it) } }

    private fun request(method: e36.Method, path: List<String>, body: f16, vararg headers: Pair<String, String>): e36 {
        val h = e36.Headers()
        headers.forEach { h.I(it.second, it.first) }
        return e36(method, e36.Url("example.amazonaws.com", y6d(path.map { gp9.n.a(it) }, false), cga()), h, body)
    }

    private fun config(type: cr0, token: String?, expires: kotlin.time.Duration?) =
        ir0("us-east-1", "s3", date, er0.SIGV4, type, false, true, false, qr5, dr0.X_AMZ_CONTENT_SHA256, g13("AKID", token, emptyMap()), expires)

    @Test
    fun getSignedViaHeaders() {
        val req = request(e36.Method.GET, listOf("photos", "cat.jpg"), c16, "X-Custom" to " one   two ")
        req.c.f.g(gp9.n.a("b"), gp9.n.a("2"))
        req.c.f.g(gp9.n.a("a"), gp9.n.a("1"))
        req.c.f.g(gp9.n.a("a"), gp9.n.a("0"))
        val empty = "e3b0c44298fc1c149afbf4c8996fb92427ae41e4649b934ca495991b7852b855"
        val result = run { holder.buildCanonicalRequest(req, config(cr0.HTTP_REQUEST_VIA_HEADERS, null, null), it) } as cr1
        val expected = "GET\n/photos/cat.jpg\na=0&a=1&b=2\nhost:example.amazonaws.com\nx-amz-content-sha256:$empty\n" +
            "x-amz-date:20150830T123600Z\nx-custom:one two\n\nhost;x-amz-content-sha256;x-amz-date;x-custom\n$empty"
        assertEquals(expected, result.b)
        assertEquals("host;x-amz-content-sha256;x-amz-date;x-custom", result.c)
        assertEquals(listOf("20150830T123600Z"), result.a.d.b_3["X-Amz-Date"])
    }

    @Test
    fun postSignedViaQuery() {
        val req = request(e36.Method.POST, emptyList(), ca1("hello".toByteArray()), "host" to "example.amazonaws.com")
        val result = run { holder.buildCanonicalRequest(req, config(cr0.HTTP_REQUEST_VIA_QUERY_PARAMS, "TOKEN", 60.seconds), it) } as cr1
        val expected = "POST\n/\nX-Amz-Algorithm=AWS4-HMAC-SHA256&X-Amz-Credential=AKID%2F20150830%2Fus-east-1%2Fs3%2Faws4_request" +
            "&X-Amz-Date=20150830T123600Z&X-Amz-Expires=60&X-Amz-Security-Token=TOKEN&X-Amz-SignedHeaders=host\n" +
            "host:example.amazonaws.com\n\nhost\n$hello"
        assertEquals(expected, result.b)
        assertEquals(hello, result.d)
        assertEquals(setOf("host"), result.a.d.b_3.keys)
    }

    @Test
    fun streamAndChannelBodiesHashOnTheDispatcher() {
        val stream = k16(Buffer().writeUtf8("hello"), false)
        assertEquals(hello, run { holder.calculatePayloadHash(stream, it) })
        val channel = d16(Channels.newChannel(ByteArrayInputStream("hello".toByteArray())), false)
        assertEquals(hello, run { holder.calculatePayloadHash(channel, it) })
    }

    @Test
    fun oneShotBodyAndDotDotWithoutParentAreRefused() {
        val oneShot = request(e36.Method.PUT, emptyList(), k16(Buffer(), true))
        val refused = runCatching { run { holder.buildCanonicalRequest(oneShot, config(cr0.HTTP_REQUEST_VIA_HEADERS, null, null), it) } }
        assertTrue(refused.exceptionOrNull() is IllegalArgumentException)
        val dotDot = request(e36.Method.GET, listOf("..", "a"), c16)
        val failed = runCatching { run { holder.buildCanonicalRequest(dotDot, config(cr0.HTTP_REQUEST_VIA_HEADERS, null, null), it) } }
        assertTrue(failed.exceptionOrNull() is IllegalStateException)
    }

    @Test
    fun signingParamsKeptOrOverwritten() {
        val headers = config(cr0.HTTP_REQUEST_VIA_HEADERS, null, null)
        val builder = qqf.c(request(e36.Method.GET, emptyList(), c16, "Host" to "old"))
        TaggedHolder.addSigningParam(headers, builder, "Host", "new", true, false)
        assertEquals(listOf("old"), builder.d.b_3["Host"])
        TaggedHolder.addSigningParamWithDefaults(headers, builder, "Host", "new", false, 48)
        assertEquals(listOf("new"), builder.d.b_3["Host"])
        TaggedHolder.addSigningParamWithDefaults(headers, builder, "X-Off", "v", false, 32)
        val query = config(cr0.HTTP_REQUEST_VIA_QUERY_PARAMS, null, null)
        TaggedHolder.addSigningParam(query, builder, "q", "1", true, false)
        TaggedHolder.addSigningParam(query, builder, "q", "2", true, false)
        TaggedHolder.addSigningParam(query, builder, "q", "3", true, true)
        assertEquals(setOf("Host"), builder.d.b_3.keys)
        assertEquals("?q=3", builder.c.f.c())
    }
}
