/*
 * Each class captures its arguments in a lambda when it is built and does nothing until handle(),
 * compare() or run() is called. In the classes that branch on a tag, the when sits inside that
 * lambda, so a tag outside the accepted set passes construction. unknownTag then throws
 * IllegalArgumentException only at the first handle() or run(). The parser, ad, lists and
 * references are passed on as they are, so whatever the called entry adds to them stays visible to
 * the caller that owns them.
 */
package unnamed

import com.huawei.hms.ads.vast.adapter.XmlTagReader
import com.huawei.hms.ads.vast.application.DuplicateEventFilterImpl
import com.huawei.hms.ads.vast.application.VastParser
import com.huawei.hms.ads.vast.application.vo.AdClickInfo
import com.huawei.hms.ads.vast.domain.advertisement.Ad
import com.huawei.hms.ads.vast.domain.advertisement.Creative
import com.huawei.hms.ads.vast.openalliance.ad.constant.EventType
import com.huawei.hms.ads.vast.openalliance.ad.db.bean.ContentRecord
import com.huawei.hms.ads.vast.openalliance.ad.db.bean.EventRecord
import org.xmlpull.v1.XmlPullParser
import java.util.concurrent.atomic.AtomicReference

// The VAST parser's tag handlers and the event filter's tasks: each forwards to a public static
// entry of VastParser or DuplicateEventFilterImpl, chosen by the tag its caller passes.

private fun unknownTag(tag: Byte): Nothing = throw IllegalArgumentException("unknown tag $tag")

class AdTagHandler(parser: VastParser, ads: MutableList<Ad>, xmlPullParser: XmlPullParser, tag: Byte) : XmlTagReader.TagHandler {
    // The list is cast to ArrayList inside the lambda, so a MutableList of another class builds
    // fine and fails with ClassCastException only when handle() runs; the same holds for errorUrls
    // and creatives below.
    private val run = { VastParser.handleAd(parser, ads as ArrayList<Ad>, xmlPullParser) }

    override fun handle() = run()
}

class ErrorTagHandler(errorUrls: MutableList<String>, xmlPullParser: XmlPullParser, tag: Byte) : XmlTagReader.TagHandler {
    private val run = { VastParser.handleAddText(errorUrls as ArrayList<String>, xmlPullParser) }

    override fun handle() = run()
}

/**
 * Both public constructors take the same four types and differ only in the order of ad and
 * xmlPullParser: (parser, xmlPullParser, ad, tag) accepts tags 1 and 2, and (parser, ad,
 * xmlPullParser, tag) accepts 0 and 3.
 */
class NestedTagHandler private constructor(private val run: () -> Unit) : XmlTagReader.TagHandler {
    constructor(parser: VastParser, xmlPullParser: XmlPullParser, ad: Ad, tag: Byte) : this({
        // Example: tag 2 through this constructor calls handleWrapper, while the same tag 2
        // through the other constructor reaches unknownTag at handle().
        when (tag.toInt()) {
            1 -> VastParser.handleInline(parser, ad, xmlPullParser)
            2 -> VastParser.handleWrapper(parser, ad, xmlPullParser)
            else -> unknownTag(tag)
        }
    })

    constructor(parser: VastParser, ad: Ad, xmlPullParser: XmlPullParser, tag: Byte) : this({
        when (tag.toInt()) {
            0 -> VastParser.handleCreativesElement(parser, ad, xmlPullParser)
            3 -> VastParser.handleCreativesBlock(parser, ad, xmlPullParser)
            else -> unknownTag(tag)
        }
    })

    override fun handle() = run()
}

/**
 * Tags 0 to 11 are split between the two constructors with no overlap: 0, 1, 2, 5, 7, 8, 9 and 10
 * go through (ad, xmlPullParser, tag), and 3, 4, 6 and 11 go through (xmlPullParser, ad, tag).
 */
class FieldTagHandler private constructor(private val run: () -> Unit) : XmlTagReader.TagHandler {
    constructor(ad: Ad, xmlPullParser: XmlPullParser, tag: Byte) : this({
        when (tag.toInt()) {
            0 -> VastParser.handleExtensions(ad, xmlPullParser)
            1 -> VastParser.handleVastAdTagUri(ad, xmlPullParser)
            2 -> VastParser.handleErrorUrl(ad, xmlPullParser)
            5 -> VastParser.handleExtensionBlock(ad, xmlPullParser)
            7 -> VastParser.handleAdTitle(ad, xmlPullParser)
            8 -> VastParser.handleAdvertiser(ad, xmlPullParser)
            9 -> VastParser.handleDescription(ad, xmlPullParser)
            10 -> VastParser.handleErrorElement(ad, xmlPullParser)
            else -> unknownTag(tag)
        }
    })

