package unnamed

import com.google.gson.JsonParser
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.internal.http.RealInterceptorChain
import okio.Buffer
import okio.ByteString.Companion.decodeBase64
import okio.ByteString.Companion.encodeUtf8

internal class IntercomJwtInterceptor(private val client: UserJwtManager) : Interceptor {
    private val logger: Logger = NoOpLogger

    /** Extracts a serialized user JWT field from a request, if present. */
    private fun extractJwt(request: Request): String? {
        // If the provider is not configured, there is no JWT to extract.
        if (client.jwtProvider == null) {
            return null
        }

        // A one-shot or duplex body can be written only once, so reading it here would consume
        // what proceed() still has to send.
        val repeatableBody = request.body?.takeUnless { it.isOneShot() || it.isDuplex() }

        // If no request body is available (e.g. GET) or it is one-shot or a duplex stream, we can't extract the JWT.
        if (repeatableBody == null) {
            return null
        }

        if (repeatableBody is MultipartBody) {
            // Extract the JWT from the multipart body
            val part = repeatableBody.parts.find { part ->
                val header = part.headers?.get("Content-Disposition")
                header != null && header.contains("name=\"intercom_user_jwt\"")
            }
            val partBody = part?.body ?: return null
            val buffer = Buffer()
            // Writing the part into a buffer reads it without consuming it, which the
            // repeatable-body check above allows.
            partBody.writeTo(buffer)
            return buffer.readUtf8()
        }

        // Extract the JWT from the JSON body
        val json = JsonUtil.toJsonObject(repeatableBody) ?: return null
        val jwtElement = json.get(JSON_FIELD_JWT)
        if (jwtElement == null || !jwtElement.isJsonPrimitive) {
            return null
        }
        return jwtElement.asString
    }

    /** Returns a new request with the JWT field replaced, or null if not applicable. */
    private fun withRefreshedJwt(chain: RealInterceptorChain, request: Request, currentJwt: String, appId: String): Request? {
        var jwt = if (appId.isEmpty()) {
            null
        } else {
            // The app id and stored JWT are read under one lock so the token is never taken from a
            // different app's session.
            synchronized(client.sessionState) {
                client.sessionState.ensureLoaded()
                if (client.sessionState.appId == appId) {
                    client.sessionState.storedJwt
                } else {
                    null
                }
            }
        }

        // If the stored JWT is empty or is the same as the current JWT, then we request a new one
        if (jwt != null && (jwt.isEmpty() || jwt == currentJwt)) {
            // A null jwt (empty app id or another app's session) skips the fetch and makes the
            // refresh a no-op below.
            jwt = resolveJwt(chain, currentJwt, appId)
        }

        // If the call was canceled, fail
        if (chain.call().isCanceled()) {
            throw IOException("Canceled")
        }

        // If the JWT is null or the same as the current JWT, return null
        if (jwt == null || jwt == currentJwt) return null

        val repeatableBody = request.body?.takeUnless { it.isOneShot() || it.isDuplex() }
        // If the JWT was extracted, but the body isn't available (e.g. GET) or is one-shot or a duplex stream,
        // we can't refresh the JWT
        if (repeatableBody == null) {
            return null
        }

        val newBody: RequestBody? = when (repeatableBody) {
            is MultipartBody -> {
                // Isn't empty and contains the JWT field
                if (repeatableBody.parts.isNotEmpty() && repeatableBody.parts.any { part ->
                    val header = part.headers?.get("Content-Disposition")
                    header != null && header.contains("name=\"intercom_user_jwt\"")
                }) {
                    // Replace the JWT in the multipart body
                    val builder: MultipartBuilder = MultipartBuilder(repeatableBody.boundary)
                        .type(repeatableBody.type)
                    for (part in repeatableBody.parts) {
                        val header = part.headers?.get("Content-Disposition")
                        if (header != null && header.contains("name=\"intercom_user_jwt\"")) {
                            builder.addPart(
                                part.headers,
                                jwt.encodeUtf8().toRequestBody(part.body.contentType())
                            )
                        } else {
                            builder.addPart(part)
                        }
                    }

                    if (builder.parts.isNotEmpty()) {
                        builder.build()
                    } else {
                        error("Multipart body must have at least one part.")
                    }
                } else {
                    null
                }
            }
            else -> {
                // Replace the JWT in the JSON body
                val json = JsonUtil.toJsonObject(repeatableBody)
                if (json != null && json.has(JSON_FIELD_JWT)) {
                    // Overwrites only the JWT field and keeps all other JSON fields.
                    json.addProperty(JSON_FIELD_JWT, jwt)
                    val jsonText = json.toString()
                    jsonText.encodeUtf8().toRequestBody(repeatableBody.contentType())
                } else {
                    null
                }
            }
        }
        if (newBody == null) {
            return null
        }

        return request.newBuilder()
            .method(request.method, newBody)
            .build()
    }

