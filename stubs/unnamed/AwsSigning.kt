// Stand-in for the AWS-style request signing, credentials and S3 endpoint runtime (HTTP request
// model, canonical request, credentials, timestamps, percent encoding, SigV4 settings, hashing,
// endpoint parameters, attributes and business metrics) that the code in `unnamed` uses. S3
// endpoints are resolved by local rules: the client's settings take a provider, or the default one
// below.
package unnamed

import java.nio.ByteBuffer
import java.nio.channels.ReadableByteChannel
import java.security.MessageDigest
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlin.coroutines.Continuation
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import okio.Buffer
import okio.Sink
import okio.Source
import okio.Timeout
import okio.buffer

/** A value in its decoded form [decoded] and its encoded form [encoded]. */
class Encodable(@JvmField val decoded: String, @JvmField val encoded: String) {
    override fun equals(other: Any?) = other is Encodable && other.decoded == decoded && other.encoded == encoded
    override fun hashCode() = decoded.hashCode() * 31 + encoded.hashCode()
    override fun toString() = encoded
}

/** Percent-encoding that keeps letters, digits and the characters in [kept]. */
class PercentEncoding(private val kept: String) {
    fun encode(value: String): Encodable {
        val out = StringBuilder()
        for (byte in value.toByteArray(Charsets.UTF_8)) {
            val c = (byte.toInt() and 0xFF).toChar()
            if (c in 'A'..'Z' || c in 'a'..'z' || c in '0'..'9' || kept.indexOf(c) >= 0) out.append(c)
            else out.append('%').append("%02X".format(byte.toInt() and 0xFF))
        }
        return Encodable(value, out.toString())
    }

    companion object {
        /** SigV4's encoding: everything but the unreserved characters. */
        @JvmField val SigV4 = PercentEncoding("-_.~")
    }
}

/** A URL path: its segments and whether it ends with a slash. */
class UrlPath(segments: List<Any?>, @JvmField var trailingSlash: Boolean) {
    @JvmField val segments = ArrayList(segments)

    override fun toString(): String {
        if (segments.isEmpty()) return "/"
        return segments.joinToString("/", "/") { (it as Encodable).encoded } + if (trailingSlash) "/" else ""
    }
}

/** Query parameters by decoded name, each with its values. */
class QueryParameters {
    @JvmField val byDecodedName = LinkedHashMap<String, MutableList<Encodable>>()

    /** The parameters keyed by their encoded names. */
    val byEncodedName: Map<Encodable, List<Encodable>> get() = byDecodedName.entries.associate { PercentEncoding.SigV4.encode(it.key) to it.value }

    fun put(key: Encodable, values: MutableList<Encodable>) {
        byDecodedName[key.decoded] = values
    }

    fun add(key: Encodable, value: Encodable) {
        byDecodedName.getOrPut(key.decoded) { ArrayList() }.add(value)
    }

    /** The query string, with its leading question mark, or nothing when empty. */
    fun queryString(): String {
        val pairs = byDecodedName.entries.flatMap { (name, values) -> values.map { PercentEncoding.SigV4.encode(name).encoded + "=" + it.encoded } }
        return if (pairs.isEmpty()) "" else pairs.joinToString("&", "?")
    }
}

/** An HTTP request: method, URL, headers and body. */
class HttpRequest(@JvmField val method: Method, @JvmField val url: Url, @JvmField val headers: Headers, @JvmField val body: HttpBody) {
    enum class Method { GET, POST, PUT }

    class Url(private val host: String, @JvmField val path: UrlPath, @JvmField val parameters: QueryParameters) {
        fun host(): String = host
    }

    /** Headers by name, ignoring case. */
    class Headers {
        @JvmField val byName = java.util.TreeMap<String, MutableList<String>>(String.CASE_INSENSITIVE_ORDER)

        fun set(value: String, name: String) {
            byName[name] = mutableListOf(value)
        }
    }
}

/** A request under construction. */
class HttpRequestBuilder(@JvmField val method: HttpRequest.Method, @JvmField val url: HttpRequest.Url, @JvmField val headers: HttpRequest.Headers)

