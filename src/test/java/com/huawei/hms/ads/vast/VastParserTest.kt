/*
 * Drives VastParserImpl with XML strings and a MockWebServer on loopback. parser() leaves a pull
 * parser on the root tag, and parse() runs parseVast with a fresh Job. The inline and wrapper
 * builders produce ad snippets and full wrapper documents whose VASTAdTagURI points at the server.
 * A test therefore enqueues the document to be fetched first and then parses. The tests cover an
 * inline ad read field by field, a root with bad ads among good ones, a wrapper merged with the ad
 * it fetches, and each way wrapper resolution can fail.
 */
package com.huawei.hms.ads.vast

import android.util.Xml
import com.huawei.hms.ads.vast.application.HttpClient
import com.huawei.hms.ads.vast.application.Job
import com.huawei.hms.ads.vast.application.VastParserImpl
import com.huawei.hms.ads.vast.domain.advertisement.Ad
import com.huawei.hms.ads.vast.domain.advertisement.ClickTracking
import com.huawei.hms.ads.vast.domain.advertisement.CompanionAdsCreative
import com.huawei.hms.ads.vast.domain.advertisement.ImpressionUrl
import com.huawei.hms.ads.vast.domain.advertisement.LinearCreative
import com.huawei.hms.ads.vast.domain.advertisement.NonLinearAdsCreative
import com.huawei.hms.ads.vast.domain.advertisement.StaticResource
import com.huawei.hms.ads.vast.domain.advertisement.Tracking
import com.huawei.hms.ads.vast.domain.event.VastErrorType
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.xmlpull.v1.XmlPullParser
import java.io.StringReader
import java.net.InetAddress
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class VastParserTest {
    /**
     * Port 0 lets the system pick a free port, and server.url() builds wrapper URLs with it; JUnit
     * makes a new instance per test, so each test has its own server, closed in tearDown.
     */
    private val server = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }

    @After
    fun tearDown() = server.close()

    /**
     * Namespace processing is off, so tags match by their plain names; nextTag() skips the prolog
     * and whitespace and leaves the parser on the root start tag, which is <VAST> in every call
     * here.
     */
    private fun parser(xml: String): XmlPullParser = Xml.newPullParser().apply {
        setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
        setInput(StringReader(xml))
        nextTag()
    }

    /**
     * maxRedirects defaults to 3; only the redirect-limit case lowers it.
     */
    private fun parse(xml: String, maxRedirects: Int = 3) =
        VastParserImpl(HttpClient(1500), maxRedirects).parseVast(Job(), parser(xml))

    private fun inline(id: String, body: String) = """<Ad id="$id"><InLine><AdSystem>S</AdSystem><AdTitle>T</AdTitle>
        <Impression>http://$id/imp</Impression><Creatives>$body</Creatives></InLine></Ad>"""

    /**
     * A one-ad VAST 3.0 document whose Wrapper sends the parser to server.url(path) and has its
     * own Error and Impression URLs; body goes inside the Wrapper after them, so creatives and
     * extensions in it belong to the wrapper.
     */
    private fun wrapper(path: String, body: String = "") = """<VAST version="3.0"><Ad id="w"><Wrapper><AdSystem>W</AdSystem>
        <VASTAdTagURI>${server.url(path)}</VASTAdTagURI><Error>http://w/err</Error><Impression>http://w/imp</Impression>
        $body</Wrapper></Ad></VAST>"""

    @Test
    fun parsesInlineAd() {
        // single() also asserts that exactly one ad came back.
        val ad = parse("""<VAST version="3.0"><Ad id="a1"><InLine>
            <AdSystem version="2.1">Sys</AdSystem><AdTitle>Title</AdTitle><Description>Desc</Description>
            <Advertiser>Adv</Advertiser><Error>http://e/ad</Error><Impression id="i1"><![CDATA[ http://i/1 ]]></Impression>
            <Creatives>
              <Creative id="lin" sequence="2"><Linear><Duration>00:00:15</Duration>
                <MediaFiles><MediaFile type="video/mp4" width="640" height="360">http://m.mp4</MediaFile></MediaFiles>
                <TrackingEvents><Tracking event="start">http://t/start</Tracking></TrackingEvents>
                <VideoClicks><ClickThrough>http://click</ClickThrough><ClickTracking id="k">http://ct</ClickTracking></VideoClicks>
              </Linear></Creative>
              <Creative id="none"/>
              <Creative id="nl"><NonLinearAds><NonLinear id="n1" width="300" height="50">
                <StaticResource creativeType="image/png">http://nl.png</StaticResource>
                <NonLinearClickThrough>http://nlc</NonLinearClickThrough></NonLinear>
                <TrackingEvents><Tracking event="close">http://t/close</Tracking></TrackingEvents></NonLinearAds></Creative>
              <Creative id="co" sequence="1"><CompanionAds><Companion id="co1" width="300" height="250">
                <HTMLResource><![CDATA[<b>x</b>]]></HTMLResource><IFrameResource>http://if</IFrameResource>
                <CompanionClickThrough>http://cc</CompanionClickThrough><CompanionClickTracking>http://cct</CompanionClickTracking>
                <TrackingEvents><Tracking event="creativeView">http://t/cv</Tracking></TrackingEvents>
                <CreativeExtensions><CreativeExtension type="package">com.x</CreativeExtension></CreativeExtensions>
              </Companion></CompanionAds></Creative>
            </Creatives>
            <Extensions><Extension type="slot"><Id>s1</Id></Extension></Extensions>
            </InLine></Ad></VAST>""").single()
        assertEquals(listOf("a1", "Sys", "2.1", "Title", "Desc", "Adv"),
            listOf(ad.id, ad.adSystem, ad.adSystemVersion, ad.adTitle, ad.description, ad.advertiser))
        assertEquals(listOf("http://e/ad"), ad.errorUrls)
        // The CDATA impression URL is trimmed of its surrounding spaces, and its id attribute is
        // kept with it.
        assertEquals(listOf(ImpressionUrl("http://i/1", "i1")), ad.impressionUrls)
        assertEquals("s1", ad.extensions["slot"]?.value)
        // The Creative of no type is dropped and flags the ad.
        assertEquals(VastErrorType.SCHEMA_VALIDATION_ERROR, ad.error)
        // The expected order follows sequence: co (1), then lin (2), then nl, which has none, even
        // though the document lists lin first and co last; that is why index 1 is the linear
        // creative.
        assertEquals(listOf("co", "lin", "nl"), ad.creatives.map { it.id })
        val linear = ad.creatives[1] as LinearCreative
        assertEquals("00:00:15", linear.duration)
        assertEquals(listOf(LinearCreative.MediaFile("video/mp4", 640, 360, "http://m.mp4")), linear.mediaFiles)
        // Tracking events are grouped in a map keyed by their event name.
        assertEquals(listOf(Tracking("start", "http://t/start")), linear.trackingEvents["start"])
        assertEquals("http://click", linear.videoClicks?.clickThrough)
        assertEquals(listOf(ClickTracking("k", "http://ct")), linear.videoClicks?.videoClickTrackings)
        val nonLinearAds = ad.creatives[2] as NonLinearAdsCreative
        val nonLinear = nonLinearAds.nonLinears.single()
        assertEquals(listOf(300, 50, "http://nlc"), listOf(nonLinear.width, nonLinear.height, nonLinear.clickThrough))
        assertEquals(StaticResource("image/png", "http://nl.png"), nonLinear.staticResource)
        assertEquals(listOf(Tracking("close", "http://t/close")), nonLinearAds.trackingEvents["close"])
        val companion = (ad.creatives[0] as CompanionAdsCreative).companions.single()
        assertEquals(listOf("co1", 300, 250, "<b>x</b>", "http://if", "http://cc"), listOf(companion.id, companion.width,
            companion.height, companion.htmlResource, companion.iFrameResource, companion.companionClickThrough))
        // This CompanionClickTracking has no id attribute, so its ClickTracking holds null.
        assertEquals(listOf(ClickTracking(null, "http://cct")), companion.companionClickTrackings)
        assertEquals(listOf(Tracking("creativeView", "http://t/cv")), companion.trackingEvents["creativeView"])
        assertEquals("com.x", companion.typeToCreativeExtension["package"]?.value)
    }

    @Test
    fun readsRootAndFlagsBadAdsWhileReadingOn() {
        // readVast returns the root's data as well as the ads; no wrapper is involved, so the
        // server is never called.
        val result = VastParserImpl(HttpClient(300), 3).readVast(parser("""<VAST version="3.0">
            <Error>http://e/1</Error><Error>http://e/2</Error>
            ${inline("badseq", "<Creative sequence=\"x\"><Linear/></Creative>")}
            <Ad id="notitle"><InLine><AdSystem>S</AdSystem><Impression>http://i</Impression>
              <Creatives><Creative><Linear/></Creative></Creatives></InLine></Ad>
            ${inline("ok", "<Creative><Linear/></Creative>")}</VAST>"""))
        // Of the two root Error elements, only the first is kept.
        assertEquals("http://e/1", result.errorUrl)
        assertEquals(listOf("badseq", "notitle", "ok"), result.ads.map { it.id })
        // badseq has a non-numeric sequence and notitle has no AdTitle; both are flagged
        // SCHEMA_VALIDATION_ERROR but kept, and the ad after them still parses with no error.
        assertEquals(listOf(VastErrorType.SCHEMA_VALIDATION_ERROR, VastErrorType.SCHEMA_VALIDATION_ERROR, null),
            result.ads.map { it.error })
        assertEquals(1, result.ads[2].creatives.size)
    }

    @Test
    fun resolvesWrapper() {
        // The response is queued before parsing because the wrapper's VASTAdTagURI points at /in,
        // which the parser fetches during parseVast.
        server.enqueue(MockResponse.Builder().body("""<VAST version="3.0">${inline("in", """
            <Creative><Linear><TrackingEvents><Tracking event="start">http://in/start</Tracking></TrackingEvents>
              <VideoClicks><ClickThrough>http://in/ct</ClickThrough></VideoClicks></Linear></Creative>
            <Creative><NonLinearAds><NonLinear><StaticResource creativeType="image/png">http://in/nl.png</StaticResource>
              </NonLinear></NonLinearAds></Creative>
            <Creative><CompanionAds><Companion id="co1"><HTMLResource>in</HTMLResource></Companion></CompanionAds></Creative>""")}
            </VAST>""").build())
        val ad = parse(wrapper("/in", """<Creatives>
            <Creative><Linear><TrackingEvents><Tracking event="start">http://w/start</Tracking></TrackingEvents>
              <VideoClicks><ClickTracking>http://w/ct</ClickTracking></VideoClicks></Linear></Creative>
            <Creative><NonLinearAds><NonLinear width="320" height="50"><NonLinearClickTracking>http://w/nlct</NonLinearClickTracking>
              </NonLinear></NonLinearAds></Creative>
            <Creative><CompanionAds><Companion id="co1"><CompanionClickThrough>http://w/cc</CompanionClickThrough>
              <CompanionClickTracking>http://w/cct</CompanionClickTracking></Companion></CompanionAds></Creative>
            </Creatives><Extensions><Extension type="slotId">w-slot</Extension></Extensions>""")).single()
        // The merged ad takes its id from the inline ad but has only the wrapper's Error URL,
        // since the inline ad declares none.
        assertEquals("in", ad.id)
        assertEquals(listOf("http://w/err"), ad.errorUrls)
        assertEquals(listOf("http://in/imp", "http://w/imp"), ad.impressionUrls.map { it.url })
        assertEquals("w-slot", ad.extensions["slotId"]?.value)
        val linear = ad.creatives[0] as LinearCreative
        // Trackings are likewise listed inline first, then wrapper; the ClickThrough comes from
        // the inline ad and the ClickTracking from the wrapper.
        assertEquals(listOf("http://in/start", "http://w/start"), linear.trackingEvents["start"]?.map { it.url })
        assertEquals("http://in/ct", linear.videoClicks?.clickThrough)
        assertEquals(listOf("http://w/ct"), linear.videoClicks?.videoClickTrackings?.map { it.url })
        val nonLinear = (ad.creatives[1] as NonLinearAdsCreative).nonLinears.single()
        // Width and height come from the wrapper's NonLinear (320 by 50), while the image comes
        // from the inline one.
        assertEquals(listOf(320, 50, "http://in/nl.png"), listOf(nonLinear.width, nonLinear.height, nonLinear.staticResource?.url))
        assertEquals(listOf("http://w/nlct"), nonLinear.clickTrackings.map { it.url })
        val companion = (ad.creatives[2] as CompanionAdsCreative).companions.single()
        // Companion co1 mixes the same way: the HTMLResource is inline, while the click-through
        // and click tracking are the wrapper's.
        assertEquals(listOf("in", "http://w/cc"), listOf(companion.htmlResource, companion.companionClickThrough))
        assertEquals(listOf("http://w/cct"), companion.companionClickTrackings.map { it.url })
    }

    @Test
    fun wrapperFailuresGiveWrapperWithError() {
        // Each call queues exactly one response and parses at once a wrapper pointing at /n, so
        // the responses are used in list order.
        fun resolve(response: MockResponse, maxRedirects: Int = 3): Ad {
            server.enqueue(response)
            return parse(wrapper("/n"), maxRedirects).single()
        }
        fun body(xml: String) = MockResponse.Builder().body(xml).build()
        // loop is itself a wrapper that points at /n again, so following it leads back to the same
        // URL.
        val loop = body(wrapper("/n"))
        // The cases are a 404, the loop under the default limit and under limit 1, headers delayed
        // 3 seconds, a VAST root with no version, text that is not XML, and two documents cut off
        // mid-element; each must come back as the wrapper ad with that error set.
        val cases = listOf(
            resolve(MockResponse.Builder().code(404).build()) to VastErrorType.WRAPPER_ERROR,
            resolve(loop) to VastErrorType.WRAPPER_ERROR,
            resolve(loop, maxRedirects = 1) to VastErrorType.WRAPPER_LIMIT_REACHED,
            resolve(MockResponse.Builder().body("<VAST/>").headersDelay(3, TimeUnit.SECONDS).build()) to VastErrorType.WRAPPER_TIMEOUT,
            resolve(body("<VAST>${inline("a", "<Creative><Linear/></Creative>")}</VAST>")) to VastErrorType.VERSION_NOT_SUPPORT,
            resolve(body("not xml")) to VastErrorType.XML_PARSING_ERROR,
            resolve(body("""<VAST version="3.0"><Ad><InLine><AdSystem>S</AdSystem>""")) to VastErrorType.XML_PARSING_ERROR,
            resolve(body("""<VAST version="3.0"><Ad><InLine><Extensions><Extension type="t">x""")) to VastErrorType.XML_PARSING_ERROR)
        for ((ad, error) in cases) {
            assertEquals(error, ad.error)
            // After any of these failures, the wrapper's VASTAdTagURI is empty.
            assertNull(ad.vastAdTagUri)
        }
        // A Job with isNeedCancel set yields an empty list; no response is queued for this call.
        val cancelled = Job().apply { isNeedCancel = true }
        assertEquals(emptyList<Ad>(), VastParserImpl(HttpClient(1500), 3).parseVast(cancelled, parser(wrapper("/n"))))
        // A valid VAST 3.0 root with no Ad does not come back as an error on the wrapper; parse
        // throws WrapperNoAdException instead.
        server.enqueue(body("""<VAST version="3.0"></VAST>"""))
        assertThrows(WrapperNoAdException::class.java) { parse(wrapper("/n")) }
    }
}
