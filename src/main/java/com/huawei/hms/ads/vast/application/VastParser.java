/*
 * Parses VAST ad XML into Ad objects, follows Wrapper ads by fetching their VASTAdTagURI over
 * HTTP, and merges each wrapper's data into the ads it leads to. parseVast starts at redirect
 * depth 1 with an empty URI history. Reading is table-driven: each read method maps element names
 * to tag handlers and passes them to XmlTagReader.readTags, and the public static handle* methods
 * are the entry points those handlers call back into. resolveWrapper fetches and parses the next
 * document, increasing the depth by one and adding the wrapper's URI to the history, then calls
 * mergeAds. Subclasses supply parseAds, readAdBody, the three creative parsers and the per-field
 * merge hooks.
 */
package com.huawei.hms.ads.vast.application;

import android.util.Xml;

import com.huawei.hms.ads.vast.LinearCreativeParser;
import com.huawei.hms.ads.vast.CompanionCreativeParser;
import com.huawei.hms.ads.vast.NonLinearCreativeParser;
import com.huawei.hms.ads.vast.VastResult;
import com.huawei.hms.ads.vast.ExtensionParserRegistry;
import com.huawei.hms.ads.vast.InvalidVastFormatException;
import com.huawei.hms.ads.vast.VastParseException;
import com.huawei.hms.ads.vast.MissingCreativeException;
import com.huawei.hms.ads.vast.EmptyAdException;
import com.huawei.hms.ads.vast.UnsupportedVastVersionException;
import com.huawei.hms.ads.vast.WrapperNoAdException;
import com.huawei.hms.ads.vast.VastException;
import com.huawei.hms.ads.vast.adapter.XmlTagReader;
import com.huawei.hms.ads.vast.adapter.http.HttpResponse;
import com.huawei.hms.ads.vast.domain.advertisement.Ad;
import com.huawei.hms.ads.vast.domain.advertisement.Companion;
import com.huawei.hms.ads.vast.domain.advertisement.CompanionAdsCreative;
import com.huawei.hms.ads.vast.domain.advertisement.Creative;
import com.huawei.hms.ads.vast.domain.advertisement.ImpressionUrl;
import com.huawei.hms.ads.vast.domain.advertisement.LinearCreative;
import com.huawei.hms.ads.vast.domain.advertisement.NonLinearAdsCreative;
import com.huawei.hms.ads.vast.domain.advertisement.Tracking;
import com.huawei.hms.ads.vast.domain.event.VastErrorType;
import com.huawei.hms.ads.vast.openalliance.ad.constant.Constants;
import com.huawei.hms.ads.vast.openalliance.ad.log.HiAdLog;
import com.huawei.hms.ads.vast.openalliance.ad.utils.StringUtils;
import com.huawei.hms.ads.vast.openalliance.ad.utils.UrlAnonymizer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import unnamed.NestedTagHandler;
import unnamed.FieldTagHandler;
import unnamed.CreativeTypeHandler;
import unnamed.ErrorTagHandler;
import unnamed.CreativeTagHandler;
import unnamed.CreativeSequenceComparator;
import unnamed.AdTagHandler;

public abstract class VastParser {
    /**
     * handleTimeout compares an InterruptedIOException message with this text exactly, so only a
     * message equal to "timeout" counts as a wrapper timeout.
     */
    private static final String TIMEOUT_MESSAGE = "timeout";

    private static final String LOG_TAG = "VastParser";

    private final HttpClient httpClient;

    /**
     * Highest redirect depth that may still be fetched. checkRedirectLimit rejects a wrapper only
     * when its depth is strictly greater than this value.
     */
    private final int maxRedirects;

    /**
     * Used directly by createLinearCreative, readNonLinearCreative and readCompanionCreative.
     * Nothing in this class assigns these fields, so a subclass must set them before any Linear,
     * NonLinearAds or CompanionAds element is read.
     */
    protected LinearCreativeParser linearParser;

    protected NonLinearCreativeParser nonLinearParser;

    protected CompanionCreativeParser companionParser;

    public abstract LinearCreativeParser getLinearParser();

    public abstract NonLinearCreativeParser getNonLinearParser();

    public abstract CompanionCreativeParser getCompanionParser();

    /**
     * Stores the HTTP client used for wrapper requests and the redirect limit. Neither value can
     * be changed afterwards.
     */
    public VastParser(HttpClient httpClient, int maxRedirects) {
        this.httpClient = httpClient;
        this.maxRedirects = maxRedirects;
    }

    /**
     * Top-level entry point. It starts parseAds at redirect depth 1 with an empty history of
     * wrapper URIs. Any XmlPullParserException is logged with its line and column and rethrown as
     * VastParseException, while VastException and IOException pass straight through.
     */
    public List<Ad> parseVast(Job job, XmlPullParser xmlPullParser) throws VastException, IOException {
        HiAdLog.d(LOG_TAG, "start parse vast xml");
        try {
            List<Ad> ads = parseAds(1, Collections.<String>emptyList(), job, xmlPullParser);
            // Creatives are sorted by sequence only when exactly one ad results. With two or more
            // ads, each ad keeps its creatives in document order.
            if (ads.size() == 1) {
                sortCreatives(ads.get(0));
                return ads;
            }
            HiAdLog.d(LOG_TAG, "parse vast xml finish");
            return ads;
        } catch (XmlPullParserException e) {
            HiAdLog.e(LOG_TAG, "Invalid vast response at line %s:%s", e.getLineNumber(), e.getColumnNumber());
            throw new VastParseException(e);
        }
    }

