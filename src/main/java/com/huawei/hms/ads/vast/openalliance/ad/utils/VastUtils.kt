package com.huawei.hms.ads.vast.openalliance.ad.utils

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import java.security.SecureRandom
import java.util.concurrent.Executors
import java.util.concurrent.Future

object StringUtils {
    private val random = SecureRandom()

    @JvmStatic
    fun isBlank(value: String?) = value.isNullOrBlank()

    @JvmStatic
    fun randomNumber(length: Int) = buildString { repeat(length) { append(random.nextInt(10)) } }
}

object UrlAnonymizer {
    /** Keeps scheme and host, hides path and query. */
    @JvmStatic
    fun anonymize(url: String?) = url?.toHttpUrlOrNull()?.let { "${it.scheme}://${it.host}/****" } ?: "****"
}

/** An IO and an event executor, one thread each, so tasks of one kind run in order. */
object AsyncExec {
    private val io = Executors.newSingleThreadExecutor { Thread(it, "vast-io").apply { isDaemon = true } }
    private val event = Executors.newSingleThreadExecutor { Thread(it, "vast-event").apply { isDaemon = true } }

    @JvmStatic
    fun submitIO(task: Runnable): Future<*> = io.submit(task)

    @JvmStatic
    fun submitEvent(task: Runnable): Future<*> = event.submit(task)
}
