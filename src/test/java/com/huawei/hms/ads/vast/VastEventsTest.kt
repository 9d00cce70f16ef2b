/*
 * Checks that DuplicateEventFilterImpl acts on only the first click or show per event key, and
 * that Ad reports one event per companion. The filter works through AsyncExec, so each test calls
 * drain() before asserting. Results land in process-wide lists: AnalyticsEventUtils.events,
 * EventResultRecorder.results and the EventReporter singleton's reports. setUp empties all three
 * before every test so that earlier tests leave nothing behind.
 */
package com.huawei.hms.ads.vast

import android.content.pm.PackageInfo
import com.huawei.hms.ads.vast.application.DuplicateEventFilterImpl
import com.huawei.hms.ads.vast.application.vo.AdClickInfo
import com.huawei.hms.ads.vast.domain.advertisement.Ad
import com.huawei.hms.ads.vast.domain.advertisement.Companion
import com.huawei.hms.ads.vast.domain.advertisement.CompanionAdsCreative
import com.huawei.hms.ads.vast.domain.advertisement.CreativeExtension
import com.huawei.hms.ads.vast.domain.advertisement.LinearCreative
import com.huawei.hms.ads.vast.openalliance.ad.constant.EventType
import com.huawei.hms.ads.vast.openalliance.ad.db.bean.ContentRecord
import com.huawei.hms.ads.vast.openalliance.ad.db.bean.EventRecord
import com.huawei.hms.ads.vast.openalliance.ad.handlers.ContentRecordHandler
import com.huawei.hms.ads.vast.openalliance.ad.processor.EventProcessor
import com.huawei.hms.ads.vast.openalliance.ad.utils.AnalyticsEventUtils
import com.huawei.hms.ads.vast.openalliance.ad.utils.AsyncExec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class VastEventsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val filter = DuplicateEventFilterImpl()

    @Before
    fun setUp() {
        AnalyticsEventUtils.events.clear()
        EventResultRecorder.results.clear()
        EventReporter.getInstance().reports.clear()
    }

    /** Waits for the filter tasks, then for the tasks they queued. */
    private fun drain() {
        // Each get() blocks until its empty task has finished, so the asserts run after the work
        // submitted ahead of it.
        repeat(2) { AsyncExec.submitIO {}.get() }
        AsyncExec.submitEvent {}.get()
    }

    /**
     * These fields feed the dedup key: adType 3, contentId, requestId r7 and showId s3 give
     * "3_show-c1_r7_s3_imp" for a show, while the click key "3_click-c9_r7_click" leaves showId
     * out.
     */
    private fun record(id: String) = ContentRecord().apply {
        contentId = id
        adType = 3
        requestId = "r7"
        showId = "s3"
        slotId = "slot"
    }

    @Test
    fun clickRunsActionOnFirstClickOfKey() {
        val runs = AtomicInteger()
        val record = record("click-c9")
        repeat(2) { filter.onClickEvent("click", 1, "req", record) { runs.incrementAndGet() } }
        filter.onClickEvent("click", 5, "req", null) { runs.addAndGet(10) }
        filter.onClickEvent("click", 2, "req", null) { runs.addAndGet(100) }
        drain()
        // 11 is 1 from the first keyed click plus 10 from caller 5 with no record; the duplicate
        // keyed click and caller 2's +100 never run.
        assertEquals(11, runs.get())
        // Only one of the two record-less calls leaves a result, with an empty key and not marked
        // duplicate.
        assertEquals(listOf("3_click-c9_r7_click" to false, "3_click-c9_r7_click" to true, "" to false),
            EventResultRecorder.results.map { it.key to it.isDuplicate })
        // The backslash stops Kotlin from reading $ClickAd as a template; two events are expected,
        // each with the record's slot and the "req" request id.
        assertEquals(List(2) { listOf(app.packageName, "\$ClickAd", "slot", "req") }, AnalyticsEventUtils.events)
    }

    @Test
    fun showDispatchedOnceAndLeavesCache() {
        val record = record("show-c1")
        val cache = ContentRecordHandler.getInstance(app).contents
        cache["show-c1"] = record
        val clickInfo = AdClickInfo().apply { requestId = "req" }
        repeat(2) { filter.onAdEvent(EventType.SHOW, EventRecord(), 2, clickInfo, record) }
        filter.onAdEvent(EventType.CLICK, EventRecord(), 2, clickInfo, record)
        drain()
        // The record-less show is sent only after the first drain, so its report comes last in the
        // list.
        filter.onAdEvent(EventType.SHOW, EventRecord(), 1, clickInfo, null)
        drain()
        // The second SHOW of the record is absent, while the CLICK of the same record is still
        // reported.
        assertEquals(listOf(EventType.SHOW to record, EventType.CLICK to record, EventType.SHOW to null),
            EventReporter.getInstance().reports.map { it.eventType to it.contentRecord })
        // The record was put into the handler's cache above, and the show path has taken it out.
        assertFalse(cache.containsKey("show-c1"))
        assertEquals(listOf("3_show-c1_r7_s3_imp" to false, "3_show-c1_r7_s3_imp" to true, "" to false),
            EventResultRecorder.results.map { it.key to it.isDuplicate })
        assertEquals(List(2) { listOf(app.packageName, "\$DisplayAd", "slot", "req") }, AnalyticsEventUtils.events)
    }

    @Test
    fun adReportsEachCompanion() {
        // Robolectric's shadow package manager makes com.installed look installed with version
        // code 7, which preCheck reports as [true, 7]; com.missing gives [false, null].
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.installed"
            longVersionCode = 7
        })
        fun companion(id: String, pkg: String) = Companion().apply {
            setId(id)
            typeToCreativeExtension = mapOf("package" to CreativeExtension("package", pkg), "slotId" to CreativeExtension("slotId", "s"))
        }
        val ad = Ad()
        ad.addCreative(LinearCreative("l", null, null))
        ad.addCreative(CompanionAdsCreative("c", null, null).apply {
            companions += companion("a", "com.installed")
            companions += companion("b", "com.missing")
        })
        val processor = EventProcessor()
        ad.preCheckAndReport("sdk", app, processor)
        ad.reportAdResp("sdk", app, processor)
        ad.reportAdLoaded("sdk", app, processor)
        // The linear creative adds no events; each stage reports once per companion, in companion
        // order, with slotId taken from the companion's slotId extension.
        assertEquals(listOf("preCheck a s [true, 7]", "preCheck b s [false, null]", "adResponse a s []", "adResponse b s []",
            "adLoaded a s []", "adLoaded b s []"),
            processor.events.map { "${it.name} ${it.contentRecord?.contentId} ${it.contentRecord?.slotId} ${it.values}" })
    }
}