    constructor(xmlPullParser: XmlPullParser, ad: Ad, tag: Byte) : this({
        when (tag.toInt()) {
            3 -> VastParser.handleImpressionUrl(ad, xmlPullParser)
            4 -> VastParser.handleAdSystemVersion(ad, xmlPullParser)
            6 -> VastParser.handleAdSystem(ad, xmlPullParser)
            11 -> VastParser.handleImpressionUrlTag(ad, xmlPullParser)
            else -> unknownTag(tag)
        }
    })

    override fun handle() = run()
}

class CreativeTagHandler(parser: VastParser, creatives: MutableList<Creative>, xmlPullParser: XmlPullParser, ad: Ad, tag: Byte) :
    XmlTagReader.TagHandler {
    private val run = { VastParser.handleCreative(parser, creatives as ArrayList<Creative>, xmlPullParser, ad) }

    override fun handle() = run()
}

/**
 * The first constructor takes no tag and always calls handleLinearCreative; the second needs tag 1
 * for the non-linear entry or 2 for the companion entry.
 */
class CreativeTypeHandler private constructor(private val run: () -> Unit) : XmlTagReader.TagHandler {
    constructor(parser: VastParser, ad: Ad, sequence: Int?, adId: String?, id: String?, creative: AtomicReference<Creative>,
                xmlPullParser: XmlPullParser) :
        this({ VastParser.handleLinearCreative(parser, ad, sequence, adId, id, creative, xmlPullParser) })

    constructor(parser: VastParser, id: String?, sequence: Int?, adId: String?, xmlPullParser: XmlPullParser, ad: Ad,
                creative: AtomicReference<Creative>, tag: Byte) : this({
        when (tag.toInt()) {
            1 -> VastParser.handleNonLinearCreative(parser, ad, sequence, id, adId, creative, xmlPullParser)
            2 -> VastParser.handleCompanionCreative(parser, ad, sequence, id, adId, creative, xmlPullParser)
            else -> unknownTag(tag)
        }
    })

    override fun handle() = run()
}

/**
 * compare delegates wholly to compareCreativeSequence, so ordering and ties are whatever that
 * entry returns; an instance can be passed straight to sortWith.
 */
class CreativeSequenceComparator(tag: Byte) : Comparator<Creative> {
    override fun compare(creative1: Creative, creative2: Creative) = VastParser.compareCreativeSequence(creative1, creative2)
}

/**
 * The second parameter's type, EventType or Int, selects runImpressionFilter or runClickFilter;
 * the click form passes its own Runnable on to the filter.
 */
class EventFilterTask private constructor(private val task: () -> Unit) : Runnable {
    constructor(filter: DuplicateEventFilterImpl, eventType: EventType, caller: Int, contentRecord: ContentRecord?,
                eventRecord: EventRecord?, clickInfo: AdClickInfo?) :
        this({ DuplicateEventFilterImpl.runImpressionFilter(filter, eventType, caller, contentRecord, eventRecord, clickInfo) })

    constructor(filter: DuplicateEventFilterImpl, caller: Int, contentRecord: ContentRecord?, sdkKey: String?, runnable: Runnable,
                requestId: String?) :
        this({ DuplicateEventFilterImpl.runClickFilter(filter, caller, contentRecord, sdkKey, runnable, requestId) })

    override fun run() = task()
}

/**
 * Tag 0 sends a display report and tag 1 a click report; the tag is checked on every run(), so a
 * bad tag throws in whichever thread runs the task.
 */
class HaReportTask(private val contentRecord: ContentRecord?, private val caller: String?, private val tag: Byte) : Runnable {
    override fun run() = when (tag.toInt()) {
        0 -> DuplicateEventFilterImpl.runDisplayHaReport(contentRecord, caller)
        1 -> DuplicateEventFilterImpl.runClickHaReport(contentRecord, caller)
        else -> unknownTag(tag)
    }
}

class ContentRecordTask(private val contentRecord: ContentRecord, tag: Byte) : Runnable {
    override fun run() = DuplicateEventFilterImpl.removeRecord(contentRecord)
}