object HttpRequests {
    /** A builder holding a copy of the request. */
    @JvmStatic
    fun toBuilder(request: HttpRequest): HttpRequestBuilder {
        val query = QueryParameters()
        request.url.parameters.byDecodedName.forEach { (name, values) -> query.byDecodedName[name] = ArrayList(values) }
        val url = HttpRequest.Url(request.url.host(), UrlPath(request.url.path.segments, request.url.path.trailingSlash), query)
        val headers = HttpRequest.Headers()
        request.headers.byName.forEach { (name, values) -> headers.byName[name] = ArrayList(values) }
        return HttpRequestBuilder(request.method, url, headers)
    }
}

/** An HTTP body; [isOneShot] tells whether it can be read only once. */
abstract class HttpBody {
    open fun isOneShot(): Boolean = false
}

/** The empty body. */
object EmptyBody : HttpBody()

/** A body of bytes. */
class BytesBody(@JvmField val bytes: ByteArray) : HttpBody()

/** A body read from a stream. */
class SourceBody(@JvmField val source: Source, private val oneShot: Boolean) : HttpBody() {
    override fun isOneShot() = oneShot
}

/** A body read from a channel. */
class ChannelBody(private val channel: ReadableByteChannel, private val oneShot: Boolean) : HttpBody() {
    override fun isOneShot() = oneShot

    fun channel(): ReadableByteChannel = channel
}

/** SHA-256 hasher: [update] takes bytes, [digest] gives the digest. */
class Sha256 {
    private val digest = MessageDigest.getInstance("SHA-256")

    fun update(bytes: ByteArray, offset: Int, length: Int) = digest.update(bytes, offset, length)

    fun digest(): ByteArray = digest.digest()
}

/** A sink that feeds the hasher. */
class HashingSink(private val hasher: Sha256) : Sink {
    override fun write(source: Buffer, byteCount: Long) {
        val bytes = source.readByteArray(byteCount)
        hasher.update(bytes, 0, bytes.size)
    }

    override fun flush() {}

    override fun timeout(): Timeout = Timeout.NONE

    override fun close() {}
}

/** Copies the stream into the sink. */
class CopyToSinkBlock(private val sink: Sink, private val stream: Source, continuation: Continuation<Any?>?) : Function2<CoroutineScope, Continuation<Any?>, Any?> {
    override fun invoke(scope: CoroutineScope, continuation: Continuation<Any?>): Any? {
        stream.buffer().readAll(sink)
        return Unit
    }
}

/** Hashes a channel with the hasher factory of the holder and gives the hex digest. */
class HashChannelBlock(private val holder: TaggedHolder, private val channel: ReadableByteChannel, continuation: Continuation<Any?>?, kind: Int) :
    Function2<CoroutineScope, Continuation<Any?>, Any?> {
    override fun invoke(scope: CoroutineScope, continuation: Continuation<Any?>): Any? {
        val hasher = (holder.value as Function0<*>).invoke() as Sha256
        val buffer = ByteBuffer.allocate(8192)
        while (channel.read(buffer) >= 0) {
            hasher.update(buffer.array(), 0, buffer.position())
            buffer.clear()
        }
        return Hex.encode(hasher.digest())
    }
}

object Hashing {
    @JvmStatic
    fun hash(bytes: ByteArray, factory: Function0<*>): ByteArray {
        val hasher = factory.invoke() as Sha256
        hasher.update(bytes, 0, bytes.size)
        return hasher.digest()
    }
}

object Hex {
    /** Lower-case hex. */
    @JvmStatic fun encode(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it.toInt() and 0xFF) }
}

enum class AwsSigningAlgorithm(val signingName: String) {
    SIGV4("AWS4-HMAC-SHA256"),
    SIGV4_ASYMMETRIC("AWS4-ECDSA-P256-SHA256")
}

enum class AwsSignatureType { HTTP_REQUEST_VIA_HEADERS, HTTP_REQUEST_VIA_QUERY_PARAMS }

