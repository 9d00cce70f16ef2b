package unnamed

import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import java.util.concurrent.CountDownLatch
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSource

/** Holds the user JWT session and the fetches of fresh tokens from the registered provider. */
internal class UserJwtManager(
    @Volatile var jwtProvider: JwtProvider?,
    val clock: () -> Long = System::currentTimeMillis,
    loadSession: SessionState.() -> Unit,
) {
    /** Registered by the app: answers [callback] with a fresh token for [appId], or null. */
    fun interface JwtProvider {
        fun fetchJwt(appId: String, callback: (String?) -> Unit)
    }

    class SessionState(private val load: SessionState.() -> Unit) {
        @Volatile var appId: String? = null
        @Volatile var storedJwt: String? = null
        private var loaded = false

        fun ensureLoaded() = synchronized(this) {
            if (!loaded) {
                loaded = true
                load()
            }
        }
    }

    /** A token fetched to replace [jwt] for [appId]. */
    class CachedJwt(val jwt: String, val appId: String, val token: String)

    val sessionState = SessionState(loadSession)
    @Volatile var sessionDisabled = false
    val pendingLock = Any()
    var pendingFetch: PendingJwtFetch? = null
    var cachedJwt: CachedJwt? = null

    fun isSessionDisabled() = sessionDisabled

    /** Called under [pendingLock]: starts a fetch from the provider and makes it the pending one. */
    fun startFetch(currentJwt: String, appId: String): PendingJwtFetch? {
        val provider = jwtProvider ?: return null
        val fetch = PendingJwtFetch(appId, expiresAt = clock() + FETCH_TIMEOUT_MS)
        pendingFetch = fetch
        provider.fetchJwt(appId) { token ->
            synchronized(pendingLock) {
                if (fetch.latch.count > 0) {
                    fetch.result = token
                    if (token != null) {
                        cachedJwt = CachedJwt(currentJwt, appId, token)
                        // The fresh token becomes the session's, so a later retry starts from it.
                        synchronized(sessionState) {
                            if (sessionState.appId == appId) sessionState.storedJwt = token
                        }
                    }
                    if (pendingFetch === fetch) pendingFetch = null
                    fetch.latch.countDown()
                }
            }
        }
        return fetch
    }

    /** Called under [pendingLock]: drops [fetch] and releases its waiters with no token. */
    fun clearPendingFetch(fetch: PendingJwtFetch) {
        if (pendingFetch === fetch) pendingFetch = null
        fetch.result = null
        fetch.latch.countDown()
    }

    private companion object {
        const val FETCH_TIMEOUT_MS = 30_000L
    }
}

internal class PendingJwtFetch(
    val appId: String,
    @Volatile var result: String? = null,
    val latch: CountDownLatch = CountDownLatch(1),
    val expiresAt: Long,
)

internal interface Logger {
    fun warn(message: String)
    fun debug(message: String)
}

internal object NoOpLogger : Logger {
    override fun warn(message: String) {}
    override fun debug(message: String) {}
}

internal object JsonUtil {
    /** Reads a repeatable body as a JSON object, or null if it is not one. */
    fun toJsonObject(body: RequestBody): JsonObject? {
        val buffer = Buffer()
        body.writeTo(buffer)
        return try {
            JsonParser.parseString(buffer.readUtf8()) as? JsonObject
        } catch (e: JsonParseException) {
            null
        }
    }
}

internal object SourceReader {
    /** Reads the first error code of an error body without consuming it. */
    fun readErrorCode(source: BufferedSource): String? = try {
        val json = JsonParser.parseString(source.peek().readUtf8()) as? JsonObject
        val error = json?.getAsJsonArray("errors")?.firstOrNull() as? JsonObject
        error?.get("code")?.takeIf { it.isJsonPrimitive }?.asString
    } catch (e: RuntimeException) {
        null
    }
}

/** Builds a [MultipartBody] through OkHttp's builder, keeping the parts added. */
internal class MultipartBuilder(boundary: String) {
    private val builder = MultipartBody.Builder(boundary)
    val parts = mutableListOf<MultipartBody.Part>()

    fun type(type: MediaType) = apply { builder.setType(type) }

    fun addPart(headers: Headers?, body: RequestBody) = addPart(MultipartBody.Part.create(headers, body))

    fun addPart(part: MultipartBody.Part) = apply {
        parts += part
        builder.addPart(part)
    }

    fun build() = builder.build()
}
