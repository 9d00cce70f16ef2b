// Stand-in for the ad server's event processor; the server is not rebuilt. Each event is kept,
// with the content record set before it, so that a test can read what was reported.
package com.huawei.hms.ads.vast.openalliance.ad.processor

import com.huawei.hms.ads.vast.openalliance.ad.db.bean.ContentRecord

class EventProcessor {
    data class Event(val name: String, val contentRecord: ContentRecord?, val values: List<Any?>)

    val events: MutableList<Event> = ArrayList()
    private var contentRecord: ContentRecord? = null

    fun setContentRecord(contentRecord: ContentRecord?) {
        this.contentRecord = contentRecord
    }

    fun onAdLoaded() {
        events.add(Event("adLoaded", contentRecord, emptyList()))
    }

    fun onAdResponse() {
        events.add(Event("adResponse", contentRecord, emptyList()))
    }

    fun onPreCheckResult(result: Boolean, appVersionCode: Long?) {
        events.add(Event("preCheck", contentRecord, listOf(result, appVersionCode)))
    }
}
