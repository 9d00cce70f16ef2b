/*
 * Parses VAST documents: it supplies the three creative parsers, turns a document into its ads,
 * and expands wrapper ads. parseAds reads the document through readVast, rejects one with no ads,
 * and puts in place of each unflagged wrapper the ads that resolveWrapper returns. readAdBody
 * takes the sequence attribute. The merge methods fill gaps in an inline creative from the
 * wrapper's and append the wrapper's click trackings.
 */
package com.huawei.hms.ads.vast.application;

import com.huawei.hms.ads.vast.CompanionCreativeParser;
import com.huawei.hms.ads.vast.EmptyAdException;
import com.huawei.hms.ads.vast.LinearCreativeParser;
import com.huawei.hms.ads.vast.NonLinearCreativeParser;
import com.huawei.hms.ads.vast.VastException;
import com.huawei.hms.ads.vast.VastResult;
import com.huawei.hms.ads.vast.domain.advertisement.Ad;
import com.huawei.hms.ads.vast.domain.advertisement.Companion;
import com.huawei.hms.ads.vast.domain.advertisement.LinearCreative;
import com.huawei.hms.ads.vast.domain.advertisement.NonLinearAdsCreative;
import com.huawei.hms.ads.vast.domain.event.VastErrorType;
import com.huawei.hms.ads.vast.openalliance.ad.constant.Constants;
import com.huawei.hms.ads.vast.openalliance.ad.log.HiAdLog;
import com.huawei.hms.ads.vast.openalliance.ad.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The VAST parser: reads a document's ads and resolves each wrapper ad, at most maxRedirects
 * levels deep. A wrapper's parts fill only what the inline ad lacks; its click trackings are added.
 */
public class VastParserImpl extends VastParser {
    private static final String LOG_TAG = "VastParserImpl";

    public VastParserImpl(HttpClient httpClient, int maxRedirects) {
        super(httpClient, maxRedirects);
        // One instance of each creative parser is made here and reused for every ad this object
        // reads.
        linearParser = new LinearCreativeParser();
        nonLinearParser = new NonLinearCreativeParser();
        companionParser = new CompanionCreativeParser();
    }

    @Override
    public LinearCreativeParser getLinearParser() {
        return linearParser;
    }

    @Override
    public NonLinearCreativeParser getNonLinearParser() {
        return nonLinearParser;
    }

    @Override
    public CompanionCreativeParser getCompanionParser() {
        return companionParser;
    }

    @Override
    public List<Ad> parseAds(int redirectTime, List<String> historyTagUris, Job job, XmlPullParser xmlPullParser)
            throws XmlPullParserException, IOException, VastException {
        VastResult vastResult = readVast(xmlPullParser);
        // A document with no ads is an error here, even when it carries an error URL.
        if (vastResult.getAds().isEmpty()) {
            throw new EmptyAdException();
        }
        List<Ad> ads = new ArrayList<>();
        // Order is kept. With [inline A, wrapper W, inline B] and W resolving to [C, D], the
        // result is [A, C, D, B].
        for (Ad ad : vastResult.getAds()) {
            // A wrapper already flagged while it was read keeps its error and is not fetched.
            if (ad.getWrapper() && ad.getError() == null) {
                ads.addAll(resolveWrapper(ad, redirectTime, historyTagUris, job));
            } else {
                ads.add(ad);
            }
        }
        return ads;
    }

    @Override
    public void readAdBody(XmlPullParser xmlPullParser, Ad ad) {
        String sequence = xmlPullParser.getAttributeValue(Constants.NAMESPACE, "sequence");
        // With no sequence attribute, the ad's sequence is left as it was.
        if (sequence == null) {
            return;
        }
        try {
            // "2" gives 2. "two" flags the ad with SCHEMA_VALIDATION_ERROR instead of throwing, so
            // the rest of the document still parses.
            ad.setSequence(Integer.valueOf(sequence));
        } catch (NumberFormatException e) {
            ad.setError(VastErrorType.SCHEMA_VALIDATION_ERROR);
        }
    }