    /** Returns a cached token or waits for a pending (or newly started) JWT fetch for the given app id. */
    private fun resolveJwt(chain: RealInterceptorChain, currentJwt: String, appId: String): String? {
        // If the session is disabled, return null
        if (client.isSessionDisabled()) {
            return null
        }

        // The return inside this block leaves resolveJwt and releases the lock.
        val fetch: PendingJwtFetch? = synchronized(client.pendingLock) {
            // Clears any existing fetch that has expired
            val existingExpired = client.pendingFetch
            // An expired fetch is dropped first so a stale latch is not joined.
            if (existingExpired != null && client.clock() >= existingExpired.expiresAt) {
                client.clearPendingFetch(existingExpired)
            }

            // If the cached JWT matches the current JWT and App ID, return the cached token
            val cached = client.cachedJwt
            if (cached != null && cached.jwt == currentJwt && cached.appId == appId) {
                return cached.token
            }

            // If the pending fetch is for a different app id, clear it
            val existing = client.pendingFetch
            // Waiters on a fetch for another app id are released with a null result instead of
            // receiving the wrong app's token.
            if (existing != null && existing.appId != appId) {
                client.pendingFetch = null
                existing.result = null
                existing.latch.countDown()
            }

            // Concurrent requests for the same app id share one pending fetch and wait on the same
            // latch.
            client.pendingFetch ?: client.startFetch(currentJwt, appId)
        }

        // Return null if the fetch is null
        if (fetch == null) {
            return null
        }

        // Waits for the fetch result, while checking for cancellation and expiration.
        var result: String? = null
        try {
            while (true) {
                // Waiting in 100 ms slices lets a canceled call stop blocking within about one
                // interval.
                if (fetch.latch.await(FETCH_POLL_INTERVAL_MS, TimeUnit.MILLISECONDS)) {
                    result = fetch.result
                    break
                }

                // The call has been canceled while we waited; don't block the pipeline.
                if (chain.call().isCanceled()) {
                    break
                }

                // The pending fetch expired while we waited.
                if (client.clock() >= fetch.expiresAt) {
                    synchronized(client.pendingLock) {
                        // The identity check keeps a newer fetch started by another thread from
                        // being cleared.
                        if (client.pendingFetch === fetch) {
                            client.clearPendingFetch(fetch)
                        }
                    }
                }
            }
        } catch (e: InterruptedException) {
            // Restores the interrupt flag so code further up can still see it.
            Thread.currentThread().interrupt()
            result = null
        }

        // Process the fetch result if it has succeeded and return it
        if (result != null) {
            client.sessionState.ensureLoaded()

            // If the pending JWT fetch is for a different app id, don't return the fetch result.
            if (client.sessionState.appId != appId) {
                return null
            }
        }

        return result
    }

    companion object {
        private const val JSON_FIELD_JWT = "intercom_user_jwt"
        private const val FETCH_POLL_INTERVAL_MS = 100L
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val interceptorChain = chain as RealInterceptorChain
        var request = interceptorChain.request()
        client.sessionState.ensureLoaded()
        // Throws if the session still has no app id after loading.
        val appId = client.sessionState.appId!!

        val jwt = extractJwt(request)
        if (jwt != null && client.jwtProvider != null) {
            val expiryMs = try {
                // A JWT has three dot-separated parts, and the claims are in the middle one.
                val parts = jwt.split('.')
                val payload = if (parts.size == 3) parts[1] else null
                val decoded = payload?.decodeBase64()
                val exp = decoded
                    ?.let { JsonParser.parseString(it.utf8()).asJsonObject }
                    ?.get("exp")
                if (exp != null && exp.isJsonPrimitive && exp.asJsonPrimitive.isNumber) {
                    // exp is in seconds, so an exp of 1000 becomes 1_000_000 ms.
                    exp.asLong * 1000L
                } else {
                    null
                }
            } catch (e: Exception) {
                // An unreadable token counts as having no known expiry, so no proactive refresh
                // happens.
                null
            }

            // Only refresh proactively when the token expires within the next minute.
            val jwtOrNull = if (expiryMs == null || expiryMs - System.currentTimeMillis() > 60_000L) {
                null
            } else {
                jwt
            }

            if (jwtOrNull != null) {
                val refreshedRequest = withRefreshedJwt(interceptorChain, request, jwtOrNull, appId)
                if (refreshedRequest != null) {
                    request = refreshedRequest
                }
            }
        }

        val response = interceptorChain.proceed(request)
        val code = response.code
        if (code == 400) {
            val isJwtExpired = try {
                val source = response.body.source()
                val errorCode = SourceReader.readErrorCode(source)
                errorCode == "intercom_user_jwt_expired"
            } catch (e: IOException) {
                // If the error body cannot be read, the response is treated as a plain 400.
                false
            }

            if (isJwtExpired) {
                // The request may already carry a proactively refreshed JWT, so the field is read
                // again from it.
                val retryRequest = extractJwt(request)?.let { refreshedJwt ->
                    withRefreshedJwt(interceptorChain, request, refreshedJwt, appId)
                }
                if (retryRequest == null) {
                    logger.warn(
                        "Intercom rejected a request because the user JWT has expired." +
                            " Call Intercom.client().setUserJwt() with a fresh token, or register a provider" +
                            " with Intercom.client().setUserJwtProvider()."
                    )
                    return response
                }

                logger.debug("Replaying a request with a refreshed user JWT")
                // The rejected response is closed before retrying so its resources are released.
                response.close()
                // Only one retry is made, and its response is returned whatever its status.
                return interceptorChain.proceed(retryRequest)
            }
        }
        return response
    }
}
