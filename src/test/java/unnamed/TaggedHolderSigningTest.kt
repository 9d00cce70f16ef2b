/*
 * Checks a TaggedHolder built over Sha256 that turns an HttpRequest and an AwsSigningConfig into a
 * SigV4 canonical request and payload hash. run turns its continuation-taking methods into
 * blocking calls. request and config fix the host, credentials and signing time, so the expected
 * strings stay stable. The tests cover header and query signing, hashing of stream and channel
 * bodies, inputs that are refused, and how the static signing-param helpers keep or replace
 * values.
 */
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
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.time.Duration.Companion.seconds

@RunWith(RobolectricTestRunner::class)
class TaggedHolderSigningTest {
    private val holder = TaggedHolder(::Sha256, 0x01)
    private val date = Instant.parse("2015-08-30T12:36:00Z")
    /**
     * Hex hash expected for a body holding the bytes of "hello", whichever body type carries them.
     */
    private val hello = "2cf24dba5fb0a30e26e83b2ac5b9e29e1b161e5c1fa7425e73043362938b9824"

    /**
     * The raw continuation goes to block. If block returns anything other than
     * COROUTINE_SUSPENDED, that value is the result at once; otherwise runBlocking waits for a
     * resume. Exceptions thrown inside block leave through runBlocking, which the runCatching
     * checks below rely on.
     */
    private fun run(block: (Continuation<Any?>) -> Any?): Any? = runBlocking { suspendCoroutineUninterceptedOrReturn { block(it) } }

    private fun request(method: HttpRequest.Method, path: List<String>, body: HttpBody, vararg headers: Pair<String, String>): HttpRequest {
        val h = HttpRequest.Headers()
        // Headers.set takes the value before the name: the pair "Host" to "old" yields a Host
        // header with value "old" in the last test.
        headers.forEach { h.set(it.second, it.first) }
        return HttpRequest(method, HttpRequest.Url("example.amazonaws.com", UrlPath(path.map { PercentEncoding.SigV4.encode(it) }, false), QueryParameters()), h, body)
    }

    private fun config(type: AwsSignatureType, token: String?, expires: kotlin.time.Duration?) =
        AwsSigningConfig("us-east-1", "s3", date, AwsSigningAlgorithm.SIGV4, type, false, true, false, CalculateFromPayload, AwsSignedBodyHeader.X_AMZ_CONTENT_SHA256, AwsCredentials("AKID", token, emptyMap()), expires)

    @Test
    fun getSignedViaHeaders() {
        // The leading, trailing and repeated spaces come out trimmed and collapsed as x-custom:one
        // two.
        val req = request(HttpRequest.Method.GET, listOf("photos", "cat.jpg"), EmptyBody, "X-Custom" to " one   two ")
        // Parameters go in unsorted and with a repeated name; the canonical query sorts by name,
        // then by value: a=0&a=1&b=2.
        req.url.parameters.add(PercentEncoding.SigV4.encode("b"), PercentEncoding.SigV4.encode("2"))
        req.url.parameters.add(PercentEncoding.SigV4.encode("a"), PercentEncoding.SigV4.encode("1"))
        req.url.parameters.add(PercentEncoding.SigV4.encode("a"), PercentEncoding.SigV4.encode("0"))
        val empty = "e3b0c44298fc1c149afbf4c8996fb92427ae41e4649b934ca495991b7852b855"
        val result = run { holder.buildCanonicalRequest(req, config(AwsSignatureType.HTTP_REQUEST_VIA_HEADERS, null, null), it) } as CanonicalRequestResult
        // Layout: method, path, query, sorted lowercase header lines, a blank line, the
        // signed-header list, then the payload hash. Host and the two x-amz headers added during
        // signing are signed too.
        val expected = "GET\n/photos/cat.jpg\na=0&a=1&b=2\nhost:example.amazonaws.com\nx-amz-content-sha256:$empty\n" +
            "x-amz-date:20150830T123600Z\nx-custom:one two\n\nhost;x-amz-content-sha256;x-amz-date;x-custom\n$empty"
        assertEquals(expected, result.requestString)
        assertEquals("host;x-amz-content-sha256;x-amz-date;x-custom", result.signedHeaders)
        assertEquals(listOf("20150830T123600Z"), result.request.headers.byName["X-Amz-Date"])
    }

