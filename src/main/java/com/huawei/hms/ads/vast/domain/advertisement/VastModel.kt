/*
 * The model of a parsed ad's creatives. A Creative base groups its tracking events by event name,
 * and linear, non-linear and companion subclasses add their own parts. Small value types carry
 * trackings, clicks, resources and extensions. The report hooks do nothing by default; the
 * companion creative forwards each one to its companions. PreCheckModel pulls the intent and
 * package values out of an extension map.
 */
package com.huawei.hms.ads.vast.domain.advertisement

import android.content.Context
import com.huawei.hms.ads.vast.openalliance.ad.processor.EventProcessor

abstract class Creative(val id: String?, val sequence: Int?, val adId: String?, val creativeType: CreativeType) {
    enum class CreativeType { LINEAR, NONLINEAR, COMPANION }

    /**
     * Keyed by each tracking's event attribute; a tracking with no event goes under a null key.
     */
    val trackingEvents: MutableMap<String?, MutableList<Tracking>> = HashMap()

    fun addTrackingEvents(trackings: List<Tracking>) {
        // Groups in arrival order: [start a, start b, complete c] gives start→[a, b] and
        // complete→[c]. Duplicates are kept.
        for (tracking in trackings) trackingEvents.getOrPut(tracking.event) { ArrayList() }.add(tracking)
    }

    /**
     * A no-op by default, so only subclasses that override it report anything.
     */
    open fun reportAdPreCheck(sdkName: String?, context: Context?, processor: EventProcessor) {}

    open fun reportAdResp(sdkName: String?, context: Context?, processor: EventProcessor) {}

    open fun reportAdLoaded(sdkName: String?, context: Context?, processor: EventProcessor) {}
}

class LinearCreative(id: String?, sequence: Int?, adId: String?) : Creative(id, sequence, adId, CreativeType.LINEAR) {
    data class MediaFile(val type: String?, val width: Int, val height: Int, val url: String?)

    var duration: String? = null
    val mediaFiles: MutableList<MediaFile> = ArrayList()
    var videoClicks: VideoClicks? = null
}

class NonLinearAdsCreative(id: String?, sequence: Int?, adId: String?) : Creative(id, sequence, adId, CreativeType.NONLINEAR) {
    /**
     * Width and height are var because mergeNonLinearSizes replaces a 0 with a wrapper's value.
     */
    class NonLinear(val id: String?, var width: Int, var height: Int) {
        var staticResource: StaticResource? = null
        var htmlResource: String? = null
        var iFrameResource: String? = null
        var clickThrough: String? = null
        val clickTrackings: MutableList<ClickTracking> = ArrayList()
    }

    val nonLinears: MutableList<NonLinear> = ArrayList()
}

class CompanionAdsCreative(id: String?, sequence: Int?, adId: String?) : Creative(id, sequence, adId, CreativeType.COMPANION) {
    val companions: MutableList<Companion> = ArrayList()

    /**
     * Forwards to each companion in list order; with no companions, nothing is reported.
     */
    override fun reportAdPreCheck(sdkName: String?, context: Context?, processor: EventProcessor) =
        companions.forEach { it.reportPreCheck(sdkName, context, processor) }

    override fun reportAdResp(sdkName: String?, context: Context?, processor: EventProcessor) =
        companions.forEach { it.reportAdResp(sdkName, context, processor) }

    override fun reportAdLoaded(sdkName: String?, context: Context?, processor: EventProcessor) =
        companions.forEach { it.reportAdLoaded(sdkName, context, processor) }
}

data class ImpressionUrl(val url: String?, val id: String?)

data class Tracking(val event: String?, val url: String?)

data class ClickTracking(val id: String?, val url: String?)

data class StaticResource(val creativeType: String?, val url: String?)

data class CreativeExtension(val type: String?, val value: String?)

class VideoClicks {
    var clickThrough: String? = null
    val videoClickTrackings: MutableList<ClickTracking> = ArrayList()

    fun addClickTrackings(clickTrackings: List<ClickTracking>) {
        videoClickTrackings.addAll(clickTrackings)
    }
}

/** The install check reads the extensions typed "intent" and "package". */
class PreCheckModel(val intentValue: String?, val packageValue: String?) {
    /**
     * A missing "intent" or "package" extension leaves that value null.
     */
    companion object {
        @JvmStatic
        fun buildPreCheckModel(extensions: Map<String?, CreativeExtension>) =
            PreCheckModel(extensions["intent"]?.value, extensions["package"]?.value)
    }
}
