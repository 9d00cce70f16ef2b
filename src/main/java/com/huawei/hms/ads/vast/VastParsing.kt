/*
 * Reads the creative parts of a VAST document from an XmlPullParser into the ad model, and defines
 * the exceptions raised along the way. Each creative parser builds a map from child tag name to
 * handler and passes it to read, which walks the direct children of the element the parser stands
 * on through XmlTagReader.readTags. Handlers that meet a nested element call read again, so
 * parsing goes down one element at a time. Every call returns with the parser on that element's
 * end tag. All handlers move the one shared parser, so attributes must be taken while it still
 * stands on the start tag.
 */
package com.huawei.hms.ads.vast

import com.huawei.hms.ads.vast.adapter.XmlTagReader
import com.huawei.hms.ads.vast.adapter.XmlTagReader.TagHandler
import com.huawei.hms.ads.vast.domain.advertisement.Ad
import com.huawei.hms.ads.vast.domain.advertisement.ClickTracking
import com.huawei.hms.ads.vast.domain.advertisement.Companion
import com.huawei.hms.ads.vast.domain.advertisement.CompanionAdsCreative
import com.huawei.hms.ads.vast.domain.advertisement.CreativeExtension
import com.huawei.hms.ads.vast.domain.advertisement.LinearCreative
import com.huawei.hms.ads.vast.domain.advertisement.NonLinearAdsCreative
import com.huawei.hms.ads.vast.domain.advertisement.StaticResource
import com.huawei.hms.ads.vast.domain.advertisement.Tracking
import com.huawei.hms.ads.vast.domain.advertisement.VideoClicks
import com.huawei.hms.ads.vast.openalliance.ad.constant.Constants
import org.xmlpull.v1.XmlPullParser

/**
 * Base of every VAST error here; the cause is optional, and the one-argument form leaves it null.
 */
open class VastException(message: String?, cause: Throwable?) : Exception(message, cause) {
    constructor(message: String?) : this(message, null)
}

/**
 * Wraps a lower-level failure and reuses that failure's message as its own.
 */
class VastParseException(cause: Throwable) : VastException(cause.message, cause)

class InvalidVastFormatException(message: String) : VastException(message)

class UnsupportedVastVersionException(message: String) : VastException(message)

class MissingCreativeException : VastException("Creative has no Linear, NonLinearAds or CompanionAds")

class EmptyAdException : VastException("VAST document holds no ad")

class WrapperNoAdException : VastException("Wrapper resolved to a document with no ad")

/**
 * The error URL and ads read from one document; VastParserImpl.parseAds throws EmptyAdException
 * when ads is empty.
 */
class VastResult(val errorUrl: String?, val ads: List<Ad>)

/**
 * Fills a LinearCreative from a Linear element's children: the Duration text, one MediaFile per
 * MediaFile child, the tracking events and the video clicks. Children with other names are passed
 * over.
 */
class LinearCreativeParser {
    fun parse(creative: LinearCreative, parser: XmlPullParser, ad: Ad) = read(parser, ad,
        "Duration" to TagHandler { creative.duration = XmlTagReader.readText(parser) },
        "MediaFiles" to TagHandler {
            read(parser, ad, "MediaFile" to TagHandler {
                // A missing width or height becomes 0. A value such as "abc" throws
                // NumberFormatException, which readTags holds until MediaFiles ends and then
                // rethrows. The outer read holds it again until Linear ends, so each level
                // finishes its element before the error climbs.
                creative.mediaFiles.add(LinearCreative.MediaFile(attr(parser, "type"), intAttr(parser, "width"),
                    intAttr(parser, "height"), XmlTagReader.readText(parser)))
            })
        },
        "TrackingEvents" to TagHandler { creative.addTrackingEvents(readTrackings(parser, ad)) },
        "VideoClicks" to TagHandler {
            // The clicks object is attached only after its element is read; if a child fails,
            // readTags throws before the assignment and videoClicks keeps its earlier value.
            val clicks = VideoClicks()
            read(parser, ad,
                "ClickThrough" to TagHandler { clicks.clickThrough = XmlTagReader.readText(parser) },
                "ClickTracking" to TagHandler { clicks.videoClickTrackings.add(readClickTracking(parser)) })
            creative.videoClicks = clicks
        })
}

class NonLinearCreativeParser {
    fun parse(creative: NonLinearAdsCreative, parser: XmlPullParser, ad: Ad) = read(parser, ad,
        "NonLinear" to TagHandler {
            // The id, width and height are taken before the nested read moves the parser off the
            // NonLinear start tag; read afterwards they would come from another event.
            val nonLinear = NonLinearAdsCreative.NonLinear(attr(parser, "id"), intAttr(parser, "width"), intAttr(parser, "height"))
            // The three resource handlers are spread into the same handler map as the click
            // handlers, so all five tag names are matched in one pass.
            read(parser, ad,
                *resources(parser, { nonLinear.staticResource = it }, { nonLinear.htmlResource = it }, { nonLinear.iFrameResource = it }),
                "NonLinearClickThrough" to TagHandler { nonLinear.clickThrough = XmlTagReader.readText(parser) },
                "NonLinearClickTracking" to TagHandler { nonLinear.clickTrackings.add(readClickTracking(parser)) })
            // A NonLinear is added only when its children were read without error, because a
            // failure in them throws past this line.
            creative.nonLinears.add(nonLinear)
        },
        "TrackingEvents" to TagHandler { creative.addTrackingEvents(readTrackings(parser, ad)) })
}