    @Test
    fun postSignedViaQuery() {
        val req = request(HttpRequest.Method.POST, emptyList(), BytesBody("hello".toByteArray()), "host" to "example.amazonaws.com")
        val result = run { holder.buildCanonicalRequest(req, config(AwsSignatureType.HTTP_REQUEST_VIA_QUERY_PARAMS, "TOKEN", 60.seconds), it) } as CanonicalRequestResult
        // Query signing moves the signing params into the sorted query string, encodes the
        // credential-scope slashes as %2F and signs only host.
        val expected = "POST\n/\nX-Amz-Algorithm=AWS4-HMAC-SHA256&X-Amz-Credential=AKID%2F20150830%2Fus-east-1%2Fs3%2Faws4_request" +
            "&X-Amz-Date=20150830T123600Z&X-Amz-Expires=60&X-Amz-Security-Token=TOKEN&X-Amz-SignedHeaders=host\n" +
            "host:example.amazonaws.com\n\nhost\n$hello"
        assertEquals(expected, result.requestString)
        assertEquals(hello, result.payloadHash)
        // Unlike header signing, no date or content-hash header is added to the request.
        assertEquals(setOf("host"), result.request.headers.byName.keys)
    }

    @Test
    fun streamAndChannelBodiesHashOnTheDispatcher() {
        val stream = SourceBody(Buffer().writeUtf8("hello"), false)
        assertEquals(hello, run { holder.calculatePayloadHash(stream, it) })
        val channel = ChannelBody(Channels.newChannel(ByteArrayInputStream("hello".toByteArray())), false)
        assertEquals(hello, run { holder.calculatePayloadHash(channel, it) })
    }

    @Test
    fun oneShotBodyAndDotDotWithoutParentAreRefused() {
        // A SourceBody built with true is rejected with IllegalArgumentException before any
        // hashing.
        val oneShot = request(HttpRequest.Method.PUT, emptyList(), SourceBody(Buffer(), true))
        val refused = runCatching { run { holder.buildCanonicalRequest(oneShot, config(AwsSignatureType.HTTP_REQUEST_VIA_HEADERS, null, null), it) } }
        assertTrue(refused.exceptionOrNull() is IllegalArgumentException)
        // A leading .. has no parent segment to drop, so path normalisation throws.
        val dotDot = request(HttpRequest.Method.GET, listOf("..", "a"), EmptyBody)
        val failed = runCatching { run { holder.buildCanonicalRequest(dotDot, config(AwsSignatureType.HTTP_REQUEST_VIA_HEADERS, null, null), it) } }
        assertTrue(failed.exceptionOrNull() is IllegalStateException)
    }

    @Test
    fun signingParamsKeptOrOverwritten() {
        val headers = config(AwsSignatureType.HTTP_REQUEST_VIA_HEADERS, null, null)
        val builder = HttpRequests.toBuilder(request(HttpRequest.Method.GET, emptyList(), EmptyBody, "Host" to "old"))
        // This call keeps the existing Host value "old"; the defaults variant below replaces it.
        TaggedHolder.addSigningParam(headers, builder, "Host", "new", true, false)
        assertEquals(listOf("old"), builder.headers.byName["Host"])
        TaggedHolder.addSigningParamWithDefaults(headers, builder, "Host", "new", false, 48)
        assertEquals(listOf("new"), builder.headers.byName["Host"])
        // This call adds no header, so only Host remains.
        TaggedHolder.addSigningParamWithDefaults(headers, builder, "X-Off", "v", false, 32)
        val query = config(AwsSignatureType.HTTP_REQUEST_VIA_QUERY_PARAMS, null, null)
        TaggedHolder.addSigningParam(query, builder, "q", "1", true, false)
        TaggedHolder.addSigningParam(query, builder, "q", "2", true, false)
        // Whatever the first two calls left, only q=3 remains after this one.
        TaggedHolder.addSigningParam(query, builder, "q", "3", true, true)
        assertEquals(setOf("Host"), builder.headers.byName.keys)
        assertEquals("?q=3", builder.url.parameters.queryString())
    }
}