enum class AwsSignedBodyHeader { NONE, X_AMZ_CONTENT_SHA256 }

enum class SigningTimestampFormat(internal val pattern: String) {
    ISO_8601_CONDENSED("yyyyMMdd'T'HHmmss'Z'"),
    ISO_8601_CONDENSED_DATE("yyyyMMdd")
}

fun Instant.format(format: SigningTimestampFormat): String = DateTimeFormatter.ofPattern(format.pattern).withZone(ZoneOffset.UTC).format(this)

/** The payload hash is worked out from the body. */
object CalculateFromPayload

/** A payload hash given in advance. */
class PrecalculatedHash(@JvmField val hash: String)

/** Credentials: access key id, session token and identity attributes. */
class AwsCredentials(@JvmField val accessKeyId: String, @JvmField val sessionToken: String?, @JvmField val attributes: Map<Any, Any?>)

/**
 * Signing settings: region, service, signing time, algorithm, signature type, double URI encoding,
 * path normalization, session token left out of the signature, payload hash, body hash header,
 * credentials and expiry.
 */
class AwsSigningConfig(
    @JvmField val region: String,
    @JvmField val service: String,
    @JvmField val signingDate: Instant,
    @JvmField val algorithm: AwsSigningAlgorithm,
    @JvmField val signatureType: AwsSignatureType,
    @JvmField val useDoubleUriEncode: Boolean,
    @JvmField val normalizeUriPath: Boolean,
    @JvmField val omitSessionToken: Boolean,
    @JvmField val hashSpecification: Any,
    @JvmField val signedBodyHeader: AwsSignedBodyHeader,
    @JvmField val credentials: Any,
    val expiresAfter: Duration?
)

object CredentialScope {
    /** The credential scope: key id, date, region, service and the terminator. */
    @JvmStatic
    fun of(config: AwsSigningConfig): String =
        (config.credentials as AwsCredentials).accessKeyId + "/" + config.signingDate.format(SigningTimestampFormat.ISO_8601_CONDENSED_DATE) +
            "/" + config.region + "/" + config.service + "/aws4_request"
}

/** Headers the signature leaves out. */
private val unsignedHeaders = setOf("authorization", "connection", "expect", "transfer-encoding", "user-agent", "x-amzn-trace-id")

/** Whether a header entry takes part in the signature. */
class SignedHeaderFilter(private val config: AwsSigningConfig, kind: Int) : (Any?) -> Boolean {
    override fun invoke(entry: Any?) = ((entry as Map.Entry<*, *>).key as String).lowercase() !in unsignedHeaders
}

/** 28: a header entry as (lower-case name, values); 29: the name of such a pair. */
class HeaderPairMapper(private val kind: Int) : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = when (kind) {
        28 -> (item as Map.Entry<*, *>).let { (it.key as String).lowercase() to it.value }
        else -> (item as Pair<*, *>).first
    }
}

/** 20: a path segment encoded twice; 21: encoded once; 22: a header value trimmed, inner spaces collapsed. */
class CanonicalValueMapper(private val kind: Int) : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = when (kind) {
        20 -> (item as Encodable).let { Encodable(it.decoded, PercentEncoding.SigV4.encode(PercentEncoding.SigV4.encode(it.decoded).encoded).encoded) }
        21 -> (item as Encodable).let { Encodable(it.decoded, PercentEncoding.SigV4.encode(it.decoded).encoded) }
        else -> (item as String).trim().replace(Regex(" +"), " ")
    }
}

/** 8: query entries by encoded name; 9: values by encoded form; 15: header pairs by name. */
class CanonicalOrder(private val kind: Int) : Comparator<Any?> {
    override fun compare(x: Any?, y: Any?): Int = when (kind) {
        8 -> ((x as Map.Entry<*, *>).key as Encodable).encoded.compareTo(((y as Map.Entry<*, *>).key as Encodable).encoded)
        9 -> (x as Encodable).encoded.compareTo((y as Encodable).encoded)
        else -> ((x as Pair<*, *>).first as String).compareTo((y as Pair<*, *>).first as String)
    }
}

