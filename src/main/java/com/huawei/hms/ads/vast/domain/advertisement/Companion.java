/*
 * Models a VAST companion ad: its display, asset and expanded sizes; static, iframe and HTML
 * resources; click-through URL; tracking events grouped by event name; click trackings; and
 * creative extensions keyed by type. Each report method builds a new ContentRecord from the
 * extensions and id through ContentRecordFactory. It then sets that record on the given
 * EventProcessor and calls one processor callback. setId replaces a null id with a generated one,
 * so the id used in content records comes from that setter.
 */
package com.huawei.hms.ads.vast.domain.advertisement;

import android.content.Context;

import com.huawei.hms.ads.vast.AdRepoImpl;
import com.huawei.hms.ads.vast.ContentRecordFactory;
import com.huawei.hms.ads.vast.adapter.version.VastVersion;
import com.huawei.hms.ads.vast.domain.SupportVastVersion;
import com.huawei.hms.ads.vast.domain.repo.AdRepo;
import com.huawei.hms.ads.vast.openalliance.ad.db.bean.ContentRecord;
import com.huawei.hms.ads.vast.openalliance.ad.processor.EventProcessor;
import com.huawei.hms.ads.vast.openalliance.ad.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Companion {
    // 广告位 ID
    @SupportVastVersion({VastVersion.VAST_30})
    private String adSlotId;

    // 替代文本
    @SupportVastVersion({VastVersion.VAST_20, VastVersion.VAST_30})
    private String altText;

    // 资源取值
    @SupportVastVersion({VastVersion.VAST_30})
    private int assetHeight;
    /**
     * Set only through setAssetWidth; it stays 0 when never set, since it is a primitive.
     */
    @SupportVastVersion({VastVersion.VAST_30})
    private int assetWidth;

    // 当companion被点击时，直接跳转的链接地址
    @SupportVastVersion({VastVersion.VAST_20, VastVersion.VAST_30})
    private String companionClickThrough;

    //  Companion广告扩展尺寸
    @SupportVastVersion({VastVersion.VAST_20, VastVersion.VAST_30})
    private int expandedHeight;
    /**
     * Primitive like the other sizes, so an absent value reads as 0, not null.
     */
    @SupportVastVersion({VastVersion.VAST_20, VastVersion.VAST_30})
    private int expandedWidth;

    // companion展现尺寸
    @SupportVastVersion({VastVersion.VAST_20, VastVersion.VAST_30})
    private int height;

    // html format
    @SupportVastVersion({VastVersion.VAST_20, VastVersion.VAST_30})
    private String htmlResource;

    // iframe format
    @SupportVastVersion({VastVersion.VAST_20, VastVersion.VAST_30})
    private String iFrameResource;

    /**
     * Written only through setId, which substitutes a generated value for null; getContentRecord
     * copies it into each record's content id.
     */
    @SupportVastVersion({VastVersion.VAST_20, VastVersion.VAST_30})
    private String id;

    // 静态资源
    @SupportVastVersion({VastVersion.VAST_20, VastVersion.VAST_30})
    private StaticResource staticResource;

    /**
     * Tracking entries grouped by event name. addTrackingEvent creates each list on first use, and
     * later entries for the same name append to it.
     */
    @SupportVastVersion({VastVersion.VAST_20, VastVersion.VAST_30})
    private Map<String, List<Tracking>> trackingEvents = new HashMap<>();

    /**
     * Filled by addCompanionClickTrackings, which appends without removing repeats.
     */
    @SupportVastVersion({VastVersion.VAST_30})
    private List<ClickTracking> companionClickTrackings = new ArrayList<>();

    // 广告扩展信息
    @SupportVastVersion({VastVersion.VAST_30})
    private Map<String, CreativeExtension> typeToCreativeExtension = new HashMap<>();

    // 展现尺寸
    @SupportVastVersion({VastVersion.VAST_20, VastVersion.VAST_30})
    private int width;

    /**
     * Groups by getEvent(). Example: trackings t1 "start", t2 "start", t3 "complete" give
     * {start=[t1, t2], complete=[t3]}. A null event name is a valid HashMap key and gets its own
     * list.
     */
    private void addTrackingEvent(Tracking tracking) {
        if (this.trackingEvents.get(tracking.getEvent()) == null) {
            this.trackingEvents.put(tracking.getEvent(), new ArrayList<>());
        }
        this.trackingEvents.get(tracking.getEvent()).add(tracking);
    }

    /**
     * Builds a new record on every call, with nothing cached. The content id is set to this.id
     * after the factory runs, so the record carries this companion's id whatever the factory
     * filled in.
     */
    private ContentRecord getContentRecord(String sdkName, Context context) {
        ContentRecord newContentRecord = ContentRecordFactory.create(sdkName, context, this.typeToCreativeExtension, getId());
        newContentRecord.setContentId(this.id);
        return newContentRecord;
    }

    /**
     * Appends every given entry without removing repeats; a null list throws NullPointerException.
     */
    public void addCompanionClickTrackings(List<ClickTracking> clickTracking) {
        this.companionClickTrackings.addAll(clickTracking);
    }

    /**
     * Adds one by one through addTrackingEvent; a null list throws NullPointerException.
     */
    public void addTrackingEvents(List<Tracking> trackingEvents) {
        for (Tracking tracking : trackingEvents) {
            addTrackingEvent(tracking);
        }
    }

    public String getAdSlotId() {
        return adSlotId;
    }

    public String getAltText() {
        return altText;
    }

    public int getAssetHeight() {
        return assetHeight;
    }

    public int getAssetWidth() {
        return assetWidth;
    }

    public String getCompanionClickThrough() {
        return companionClickThrough;
    }

    /**
     * Returns the live list; caller changes affect this companion.
     */
    public List<ClickTracking> getCompanionClickTrackings() {
        return companionClickTrackings;
    }

    public int getExpandedHeight() {
        return expandedHeight;
    }

    public int getExpandedWidth() {
        return expandedWidth;
    }

    public int getHeight() {
        return height;
    }

    public String getHtmlResource() {
        return htmlResource;
    }

    public String getIFrameResource() {
        return iFrameResource;
    }

    public String getId() {
        return id;
    }

    public StaticResource getStaticResource() {
        return staticResource;
    }

    /**
     * Returns the live map, including the lists built by addTrackingEvent.
     */
    public Map<String, List<Tracking>> getTrackingEvents() {
        return trackingEvents;
    }

    /**
     * Live map; it is also the input to ContentRecordFactory and PreCheckModel in the report
     * methods.
     */
    public Map<String, CreativeExtension> getTypeToCreativeExtension() {
        return typeToCreativeExtension;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Sets a freshly built record first, then calls onAdLoaded.
     */
    public void reportAdLoaded(String sdkName, Context context, EventProcessor eventProcessor) {
        eventProcessor.setContentRecord(getContentRecord(sdkName, context));
        eventProcessor.onAdLoaded();
    }

    /**
     * Same order as reportAdLoaded: set the record, then call onAdResponse.
     */
    public void reportAdResp(String sdkName, Context context, EventProcessor eventProcessor) {
        eventProcessor.setContentRecord(getContentRecord(sdkName, context));
        eventProcessor.onAdResponse();
    }

    /**
     * Builds a PreCheckModel from the extensions and a new AdRepoImpl on each call. It passes the
     * processor both the preCheck result for the model's intent and package values and the app
     * version code for that package.
     */
    public void reportPreCheck(String sdkName, Context context, EventProcessor eventProcessor) {
        AdRepo adRepo = new AdRepoImpl();
        PreCheckModel preCheckModel = PreCheckModel.buildPreCheckModel(this.typeToCreativeExtension);
        eventProcessor.setContentRecord(getContentRecord(sdkName, context));
        eventProcessor.onPreCheckResult(adRepo.preCheck(preCheckModel.getIntentValue(), preCheckModel.getPackageValue()), adRepo.getAppVersionCode(preCheckModel.getPackageValue()));
    }

    public void setAdSlotId(String adSlotId) {
        this.adSlotId = adSlotId;
    }

    public void setAltText(String altText) {
        this.altText = altText;
    }

    public void setAssetHeight(int assetHeight) {
        this.assetHeight = assetHeight;
    }

    public void setAssetWidth(int assetWidth) {
        this.assetWidth = assetWidth;
    }

    public void setCompanionClickThrough(String companionClickThrough) {
        this.companionClickThrough = companionClickThrough;
    }

    public void setCompanionClickTrackings(List<ClickTracking> companionClickTrackings) {
        this.companionClickTrackings = companionClickTrackings;
    }

    public void setExpandedHeight(int expandedHeight) {
        this.expandedHeight = expandedHeight;
    }

    public void setExpandedWidth(int expandedWidth) {
        this.expandedWidth = expandedWidth;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setHtmlResource(String htmlResource) {
        this.htmlResource = htmlResource;
    }

    public void setIFrameResource(String iFrameResource) {
        this.iFrameResource = iFrameResource;
    }

    /**
     * A non-null id is kept as given, including an empty string. Only null is replaced by
     * StringUtils.randomNumber(8).
     */
    public void setId(String id) {
        String extendCode = id;
        if (id == null) {
            this.id = StringUtils.randomNumber(8);
        } else {
            this.id = extendCode;
        }
    }

    public void setStaticResource(StaticResource staticResource) {
        this.staticResource = staticResource;
    }

    /**
     * Replaces the map; addTrackingEvent then writes into it, so it must be non-null and mutable.
     */
    public void setTrackingEvents(Map<String, List<Tracking>> trackingEvents) {
        this.trackingEvents = trackingEvents;
    }

    /**
     * Replaces the map used by every later report call and content record.
     */
    public void setTypeToCreativeExtension(Map<String, CreativeExtension> typeToCreativeExtension) {
        this.typeToCreativeExtension = typeToCreativeExtension;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Field order here differs from declaration order: id comes first, and the label
     * iframeResource is lower-case.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Companion{id='");
        sb.append(this.id);
        sb.append('\'');
        sb.append(", width=");
        sb.append(this.width);
        sb.append(", height=");
        sb.append(this.height);
        sb.append(", assetWidth=");
        sb.append(this.assetWidth);
        sb.append(", assetHeight=");
        sb.append(this.assetHeight);
        sb.append(", expandedWidth=");
        sb.append(this.expandedWidth);
        sb.append(", expandedHeight=");
        sb.append(this.expandedHeight);
        sb.append(", adSlotId='");
        sb.append(this.adSlotId);
        sb.append('\'');
        sb.append(", staticResource=");
        sb.append(this.staticResource);
        sb.append(", iframeResource='");
        sb.append(this.iFrameResource);
        sb.append('\'');
        sb.append(", htmlResource='");
        sb.append(this.htmlResource);
        sb.append('\'');
        sb.append(", companionClickThrough='");
        sb.append(this.companionClickThrough);
        sb.append('\'');
        sb.append(", altText='");
        sb.append(this.altText);
        sb.append('\'');
        sb.append(", trackingEvents=");
        sb.append(this.trackingEvents);
        sb.append(", companionClickTrackings=");
        sb.append(this.companionClickTrackings);
        sb.append(", typeToCreativeExtension=");
        sb.append(this.typeToCreativeExtension);
        sb.append('}');
        return sb.toString();
    }


}
