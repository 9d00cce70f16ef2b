/*
 * Application-side support types: an OkHttp GET client that loads the whole response body into
 * memory, a cancellation flag shared across threads, and the listener contract for ad and click
 * events.
 */
package com.huawei.hms.ads.vast.application

import com.huawei.hms.ads.vast.adapter.http.HttpResponse
import com.huawei.hms.ads.vast.application.vo.AdClickInfo
import com.huawei.hms.ads.vast.openalliance.ad.constant.EventType
import com.huawei.hms.ads.vast.openalliance.ad.db.bean.ContentRecord
import com.huawei.hms.ads.vast.openalliance.ad.db.bean.EventRecord
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.ByteArrayInputStream
import java.io.IOException
import java.util.concurrent.TimeUnit

/** GETs through OkHttp; a call that outlasts the timeout ends in InterruptedIOException("timeout"). */
class HttpClient(timeoutMillis: Long) {
    /**
     * callTimeout bounds the whole call, from connect to end of body, and not each step alone.
     */
    private val client = OkHttpClient.Builder().callTimeout(timeoutMillis, TimeUnit.MILLISECONDS).build()

    @Throws(IOException::class)
    fun get(url: String): HttpResponse = client.newCall(Request.Builder().url(url).build()).execute().use {
        // The body is copied into a byte array before use closes the response, so the returned
        // stream stays readable after the connection is released.
        HttpResponse(it.code, HttpResponse.Body(ByteArrayInputStream(it.body.bytes())))
    }
}

class Job {
    /**
     * Volatile, so a cancel set on one thread is seen by a worker thread polling it.
     */
    @Volatile
    var isNeedCancel = false
}

interface DuplicateEventFilter {
    fun onAdEvent(eventType: EventType, eventRecord: EventRecord?, caller: Int, adClickInfo: AdClickInfo?, contentRecord: ContentRecord?)

    fun onClickEvent(sdkKey: String?, caller: Int, requestId: String?, contentRecord: ContentRecord?, runnable: Runnable)
}
