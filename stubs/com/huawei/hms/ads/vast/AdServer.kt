// Stand-in for the ad server that receives the SDK's event reports and event results; the server is
// not rebuilt. Each call is kept so that a test can read what was reported.
package com.huawei.hms.ads.vast

import android.content.Context
import com.huawei.hms.ads.vast.application.vo.AdClickInfo
import com.huawei.hms.ads.vast.openalliance.ad.constant.EventType
import com.huawei.hms.ads.vast.openalliance.ad.db.bean.ContentRecord
import com.huawei.hms.ads.vast.openalliance.ad.db.bean.EventRecord
import java.util.concurrent.CopyOnWriteArrayList

class EventReporter private constructor() {
    data class Report(val eventType: EventType, val eventRecord: EventRecord?, val contentRecord: ContentRecord?, val clickInfo: AdClickInfo?)

    val reports: MutableList<Report> = CopyOnWriteArrayList()

    fun report(eventType: EventType, eventRecord: EventRecord?, contentRecord: ContentRecord?, clickInfo: AdClickInfo?, context: Context) {
        reports.add(Report(eventType, eventRecord, contentRecord, clickInfo))
    }

    companion object {
        private val instance = EventReporter()

        @JvmStatic
        fun getInstance() = instance
    }
}

class EventResultRecorder {
    data class Result(val sdkKey: String?, val caller: Int?, val key: String?, val contentRecord: ContentRecord?, val isDuplicate: Boolean)

    fun record(sdkKey: String?, caller: Int?, key: String?, contentRecord: ContentRecord?, isDuplicate: Boolean) {
        results.add(Result(sdkKey, caller, key, contentRecord, isDuplicate))
    }

    companion object {
        @JvmField
        val results: MutableList<Result> = CopyOnWriteArrayList()
    }
}