class CompanionCreativeParser {
    fun parse(creative: CompanionAdsCreative, parser: XmlPullParser, ad: Ad) = read(parser, ad,
        "Companion" to TagHandler {
            val companion = Companion()
            // All attributes are read here, while the parser still stands on the Companion start
            // tag, before the nested read below moves it.
            companion.setId(attr(parser, "id"))
            companion.width = intAttr(parser, "width")
            companion.height = intAttr(parser, "height")
            companion.assetWidth = intAttr(parser, "assetWidth")
            companion.assetHeight = intAttr(parser, "assetHeight")
            companion.expandedWidth = intAttr(parser, "expandedWidth")
            companion.expandedHeight = intAttr(parser, "expandedHeight")
            read(parser, ad,
                *resources(parser, companion::setStaticResource, companion::setHtmlResource, companion::setIFrameResource),
                "CompanionClickThrough" to TagHandler { companion.companionClickThrough = XmlTagReader.readText(parser) },
                "CompanionClickTracking" to TagHandler { companion.addCompanionClickTrackings(listOf(readClickTracking(parser))) },
                "TrackingEvents" to TagHandler { companion.addTrackingEvents(readTrackings(parser, ad)) },
                "CreativeExtensions" to TagHandler {
                    // The map is replaced, not merged, so a second CreativeExtensions element in
                    // the same Companion discards the first one's entries.
                    companion.typeToCreativeExtension = readExtensions(parser, ad, "CreativeExtension")
                })
            // Added only after every child handler has succeeded.
            creative.companions.add(companion)
        })
}

/** Reads an Extensions element into its extensions by type. */
object ExtensionParserRegistry {
    /**
     * Returns the object itself, so Java callers can keep the getInstance form.
     */
    @JvmStatic
    fun getInstance() = this

    /**
     * Collects the "Extension" children of the current element, keyed by their type attribute.
     */
    fun parse(parser: XmlPullParser, ad: Ad?): MutableMap<String?, CreativeExtension> = readExtensions(parser, ad, "Extension")
}

/**
 * Constants.NAMESPACE is null, so attributes are looked up by bare name, matching documents read
 * without namespace processing.
 */
private fun attr(parser: XmlPullParser, name: String): String? = parser.getAttributeValue(Constants.NAMESPACE, name)

/**
 * Absent gives 0 and "320" gives 320, but "320px" throws NumberFormatException for readTags to
 * hold.
 */
private fun intAttr(parser: XmlPullParser, name: String) = attr(parser, name)?.toInt() ?: 0

/**
 * No tag is required here. If two pairs share a name, mapOf keeps the last one.
 */
private fun read(parser: XmlPullParser, ad: Ad?, vararg handlers: Pair<String, TagHandler>) =
    XmlTagReader.readTags(parser, mapOf(*handlers), emptyList(), ad)

/**
 * The id attribute is read before readText, because readText leaves the parser on the end tag.
 */
private fun readClickTracking(parser: XmlPullParser) = ClickTracking(attr(parser, "id"), XmlTagReader.readText(parser))

private fun readTrackings(parser: XmlPullParser, ad: Ad?): List<Tracking> {
    val trackings = ArrayList<Tracking>()
    // One Tracking per child, in document order, with its event attribute and trimmed URL text.
    read(parser, ad, "Tracking" to TagHandler { trackings.add(Tracking(attr(parser, "event"), XmlTagReader.readText(parser))) })
    return trackings
}

/**
 * Returns an array so callers can spread it with * into read next to their own handlers.
 */
private fun resources(parser: XmlPullParser, static: (StaticResource) -> Unit, html: (String) -> Unit, iFrame: (String) -> Unit) = arrayOf(
    "StaticResource" to TagHandler { static(StaticResource(attr(parser, "creativeType"), XmlTagReader.readText(parser))) },
    "HTMLResource" to TagHandler { html(XmlTagReader.readText(parser)) },
    "IFrameResource" to TagHandler { iFrame(XmlTagReader.readText(parser)) })

/** Each extension element's text, nested elements' text included, under its type attribute. */
private fun readExtensions(parser: XmlPullParser, ad: Ad?, tag: String): MutableMap<String?, CreativeExtension> {
    // Insertion order is kept. A repeated type overwrites the value but keeps its first position,
    // and a missing type attribute is stored under a null key.
    val extensions = LinkedHashMap<String?, CreativeExtension>()
    read(parser, ad, tag to TagHandler {
        val type = attr(parser, "type")
        // All text inside the element is collected until its end tag, at any nesting depth. For
        // example, <Extension type="slotId"><a>1</a><b>2</b></Extension> gives "12", since pieces
        // are joined with no separator and then trimmed.
        val depth = parser.depth
        val text = StringBuilder()
        while (XmlTagReader.nextInside(parser, depth)) {
            if (parser.eventType == XmlPullParser.TEXT) text.append(parser.text)
        }
        extensions[type] = CreativeExtension(type, text.toString().trim())
    })
    return extensions
}