    /**
     * Reads the children of a VAST root into a VastResult. Ad elements fill the ads list and
     * root-level Error elements fill errorUrls, and the handler map is keyed by element name.
     */
    public VastResult readVast(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException, VastException {
        HiAdLog.d(LOG_TAG, "starting read vast");
        VastResult vastResult;
        HashMap<String, XmlTagReader.TagHandler> tagHandlers = new HashMap<String, XmlTagReader.TagHandler>();

        final List<Ad> ads = new ArrayList<Ad>();
        tagHandlers.put("Ad", new AdTagHandler(this, ads, xmlPullParser, (byte) 2));

        final List<String> errorUrls = new ArrayList<String>();
        tagHandlers.put("Error", new ErrorTagHandler(errorUrls, xmlPullParser, (byte) 3));

        XmlTagReader.readTags(xmlPullParser, tagHandlers, Collections.<String>emptyList(), null);
        // Only the first root-level Error URL goes into the result. With no Error element the
        // result carries null.
        if (errorUrls.size() > 0) {
            vastResult = new VastResult(errorUrls.get(0), ads);
        } else {
            vastResult = new VastResult(null, ads);
        }

        HiAdLog.d(LOG_TAG, "read vast finish");
        return vastResult;
    }

    /**
     * Sorts the ad's creative list in place, so that list must be mutable. An ad with no creative
     * list is left untouched.
     */
    public void sortCreatives(Ad ad) {
        if (ad.getCreatives() != null) {
            Collections.sort(ad.getCreatives(), new CreativeSequenceComparator((byte) 3));
        }
    }

    /**
     * Subclasses parse the ads of one VAST document here. redirectTime is the current wrapper
     * depth and historyTagUris holds the wrapper URIs already followed, both of which
     * resolveWrapper needs for its loop and limit checks.
     */
    public abstract List<Ad> parseAds(int redirectTime, List<String> historyTagUris, Job job,
                                      XmlPullParser xmlPullParser)
            throws XmlPullParserException, IOException, VastException;

    /**
     * Follows one Wrapper ad. It returns an empty list if the job is cancelled, and a
     * single-element immutable list holding the wrapper marked with an error when the limit, loop,
     * HTTP, parse or version checks fail. On success it returns the ads parsed from the fetched
     * document after the wrapper's data has been merged into them. An EmptyAdException from the
     * fetched document becomes WrapperNoAdException.
     */
    public List<Ad> resolveWrapper(Ad wrapper, int redirectTime, List<String> historyTagUris, Job job)
            throws IOException, VastException {
        HiAdLog.d(LOG_TAG, "resolve wrapper, ad: %s, redirectTime: %s, historyTagUris: %s",
                wrapper, redirectTime, historyTagUris);

        final List<Ad> result = new ArrayList<Ad>();
        // Cancellation is checked before any network request, so a cancelled job costs no HTTP
        // call.
        if (job.isNeedCancel()) {
            HiAdLog.d(LOG_TAG, "job canceled, ignore get tagUrl");
            return result;
        }

        // The limit and loop checks put the marked wrapper into result themselves, so returning
        // result is enough here.
        if (checkRedirectLimit(wrapper, redirectTime, historyTagUris, result)) {
            return result;
        }

        HttpResponse httpResponse;
        try {
            httpResponse = httpClient.get(wrapper.getVastAdTagUri());

            // Any status other than 200 ends the chain here. The wrapper is returned with
            // WRAPPER_ERROR and the response body is never parsed.
            if (checkHttpStatus(wrapper, httpResponse)) {
                return Collections.singletonList(wrapper);
            }
        } catch (InterruptedIOException e) {
            // Only an interruption whose message is exactly "timeout" is turned into a
            // WRAPPER_TIMEOUT result. Any other InterruptedIOException is rethrown to the caller
            // as an IOException.
            boolean timeout = handleTimeout(wrapper, e);
            if (timeout) {
                return Collections.singletonList(wrapper);
            }
            throw e;
        } catch (IllegalArgumentException e) {
            HiAdLog.e(LOG_TAG, "Request argument error.");
            setAdError(wrapper, VastErrorType.WRAPPER_ERROR);
            return Collections.singletonList(wrapper);
        }

        // The history is copied before the URI is added, so the caller's list is never changed.
        // The first call passes Collections.emptyList(), which is immutable, so adding to it
        // directly would throw.
        List<String> updateUris = new ArrayList<String>(historyTagUris);
        updateUris.add(wrapper.getVastAdTagUri());

        List<Ad> ads;
        try {
            // createParser leaves the parser on the VAST start tag. checkVersionAttribute depends
            // on that position to read the version attribute, so these two steps must stay in this
            // order.
            XmlPullParser xmlPullParser = createParser(httpResponse.getBody().getInputStream());
            checkVersionAttribute(xmlPullParser);
            ads = parseAds(redirectTime + 1, updateUris, job, xmlPullParser);
        } catch (XmlPullParserException e) {
            HiAdLog.e(LOG_TAG, "wrapper xml parse failed.");
            setAdError(wrapper, VastErrorType.XML_PARSING_ERROR);
            return Collections.singletonList(wrapper);
        } catch (UnsupportedVastVersionException e) {
            HiAdLog.e(LOG_TAG, "wrapper VAST xml version not support");
            setAdError(wrapper, VastErrorType.VERSION_NOT_SUPPORT);
            return Collections.singletonList(wrapper);
        } catch (EmptyAdException e) {
            // This is the only parse failure that propagates. The others are recorded on the
            // wrapper, which is then returned as the result.
            HiAdLog.e(LOG_TAG, "wrapper no ad");
            throw new WrapperNoAdException();
        } catch (InvalidVastFormatException e) {
            HiAdLog.e(LOG_TAG, "wrapper format not valid");
            setAdError(wrapper, VastErrorType.SCHEMA_VALIDATION_ERROR);
            return Collections.singletonList(wrapper);
        }
        // The depth passed to mergeAds is the nested one, matching the depth at which the fetched
        // ads were parsed.
        mergeAds(wrapper, ads, redirectTime + 1);
        return ads;
    }

    /**
     * Reads the version attribute of the current start tag. A missing or blank value throws
     * UnsupportedVastVersionException, which resolveWrapper turns into VERSION_NOT_SUPPORT.
     */
    private void checkVersionAttribute(XmlPullParser xmlPullParser) throws UnsupportedVastVersionException {
        final String version = xmlPullParser.getAttributeValue(
                Constants.NAMESPACE, "version");
        if (StringUtils.isBlank(version)) {
            HiAdLog.e(LOG_TAG, "Required version attribute in VAST tag");
            throw new UnsupportedVastVersionException("Required version attribute in VAST tag");
        }
    }

    /**
     * Returns true and adds the marked ad to result when the wrapper must not be fetched. For
     * example, with maxRedirects 3 a wrapper at depth 4 gets WRAPPER_LIMIT_REACHED, one at depth 3
     * passes on to the loop check.
     */
    private boolean checkRedirectLimit(Ad ad, int redirectTime, List<String> historyTagUris, List<Ad> result) {
        if (redirectTime > this.maxRedirects) {
            HiAdLog.e(LOG_TAG, "exceed max redirect: %d", this.maxRedirects);
            setAdError(ad, VastErrorType.WRAPPER_LIMIT_REACHED);

            result.add(ad);
            return true;
        }

        // A URI already present in the history means the chain has come back to a document it
        // already fetched. Without this check the same URIs would be requested again until the
        // depth limit stopped the chain.
        if (historyTagUris.contains(ad.getVastAdTagUri())) {
            HiAdLog.e(LOG_TAG, "wrapper loop found. url: %s", UrlAnonymizer.anonymize(ad.getVastAdTagUri()));
            setAdError(ad, VastErrorType.WRAPPER_ERROR);

            result.add(ad);
            return true;
        }
        return false;
    }

    /**
     * Returns true, after marking the ad with WRAPPER_ERROR, for any status other than exactly
     * 200. Other 2xx codes such as 204 are also treated as failures.
     */
    private boolean checkHttpStatus(Ad ad, HttpResponse httpResponse) {
        if (httpResponse.getStatus() != 200) {
            HiAdLog.e(
                    LOG_TAG,
                    "Redirect server [%s] return %d",
                    UrlAnonymizer.anonymize(ad.getVastAdTagUri()),
                    httpResponse.getStatus()
            );

            setAdError(ad, VastErrorType.WRAPPER_ERROR);
            return true;
        }
        return false;
    }

    /**
     * Returns true only when the message equals TIMEOUT_MESSAGE, and in that case marks the ad
     * with WRAPPER_TIMEOUT. A false result tells resolveWrapper to rethrow the exception.
     */
    private boolean handleTimeout(Ad ad, InterruptedIOException interruptedIOException) {
        HiAdLog.e(LOG_TAG, "wrapper InterruptedIOException");
        if (TIMEOUT_MESSAGE.equals(interruptedIOException.getMessage())) {
            HiAdLog.e(LOG_TAG, "wrapper timeout");
            setAdError(ad, VastErrorType.WRAPPER_TIMEOUT);
            return true;
        }
        return false;
    }

    /**
     * Besides recording the error type, this clears the ad's VASTAdTagURI, so a failed wrapper no
     * longer carries a URI that could be fetched.
     */
    private void setAdError(Ad ad, VastErrorType type) {
        ad.setError(type);
        ad.setVastAdTagUri(null);
    }

    /**
     * Builds a pull parser over the response stream, read as UTF-8 with namespace processing off.
     * It advances to the first tag and requires it to be a VAST start tag, otherwise the
     * XmlPullParserException surfaces as XML_PARSING_ERROR in resolveWrapper.
     */
    private XmlPullParser createParser(InputStream inputStream)
            throws XmlPullParserException, IOException {
        XmlPullParser xmlPullParser = Xml.newPullParser();
        xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        xmlPullParser.setInput(inputStream, "utf-8");
        xmlPullParser.nextTag();
        xmlPullParser.require(XmlPullParser.START_TAG, Constants.NAMESPACE, "VAST");
        return xmlPullParser;
    }

    /**
     * Merges the wrapper into the fetched ads, changing the ads list in place. Which ads receive
     * the merge depends on the wrapper's allowMultipleAds flag.
     */
    private void mergeAds(Ad wrapper, List<Ad> ads, int redirectTime) {
        HiAdLog.d(LOG_TAG, "start merge ad");
        // When the fetched document yields no ads, the wrapper's creatives are set to an empty
        // immutable list and the returned list stays empty.
        if (ads.size() == 0) {
            wrapper.setCreatives(Collections.<Creative>emptyList());
            return;
        }
        // Without multiple ads, only the first ad whose sequence is null is merged, and the list
        // is cut down to that one ad. For example, ads with sequences 1, null and null leave just
        // the second ad. If every ad has a sequence, the list is returned unmerged.
        if (!wrapper.getIsAllowedMultipleAds()) {
            HiAdLog.d(LOG_TAG, "not allow multi ads");
            for (Ad ad : ads) {
                if (ad.getSequence() == null) {
                    Ad merged = mergeSingleAd(wrapper, ad, redirectTime);
                    // The list is changed inside the for-each loop, and the break right after is
                    // what keeps the iterator from being used again, which would otherwise throw
                    // ConcurrentModificationException.
                    ads.clear();
                    ads.add(merged);
                    break;
                }
            }
        } else {
            HiAdLog.d(LOG_TAG, "allow multi ads");
            // With multiple ads allowed, every fetched ad receives the wrapper's error URLs,
            // impressions, extensions and creative data.
            for (Ad ad : ads) {
                mergeSingleAd(wrapper, ad, redirectTime);
            }
        }
        HiAdLog.d(LOG_TAG, "finish merge ad");
    }

    /**
     * Changes the inline ad in place and returns it. The wrapper's error and impression URLs are
     * appended to the inline ad's own, and then extensions and creatives are merged.
     */
    private Ad mergeSingleAd(Ad wrapper, Ad inline, int redirectTime) {
        HiAdLog.d(LOG_TAG, "start merge single ad, wrapper ad: %s, inline ad: %s", wrapper, inline);
        for (String url : wrapper.getErrorUrls()) {
            inline.addErrorUrl(url);
        }

        for (ImpressionUrl impressionUrl : wrapper.getImpressionUrls()) {
            inline.addImpressionUrls(impressionUrl);
        }

        mergeExtensions(wrapper, inline);

        mergeCreatives(inline, wrapper, redirectTime);
        HiAdLog.d(LOG_TAG, "finish merge single ad, result: %s", inline);
        return inline;
    }

    /**
     * The inline ad's extensions are replaced by whatever the wrapper holds, instead of being
     * combined with them.
     */
    private void mergeExtensions(Ad wrapper, Ad inline) {
        inline.setExtensions(wrapper.getExtensions());
    }

    /**
     * Walks the wrapper's creatives in order and hands each one to the merge method for its type.
     * A creative of any other type is skipped.
     */
    private void mergeCreatives(Ad inline, Ad wrapper, int redirectTime) {
        HiAdLog.d(LOG_TAG, "start merge creatives");
        for (int i = 0; i < wrapper.getCreatives().size(); i++) {
            Creative creative = wrapper.getCreatives().get(i);

            if (creative.getCreativeType() == Creative.CreativeType.LINEAR) {
                mergeLinearCreatives(inline, (LinearCreative) creative, redirectTime);
            } else if (creative.getCreativeType() == Creative.CreativeType.NONLINEAR) {
                mergeNonLinearCreatives(inline, (NonLinearAdsCreative) creative);
            } else if (creative.getCreativeType() == Creative.CreativeType.COMPANION) {
                mergeCompanions(inline, (CompanionAdsCreative) creative);
            }
        }
    }

    /**
     * Merges one wrapper linear creative into every linear creative of the inline ad. The subclass
     * hook mergeLinear runs first, then the wrapper's tracking lists are added, and then the video
     * clicks are merged.
     */
    private void mergeLinearCreatives(Ad inline, LinearCreative wrapperCreative, int redirectTime) {
        HiAdLog.d(LOG_TAG, "start merge linear creative %s", wrapperCreative);
        for (Creative creative : inline.getCreatives()) {
            if (creative.getCreativeType() != Creative.CreativeType.LINEAR) continue;
            final LinearCreative linearCreative = (LinearCreative) creative;
            HiAdLog.d(LOG_TAG, "start merge wrapper linear creative to inline linear creative: %s", creative);

            mergeLinear(wrapperCreative, redirectTime, linearCreative);

            // Each list of wrapper tracking events is added as a whole, and the map's event-name
            // keys are not passed along.
            for (List<Tracking> trackingEvents : wrapperCreative.getTrackingEvents().values()) {
                linearCreative.addTrackingEvents(trackingEvents);
            }

            mergeVideoClicks(wrapperCreative, linearCreative);
            HiAdLog.d(LOG_TAG, "start merge wrapper linear creative to inline linear creative, "
                    + "result inline linear creative: %s", linearCreative);
        }
    }

    /**
     * Merges one wrapper NonLinearAds creative into every NonLinearAds creative of the inline ad,
     * using the four subclass hooks in a fixed order before adding the wrapper's tracking lists.
     */
    private void mergeNonLinearCreatives(Ad inline, NonLinearAdsCreative wrapperCreative) {
        HiAdLog.d(LOG_TAG, "start merge nonlinear creative %s", wrapperCreative);
        for (Creative creative : inline.getCreatives()) {
            if (creative.getCreativeType() != Creative.CreativeType.NONLINEAR) continue;
            final NonLinearAdsCreative nonLinearAdsCreative = (NonLinearAdsCreative) creative;

            mergeNonLinearSizes(wrapperCreative, nonLinearAdsCreative);

            mergeNonLinearClicks(wrapperCreative, nonLinearAdsCreative);

            mergeNonLinearResources(wrapperCreative, nonLinearAdsCreative);

            mergeNonLinear(wrapperCreative, nonLinearAdsCreative);

            for (Map.Entry<String, List<Tracking>> trackingEvents : wrapperCreative.getTrackingEvents().entrySet()) {
                nonLinearAdsCreative.addTrackingEvents(trackingEvents.getValue());
            }
        }
    }

    /**
     * Nothing happens when the wrapper creative has no companions. Otherwise wrapper companions
     * are matched by id against each inline companion creative. When the inline ad has no
     * companion creative at all, the wrapper creative itself is added to the inline creatives.
     */
    private void mergeCompanions(Ad inline, CompanionAdsCreative wrapperCreative) {
        HiAdLog.d(LOG_TAG, "start merge companionAdsCreative %s", wrapperCreative);
        boolean foundMatch = false;

        if (!wrapperCreative.getCompanions().isEmpty()) {
            for (Creative creative : inline.getCreatives()) {
                if (creative.getCreativeType() != Creative.CreativeType.COMPANION) continue;

                foundMatch = true;
                final CompanionAdsCreative companionAdsCreative = (CompanionAdsCreative) creative;
                // The index is rebuilt for each inline companion creative, so a wrapper companion
                // is matched only against companions of that creative.
                final Map<String, Companion> companionMap = indexCompanionsById(companionAdsCreative);
                for (Companion companion : wrapperCreative.getCompanions()) {
                    final Companion inlineCompanion = companionMap.get(companion.getId());
                    // A wrapper companion with a blank or unmatched id has no counterpart. It is
                    // appended to the inline creative only if it carries at least one resource, so
                    // the same Companion object then belongs to both creatives.
                    if (inlineCompanion == null) {
                        HiAdLog.d(LOG_TAG, "There is no matching companionId in the wrapper.");
                        if (hasCompanionResource(companion)) {
                            companionAdsCreative.getCompanions().add(companion);
                        }
                    } else {
                        // For a matched pair, the inline companion keeps its own click-through
                        // unless it is blank, gains the wrapper's tracking lists, and is then
                        // passed to the mergeCompanion hook.
                        mergeClickThrough(companion, inlineCompanion);

                        final Map<String, List<Tracking>> wrapperTrackingEvents = companion.getTrackingEvents();
                        for (Map.Entry<String, List<Tracking>> trackingEvents : wrapperTrackingEvents.entrySet()) {
                            inlineCompanion.addTrackingEvents(trackingEvents.getValue());
                        }
                        mergeCompanion(companion, inlineCompanion);
                    }
                }
            }

            // With no inline companion creative, wrapper companions that have no resource are
            // removed from the wrapper creative's own list before it is added. For example, two
            // companions with one static resource between them leave one.
            if (!foundMatch) {
                Iterator<Companion> iterator = wrapperCreative.getCompanions().iterator();
                while (iterator.hasNext()) {
                    if (!hasCompanionResource(iterator.next())) {
                        iterator.remove();
                    }
                }
                inline.getCreatives().add(wrapperCreative);
            }
        }
    }

    /**
     * Companions with a null or blank id are left out of the map, so they can never match a
     * wrapper companion. If two companions share an id, the later one wins.
     */
    private Map<String, Companion> indexCompanionsById(CompanionAdsCreative creative) {
        final Map<String, Companion> map = new HashMap<String, Companion>();
        for (Companion companion : creative.getCompanions()) {
            if (StringUtils.isBlank(companion.getId())) {
                continue;
            }
            map.put(companion.getId(), companion);
        }
        return map;
    }

    /**
     * True when at least one of the static, HTML or iframe resources is present.
     */
    private boolean hasCompanionResource(Companion companion) {
        return companion.getStaticResource() != null ||
                companion.getHtmlResource() != null ||
                companion.getIFrameResource() != null;
    }

    /**
     * When both creatives have video clicks, the wrapper's click trackings are appended to the
     * inline ones. When only the wrapper has them, the inline creative takes the wrapper's
     * VideoClicks object itself.
     */
    private void mergeVideoClicks(LinearCreative wrapperCreative, LinearCreative inlineCreative) {
        if (wrapperCreative.getVideoClicks() == null) {
            return;
        }

        if (inlineCreative.getVideoClicks() != null) {
            inlineCreative.getVideoClicks().addClickTrackings(wrapperCreative.getVideoClicks().getVideoClickTrackings());
        } else {
            inlineCreative.setVideoClicks(wrapperCreative.getVideoClicks());
        }
    }

    /**
     * The wrapper's click-through is copied only when the inline value is blank and the wrapper's
     * is not. A non-blank inline value is always kept.
     */
    private void mergeClickThrough(Companion wrapper, Companion inlineCompanion) {
        final String inlineClickThrough = inlineCompanion.getCompanionClickThrough();
        if (!StringUtils.isBlank(inlineClickThrough)) {
            return;
        }
        if (!StringUtils.isBlank(wrapper.getCompanionClickThrough())) {
            inlineCompanion.setCompanionClickThrough(wrapper.getCompanionClickThrough());
        }
    }

    /**
     * Subclass hook that runs on the Ad start tag before its InLine or Wrapper child is read.
     */
    public abstract void readAdBody(XmlPullParser xmlPullParser, Ad ad);

    /**
     * Reads one Ad element. A NumberFormatException or InvalidVastFormatException raised while
     * reading the children does not abort the document; the ad is marked SCHEMA_VALIDATION_ERROR
     * and still returned with whatever was read.
     */
    private Ad readAd(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException, VastException {
        HiAdLog.d(LOG_TAG, "starting read ad");
        xmlPullParser.require(XmlPullParser.START_TAG, Constants.NAMESPACE, "Ad");
        Ad ad = new Ad();
        ad.setId(xmlPullParser.getAttributeValue(Constants.NAMESPACE, "id"));

        // readAdBody is called while the parser is still on the Ad start tag, before readTags
        // moves past it.
        readAdBody(xmlPullParser, ad);

        HashMap<String, XmlTagReader.TagHandler> handlers = new HashMap<String, XmlTagReader.TagHandler>();
        handlers.put("InLine", new NestedTagHandler(this, xmlPullParser, ad, (byte) 1));
        handlers.put("Wrapper", new NestedTagHandler(this, xmlPullParser, ad, (byte) 2));
        try {
            XmlTagReader.readTags(xmlPullParser, handlers, Collections.<String>emptyList(), ad);
        } catch (NumberFormatException | InvalidVastFormatException e) {
            HiAdLog.e(LOG_TAG, "attribute format error.");
            ad.setError(VastErrorType.SCHEMA_VALIDATION_ERROR);
        }

        HiAdLog.d(LOG_TAG, "read ad finish, ad: %s", ad);
        return ad;
    }

    /**
     * Reads an InLine element into the ad. Each child element name maps to a handler that fills
     * one part of the ad, and Creatives is handled by a nested handler.
     */
    private void readInline(XmlPullParser xmlPullParser, Ad ad)
            throws IOException, XmlPullParserException, VastException {
        HiAdLog.d(LOG_TAG, "start read inline, ad id: %s", ad.getId());
        xmlPullParser.require(XmlPullParser.START_TAG, Constants.NAMESPACE, "InLine");

        HashMap<String, XmlTagReader.TagHandler> handlers = new HashMap<String, XmlTagReader.TagHandler>();
        handlers.put("AdSystem", new FieldTagHandler(xmlPullParser, ad, (byte) 6));
        handlers.put("AdTitle", new FieldTagHandler(ad, xmlPullParser, (byte) 7));
        handlers.put("Advertiser", new FieldTagHandler(ad, xmlPullParser, (byte) 8));
        handlers.put("Description", new FieldTagHandler(ad, xmlPullParser, (byte) 9));
        handlers.put("Error", new FieldTagHandler(ad, xmlPullParser, (byte) 10));
        handlers.put("Impression", new FieldTagHandler(xmlPullParser, ad, (byte) 11));
        handlers.put("Creatives", new NestedTagHandler(this, ad, xmlPullParser, (byte) 0));
        handlers.put("Extensions", new FieldTagHandler(ad, xmlPullParser, (byte) 0));

        // The name list passed to readTags differs by level: four names for InLine, three for
        // Wrapper, one for Creatives and none for Ad or Creative.
        XmlTagReader.readTags(xmlPullParser, handlers, Arrays.asList("AdSystem", "AdTitle", "Impression", "Creatives"), ad);
        HiAdLog.d(LOG_TAG, "read inline finish, ad id: %s", ad.getId());
    }

    /**
     * Reads a Wrapper element and marks the ad as a wrapper before any child is read. The
     * VASTAdTagURI read here is the one resolveWrapper later fetches.
     */
    private void readWrapper(XmlPullParser xmlPullParser, Ad ad)
            throws IOException, XmlPullParserException, VastException {
        HiAdLog.d(LOG_TAG, "start read wrapper, ad id: %s", ad.getId());
        xmlPullParser.require(XmlPullParser.START_TAG, Constants.NAMESPACE, "Wrapper");

        ad.setWrapper(true);

        final String allowMultipleAds = xmlPullParser.getAttributeValue(Constants.NAMESPACE, "allowMultipleAds");
        // Boolean.valueOf is true only for "true" in any letter case, so "TRUE" enables multiple
        // ads while "yes" or "1" disables them. A blank or missing attribute leaves the ad's
        // current setting unchanged.
        if (!StringUtils.isBlank(allowMultipleAds)) {
            ad.setIsAllowedMultipleAds(Boolean.valueOf(allowMultipleAds));
        }

        HashMap<String, XmlTagReader.TagHandler> handlers = new HashMap<String, XmlTagReader.TagHandler>();
        handlers.put("VASTAdTagURI", new FieldTagHandler(ad, xmlPullParser, (byte) 1));
        handlers.put("Error", new FieldTagHandler(ad, xmlPullParser, (byte) 2));
        handlers.put("Impression", new FieldTagHandler(xmlPullParser, ad, (byte) 3));
        handlers.put("AdSystem", new FieldTagHandler(xmlPullParser, ad, (byte) 4));
        handlers.put("Creatives", new NestedTagHandler(this, ad, xmlPullParser, (byte) 3));
        handlers.put("Extensions", new FieldTagHandler(ad, xmlPullParser, (byte) 5));

        XmlTagReader.readTags(xmlPullParser, handlers, Arrays.asList(
                "AdSystem", "VASTAdTagURI", "Impression"), ad);
        HiAdLog.d(LOG_TAG, "read wrapper finish");
    }

    /**
     * Collects every Creative child into a new list. A Creative with no recognised type is skipped
     * by readCreativeInto, so the list can be shorter than the number of elements.
     */
    private List<Creative> readCreatives(XmlPullParser xmlPullParser, Ad ad)
            throws IOException, XmlPullParserException, VastException {
        HiAdLog.d(LOG_TAG, "start read creatives, ad id: %s", ad.getId());
        xmlPullParser.require(XmlPullParser.START_TAG, Constants.NAMESPACE, "Creatives");
        final List<Creative> creatives = new ArrayList<Creative>();
        HashMap<String, XmlTagReader.TagHandler> handlers = new HashMap<String, XmlTagReader.TagHandler>();
        handlers.put("Creative", new CreativeTagHandler(this, creatives, xmlPullParser, ad, (byte) 4));
        XmlTagReader.readTags(xmlPullParser, handlers, Collections.singletonList("Creative"), ad);
        HiAdLog.d(LOG_TAG, "read creatives finish, ad id: %s", ad.getId());
        return creatives;
    }

    /**
     * Reads one Creative element. The attributes must be read here, while the parser is still on
     * the start tag, because the type handlers move it forward.
     */
    private Creative readCreative(XmlPullParser xmlPullParser, Ad ad)
            throws IOException, XmlPullParserException, VastException {
        HiAdLog.d(LOG_TAG, "start read creative, ad id: %s", ad.getId());
        xmlPullParser.require(XmlPullParser.START_TAG, Constants.NAMESPACE, "Creative");
        final String adId = xmlPullParser.getAttributeValue(Constants.NAMESPACE, "AdID");
        String id = xmlPullParser.getAttributeValue(Constants.NAMESPACE, "id");
        // A creative without an id attribute gets an id generated by StringUtils.randomNumber(8),
        // so it never reaches the typed creatives as null.
        if (id == null) {
            id = StringUtils.randomNumber(8);
        }

        final String sequenceStr = xmlPullParser.getAttributeValue(Constants.NAMESPACE, "sequence");
        // A missing sequence stays null and sorts last. A value such as "2" becomes 2, and a
        // non-numeric value such as "first" throws NumberFormatException.
        final Integer sequence = sequenceStr != null ? Integer.valueOf(sequenceStr) : null;

        HashMap<String, XmlTagReader.TagHandler> handlers = new HashMap<String, XmlTagReader.TagHandler>();
        // The holder lets the Linear, NonLinearAds and CompanionAds handlers hand back the typed
        // creative they build. If more than one of these elements is present, the last one read
        // replaces the earlier ones.
        final AtomicReference<Creative> creative = new AtomicReference<Creative>();
        handlers.put("Linear", new CreativeTypeHandler(this, ad, sequence, adId, id, creative, xmlPullParser));
        handlers.put("NonLinearAds", new CreativeTypeHandler(this, id, sequence, adId, xmlPullParser, ad, creative, (byte) 1));
        handlers.put("CompanionAds", new CreativeTypeHandler(this, id, sequence, adId, xmlPullParser, ad, creative, (byte) 2));
        XmlTagReader.readTags(xmlPullParser, handlers, Collections.<String>emptyList(), ad);
        HiAdLog.d(LOG_TAG, "read creative finish, ad id: %s", ad.getId());

        // A Creative element with none of the three type children leaves the holder empty, and the
        // MissingCreativeException thrown here is caught by readCreativeInto.
        if (creative.get() == null) {
            throw new MissingCreativeException();
        }
        return creative.get();
    }

    /**
     * Appends the parsed ad to the list that readVast returns.
     */
    private void readAdInto(List<Ad> ads, XmlPullParser xmlPullParser)
            throws IOException, XmlPullParserException, VastException {
        ads.add(readAd(xmlPullParser));
    }

    /**
     * The version attribute must be read before readText, because readText moves the parser off
     * the start tag, and in XmlPullParser attributes can only be read on a start tag.
     */
    private static void readAdSystem(XmlPullParser xmlPullParser, Ad ad)
            throws IOException, XmlPullParserException, VastException {
        final String version = xmlPullParser.getAttributeValue(Constants.NAMESPACE, "version");
        ad.setAdSystem(XmlTagReader.readText(xmlPullParser));
        ad.setAdSystemVersion(version);
    }

    private static void readAdTitle(Ad ad, XmlPullParser xmlPullParser)
            throws IOException, XmlPullParserException, VastException {
        ad.setAdTitle(XmlTagReader.readText(xmlPullParser));
    }

    private static void readAdvertiser(Ad ad, XmlPullParser xmlPullParser) 
            throws IOException, XmlPullParserException, VastException {
        ad.setAdvertiser(XmlTagReader.readText(xmlPullParser));
    }

    private static void readDescription(Ad ad, XmlPullParser xmlPullParser)
            throws IOException, XmlPullParserException, VastException {
        ad.setDescription(XmlTagReader.readText(xmlPullParser));
    }

    private static void readErrorElement(Ad ad, XmlPullParser xmlPullParser)
            throws IOException, XmlPullParserException, VastException {
        ad.addErrorUrl(XmlTagReader.readText(xmlPullParser));
    }

    /**
     * Reads the optional id attribute before the element text for the same reason. The URL and id
     * are stored together as one ImpressionUrl.
     */
    private static void readImpressionUrlTag(XmlPullParser xmlPullParser, Ad ad)
            throws IOException, XmlPullParserException, VastException {
        String id = xmlPullParser.getAttributeValue(Constants.NAMESPACE, "id");
        final String url = XmlTagReader.readText(xmlPullParser);
        ad.addImpressionUrls(new ImpressionUrl(url, id));
    }

    private void readInlineElement(XmlPullParser xmlPullParser, Ad ad)
            throws IOException, XmlPullParserException, VastException {
        readInline(xmlPullParser, ad);
    }

    private void readWrapperElement(XmlPullParser xmlPullParser, Ad ad)
            throws IOException, XmlPullParserException, VastException {
        readWrapper(xmlPullParser, ad);
    }

    private static void readErrorUrl(Ad ad, XmlPullParser xmlPullParser)
            throws IOException, XmlPullParserException, VastException {
        ad.addErrorUrl(XmlTagReader.readText(xmlPullParser));
    }

    private static void readImpressionUrl(XmlPullParser xmlPullParser, Ad ad)
            throws IOException, XmlPullParserException, VastException {
        final String id = xmlPullParser.getAttributeValue(Constants.NAMESPACE, "id");
        final String url = XmlTagReader.readText(xmlPullParser);
        ad.addImpressionUrls(new ImpressionUrl(url, id));
    }

    /**
     * Behaves the same as readAdSystem: the element text becomes the ad system and the version
     * attribute is stored alongside it.
     */
    private static void readAdSystemVersion(XmlPullParser xmlPullParser, Ad ad) 
            throws IOException, XmlPullParserException, VastException {
        final String version = xmlPullParser.getAttributeValue(Constants.NAMESPACE, "version");
        ad.setAdSystem(XmlTagReader.readText(xmlPullParser));
        ad.setAdSystemVersion(version);
    }

    /**
     * The text stored here is the URI resolveWrapper requests and compares against the history of
     * followed URIs.
     */
    private static void readVastAdTagUri(Ad ad, XmlPullParser xmlPullParser)
            throws IOException, XmlPullParserException, VastException {
        ad.setVastAdTagUri(XmlTagReader.readText(xmlPullParser));
    }

    /**
     * Lets the extension parser registry read the Extensions element and replaces any extensions
     * the ad already had with the result.
     */
    private static void readExtensionBlock(Ad ad, XmlPullParser rootNodeXmlPullParser) throws IOException, XmlPullParserException, VastException {
        ad.setExtensions(ExtensionParserRegistry.getInstance().parse(rootNodeXmlPullParser, ad));
    }

    private static void readExtensions(Ad ad, XmlPullParser rootNodeXmlPullParser) throws IOException, XmlPullParserException, VastException {
        ad.setExtensions(ExtensionParserRegistry.getInstance().parse(rootNodeXmlPullParser, ad));
    }

    /**
     * Replaces the ad's creative list with the newly read list. If an ad has more than one
     * Creatives element, only the last one is kept.
     */
    private void readCreativesElement(Ad ad, XmlPullParser xmlPullParser)
            throws IOException, XmlPullParserException, VastException {
        ad.setCreatives(readCreatives(xmlPullParser, ad));
    }

    private void readCreativesBlock(Ad ad, XmlPullParser xmlPullParser)
            throws IOException, XmlPullParserException, VastException {
        ad.setCreatives(readCreatives(xmlPullParser, ad));
    }

    /**
     * A creative without a type is not added. Instead the whole ad is marked
     * SCHEMA_VALIDATION_ERROR, and reading goes on with the next Creative element.
     */
    private void readCreativeInto(List<Creative> creatives, XmlPullParser xmlPullParser, Ad ad)
            throws IOException, XmlPullParserException, VastException {
        try {
            creatives.add(readCreative(xmlPullParser, ad));
        } catch (MissingCreativeException e) {
            HiAdLog.e(LOG_TAG, "read creatives failed, error");
            ad.setError(VastErrorType.SCHEMA_VALIDATION_ERROR);
        }
    }

    /**
     * Used for the root-level Error elements collected by readVast.
     */
    private static void addTextToList(List<String> errorUrls, XmlPullParser xmlPullParser)
            throws IOException, XmlPullParserException, VastException {
        errorUrls.add(XmlTagReader.readText(xmlPullParser));
    }

    /**
     * Fills the holder that readCreative checks once its child elements have been read.
     */
    private void readLinearInto(XmlPullParser xmlPullParser, Ad ad,
                                String adId, Integer sequence, String id, AtomicReference<Creative> creativeRef)
            throws IOException, XmlPullParserException, VastException {
        creativeRef.set(createLinearCreative(xmlPullParser, ad, adId, sequence, id));
    }

    /**
     * The creative is built with its id, sequence and AdID first, so linearParser fills in the
     * rest in place.
     */
    private LinearCreative createLinearCreative(
            XmlPullParser xmlPullParser, Ad ad, String adId, Integer sequence, String id)
            throws IOException, XmlPullParserException, VastException {
        final LinearCreative result = new LinearCreative(id, sequence, adId);
        linearParser.parse(result, xmlPullParser, ad);
        return result;
    }

    /**
     * Works like readLinearInto, but for NonLinearAds, using nonLinearParser.
     */
    private void readNonLinearCreative(String id, Integer sequence, String adId, XmlPullParser xmlPullParser,
                                       Ad ad, AtomicReference<Creative> creativeRef)
            throws IOException, XmlPullParserException, VastException {
        final NonLinearAdsCreative nonLinearAdsCreative = new NonLinearAdsCreative(id, sequence, adId);
        nonLinearParser.parse(nonLinearAdsCreative, xmlPullParser, ad);
        creativeRef.set(nonLinearAdsCreative);
    }

    /**
     * Works like readLinearInto, but for CompanionAds, using companionParser.
     */
    private void readCompanionCreative(String id, Integer sequence, String adId, XmlPullParser xmlPullParser,
                                       Ad ad, AtomicReference<Creative> creativeRef)
            throws IOException, XmlPullParserException, VastException {
        final CompanionAdsCreative companionAdsCreative = new CompanionAdsCreative(id, sequence, adId);
        companionParser.parse(companionAdsCreative, xmlPullParser, ad);
        creativeRef.set(companionAdsCreative);
    }

    /**
     * Orders creatives by ascending sequence, treating a null sequence as Integer.MAX_VALUE so it
     * sorts after every numbered one. For example, 2 against null gives 2 - 2147483647, a negative
     * value, so 2 comes first, and two nulls compare equal.
     */
    private static int compareBySequence(Creative creative1, Creative creative2) {
        return (creative1.getSequence() == null ? Integer.MAX_VALUE : creative1.getSequence().intValue())
                - (creative2.getSequence() != null ? creative2.getSequence().intValue() : Integer.MAX_VALUE);
    }

    // Entry points for the tag handlers; checked exceptions pass through unchanged.
    public static void handleAdTitle(Ad ad, XmlPullParser xmlPullParser) {
        try {
            readAdTitle(ad, xmlPullParser);
        } catch (Throwable throwable) {
            // rethrow throws on every path. Writing throw in front of it only tells the compiler
            // that the method ends here.
            throw rethrow(throwable);
        }
    }

    public static void handleImpressionUrlTag(Ad ad, XmlPullParser xmlPullParser) {
        try {
            readImpressionUrlTag(xmlPullParser, ad);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public static void handleDescription(Ad ad, XmlPullParser xmlPullParser) {
        try {
            readDescription(ad, xmlPullParser);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * The parameter order of the handle* methods differs from the order of the read methods they
     * call. The arguments are reordered at each call, so a change to either signature must be
     * matched at the call site.
     */
    public static void handleCompanionCreative(VastParser parser, Ad ad, Integer sequence, String id, String adId,
                                               AtomicReference creativeRef, XmlPullParser xmlPullParser) {
        try {
            parser.readCompanionCreative(id, sequence, adId, xmlPullParser, ad, creativeRef);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public static void handleCreativesBlock(VastParser parser, Ad ad, XmlPullParser xmlPullParser) {
        try {
            parser.readCreativesBlock(ad, xmlPullParser);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public static void handleAdSystem(Ad ad, XmlPullParser xmlPullParser) {
        try {
            readAdSystem(xmlPullParser, ad);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Takes a raw ArrayList so the tag handlers can pass their list without a cast.
     */
    public static void handleAd(VastParser parser, ArrayList ads, XmlPullParser xmlPullParser) {
        try {
            parser.readAdInto(ads, xmlPullParser);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public static void handleExtensions(Ad ad, XmlPullParser xmlPullParser) {
        try {
            readExtensions(ad, xmlPullParser);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public static void handleInline(VastParser parser, Ad ad, XmlPullParser xmlPullParser) {
        try {
            parser.readInlineElement(xmlPullParser, ad);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public static void handleErrorElement(Ad ad, XmlPullParser xmlPullParser) {
        try {
            readErrorElement(ad, xmlPullParser);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public static void handleCreative(VastParser parser, ArrayList creatives, XmlPullParser xmlPullParser, Ad ad) {
        try {
            parser.readCreativeInto(creatives, xmlPullParser, ad);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public static void handleImpressionUrl(Ad ad, XmlPullParser xmlPullParser) {
        try {
            readImpressionUrl(xmlPullParser, ad);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public static void handleLinearCreative(VastParser parser, Ad ad, Integer sequence, String adId, String id,
                                            AtomicReference creativeRef, XmlPullParser xmlPullParser) {
        try {
            parser.readLinearInto(xmlPullParser, ad, adId, sequence, id, creativeRef);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public static void handleNonLinearCreative(VastParser parser, Ad ad, Integer sequence, String id, String adId,
                                               AtomicReference creativeRef, XmlPullParser xmlPullParser) {
        try {
            parser.readNonLinearCreative(id, sequence, adId, xmlPullParser, ad, creativeRef);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public static void handleExtensionBlock(Ad ad, XmlPullParser xmlPullParser) {
        try {
            readExtensionBlock(ad, xmlPullParser);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public static void handleWrapper(VastParser parser, Ad ad, XmlPullParser xmlPullParser) {
        try {
            parser.readWrapperElement(xmlPullParser, ad);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public static void handleCreativesElement(VastParser parser, Ad ad, XmlPullParser xmlPullParser) {
        try {
            parser.readCreativesElement(ad, xmlPullParser);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Public entry point for the comparator that sortCreatives uses.
     */
    public static int compareCreativeSequence(Creative creative1, Creative creative2) {
        return compareBySequence(creative1, creative2);
    }

    public static void handleAdvertiser(Ad ad, XmlPullParser xmlPullParser) {
        try {
            readAdvertiser(ad, xmlPullParser);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public static void handleAddText(ArrayList texts, XmlPullParser xmlPullParser) {
        try {
            addTextToList(texts, xmlPullParser);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public static void handleErrorUrl(Ad ad, XmlPullParser xmlPullParser) {
        try {
            readErrorUrl(ad, xmlPullParser);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public static void handleVastAdTagUri(Ad ad, XmlPullParser xmlPullParser) {
        try {
            readVastAdTagUri(ad, xmlPullParser);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public static void handleAdSystemVersion(Ad ad, XmlPullParser xmlPullParser) {
        try {
            readAdSystemVersion(xmlPullParser, ad);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Subclass merge hooks for the fields this class does not combine itself. Each receives the
     * wrapper part first and the inline part it must update second, except mergeLinear, which also
     * gets the nested redirect depth.
     */
    public abstract void mergeNonLinearResources(NonLinearAdsCreative wrapperCreative,
                                                 NonLinearAdsCreative inlineCreative);

    public abstract void mergeLinear(LinearCreative wrapperCreative,
                                     int redirectTime, LinearCreative inlineCreative);

    public abstract void mergeCompanion(Companion wrapperCompanion,
                                        Companion inlineCompanion);

    public abstract void mergeNonLinear(NonLinearAdsCreative wrapperCreative,
                                        NonLinearAdsCreative inlineCreative);

    public abstract void mergeNonLinearSizes(NonLinearAdsCreative wrapperCreative,
                                             NonLinearAdsCreative inlineCreative);

    public abstract void mergeNonLinearClicks(NonLinearAdsCreative wrapperCreative,
                                              NonLinearAdsCreative inlineCreative);

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime. Because the compiler infers T as
        // RuntimeException at each call site, checked exceptions such as IOException escape
        // without being declared.
        throw (T) thrown;
    }
}