    @Override
    public void mergeLinear(LinearCreative wrapperCreative, int redirectTime, LinearCreative inlineCreative) {
        // VastParser merges the tracking events and video clicks; a wrapper's Linear carries
        // nothing else that this model keeps.
        HiAdLog.d(LOG_TAG, "merge linear creative %s into %s, depth %d", wrapperCreative.getId(),
                inlineCreative.getId(), redirectTime);
    }

    @Override
    public void mergeNonLinear(NonLinearAdsCreative wrapperCreative, NonLinearAdsCreative inlineCreative) {
        // The wrapper's list is copied only when the inline one is empty; otherwise the wrapper's
        // NonLinears are ignored.
        if (inlineCreative.getNonLinears().isEmpty()) {
            inlineCreative.getNonLinears().addAll(wrapperCreative.getNonLinears());
        }
    }

    @Override
    public void mergeNonLinearSizes(NonLinearAdsCreative wrapperCreative, NonLinearAdsCreative inlineCreative) {
        // Every pair is visited, so the first wrapper with a nonzero value fills a 0. For example,
        // inline width 0 with wrapper widths 0, 300 and 320 ends as 300.
        for (NonLinearAdsCreative.NonLinear wrapper : wrapperCreative.getNonLinears()) {
            for (NonLinearAdsCreative.NonLinear inline : inlineCreative.getNonLinears()) {
                if (inline.getWidth() == 0) {
                    inline.setWidth(wrapper.getWidth());
                }
                if (inline.getHeight() == 0) {
                    inline.setHeight(wrapper.getHeight());
                }
            }
        }
    }

    @Override
    public void mergeNonLinearClicks(NonLinearAdsCreative wrapperCreative, NonLinearAdsCreative inlineCreative) {
        for (NonLinearAdsCreative.NonLinear wrapper : wrapperCreative.getNonLinears()) {
            for (NonLinearAdsCreative.NonLinear inline : inlineCreative.getNonLinears()) {
                // The click-through is copied whenever the inline one is blank, so the first
                // non-blank wrapper value stays. Click trackings are appended on every pair: two
                // inline and two wrapper NonLinears with one tracking each leave each inline with
                // two more.
                if (StringUtils.isBlank(inline.getClickThrough())) {
                    inline.setClickThrough(wrapper.getClickThrough());
                }
                inline.getClickTrackings().addAll(wrapper.getClickTrackings());
            }
        }
    }

    @Override
    public void mergeNonLinearResources(NonLinearAdsCreative wrapperCreative, NonLinearAdsCreative inlineCreative) {
        for (NonLinearAdsCreative.NonLinear wrapper : wrapperCreative.getNonLinears()) {
            for (NonLinearAdsCreative.NonLinear inline : inlineCreative.getNonLinears()) {
                // The three resources move as a set, and only into an inline NonLinear that has
                // none. If the first wrapper's are all null, the next wrapper is tried.
                if (inline.getStaticResource() == null && inline.getHtmlResource() == null
                        && inline.getIFrameResource() == null) {
                    inline.setStaticResource(wrapper.getStaticResource());
                    inline.setHtmlResource(wrapper.getHtmlResource());
                    inline.setIFrameResource(wrapper.getIFrameResource());
                }
            }
        }
    }

    @Override
    public void mergeCompanion(Companion wrapperCompanion, Companion inlineCompanion) {
        // The wrapper's click trackings are always appended, while resources are copied only when
        // the inline companion has none of the three.
        inlineCompanion.addCompanionClickTrackings(wrapperCompanion.getCompanionClickTrackings());
        if (inlineCompanion.getStaticResource() == null && inlineCompanion.getHtmlResource() == null
                && inlineCompanion.getIFrameResource() == null) {
            inlineCompanion.setStaticResource(wrapperCompanion.getStaticResource());
            inlineCompanion.setHtmlResource(wrapperCompanion.getHtmlResource());
            inlineCompanion.setIFrameResource(wrapperCompanion.getIFrameResource());
        }
    }
}