/** A canonical request: the signed builder, the canonical string, the signed headers and the payload hash. */
class CanonicalRequestResult(@JvmField val request: HttpRequestBuilder, @JvmField val requestString: String, @JvmField val signedHeaders: String, @JvmField val payloadHash: String)

object Attributes {
    @JvmStatic fun get(attributes: Map<*, *>, key: Any?): Any = attributes[key] ?: throw IllegalStateException("No instance for $key")
}

/** Attribute keys of a resolved endpoint and its business metrics. */
object BusinessMetrics {
    @JvmField val serviceEndpointOverride = "ServiceEndpointOverride"
    @JvmField val accountIdBasedEndpoint = "AccountIdBasedEndpoint"

    /** Adds the metric to the set the context keeps under this object. */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun emit(context: MutableMap<Any, Any?>, metric: Any) {
        (context.getOrPut(BusinessMetrics) { LinkedHashSet<Any>() } as MutableSet<Any>).add(metric)
    }
}

object S3EndpointAttributes {
    @JvmField val backend = "Backend"
}

object IdentityAttributes {
    @JvmField val accountId = "AccountId"
}

object OperationAttributes {
    @JvmField val operationName = "OperationName"
}

enum class BusinessMetric { SERVICE_ENDPOINT_OVERRIDE, ACCOUNT_ID_BASED_ENDPOINT, RESOLVED_ACCOUNT_ID }

enum class S3BusinessMetric { S3_EXPRESS_BUCKET }

/** Endpoint parameters under construction: endpoint, region, FIPS and dual-stack. */
class EndpointParametersBuilder {
    @JvmField var endpoint: String? = null
    @JvmField var region: String? = null
    @JvmField var useFips: Boolean? = null
    @JvmField var useDualStack: Boolean? = null
}

/** Endpoint parameters: endpoint, region, FIPS and dual-stack. */
class EndpointParameters(builder: EndpointParametersBuilder) {
    @JvmField val endpoint = builder.endpoint
    @JvmField val region = builder.region
    @JvmField val useFips = builder.useFips
    @JvmField val useDualStack = builder.useDualStack
}

/** A resolved endpoint: its URI and attributes. */
class Endpoint(@JvmField val uri: String, @JvmField val attributes: Map<Any, Any?>)

/** A request's context: its attributes and the caller's identity. */
class RequestContext(@JvmField val attributes: MutableMap<Any, Any?>, @JvmField val identity: AwsCredentials)

/** Client settings: region, FIPS, dual-stack, endpoint override and the endpoint provider. */
class S3ClientConfig(@JvmField val region: String?, @JvmField val useFips: Boolean, @JvmField val useDualStack: Boolean, @JvmField val endpointUrl: EndpointUrl?, @JvmField val endpointProvider: Provider = DefaultProvider) {
    class EndpointUrl(@JvmField val url: String)

    /** Resolves an endpoint; compiled to take its continuation. */
    fun interface Provider {
        fun resolveEndpoint(params: EndpointParameters, continuation: Continuation<Any?>): Any?
    }

    /** S3's rules: an override as it is, otherwise the regional endpoint with its FIPS and dual-stack parts. */
    object DefaultProvider : Provider {
        override fun resolveEndpoint(params: EndpointParameters, continuation: Continuation<Any?>): Any? {
            if (params.endpoint != null) return Endpoint(params.endpoint, mapOf(BusinessMetrics.serviceEndpointOverride to true))
            val fips = if (params.useFips == true) "-fips" else ""
            val dualStack = if (params.useDualStack == true) ".dualstack" else ""
            return Endpoint("https://s3$fips$dualStack.${params.region}.amazonaws.com", emptyMap())
        }
    }
}

class CanonicalRequest(@JvmField val requestString: String)

interface Credentials

class BasicCredentials(@JvmField val expiration: Timestamp?) : Credentials

enum class TimestampFormat { ISO_8601 }

class Timestamp(private val instant: Instant) {
    fun format(format: TimestampFormat): String = when (format) {
        TimestampFormat.ISO_8601 -> instant.toString()
    }
}
