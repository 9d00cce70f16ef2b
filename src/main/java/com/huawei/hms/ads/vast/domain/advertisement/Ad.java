/*
 * Models one parsed VAST Ad: identity and descriptive text, the wrapper flag and the URI it points
 * to, error and impression URLs, the creatives, and extensions keyed by type. Each field carries a
 * SupportVastVersion annotation naming the VAST versions it applies to. The three report methods
 * pass the same SDK name, context and event processor to every creative in list order. Reporting
 * for an ad is therefore just its creatives' reports in sequence, and an ad with no creatives
 * reports nothing.
 */
package com.huawei.hms.ads.vast.domain.advertisement;

import android.content.Context;

import com.huawei.hms.ads.vast.adapter.version.VastVersion;
import com.huawei.hms.ads.vast.domain.SupportVastVersion;
import com.huawei.hms.ads.vast.domain.event.VastErrorType;
import com.huawei.hms.ads.vast.openalliance.ad.processor.EventProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Ad {
    // Wrapper 指向的 VAST 文档地址
    @SupportVastVersion({VastVersion.VAST_20, VastVersion.VAST_30})
    private String vastAdTagUri;

    // 唯一标识符
    @SupportVastVersion({VastVersion.VAST_20, VastVersion.VAST_30})
    private String id;

    //  返回素材的顺序
    @SupportVastVersion({VastVersion.VAST_30})
    private Integer sequence;

    // 返回机构,平台
    @SupportVastVersion({VastVersion.VAST_20, VastVersion.VAST_30})
    private String adSystem;
    // 返回机构,平台的版本号
    @SupportVastVersion({VastVersion.VAST_30})
    private String adSystemVersion;

    // 返回广告的标题
    @SupportVastVersion({VastVersion.VAST_20, VastVersion.VAST_30})
    private String adTitle;

    // 广告描述
    @SupportVastVersion({VastVersion.VAST_20, VastVersion.VAST_30})
    private String description;

    // 广告主
    @SupportVastVersion({VastVersion.VAST_30})
    private String advertiser;

    // 是否允许多个广告展示, 默认false
    @SupportVastVersion({VastVersion.VAST_30})
    private Boolean isAllowedMultipleAds = Boolean.FALSE;

    // 表示该ad是一个wrapper
    @SupportVastVersion({VastVersion.VAST_20, VastVersion.VAST_30})
    private Boolean isWrapper = Boolean.FALSE;

    // 错误上报链接
    @SupportVastVersion({VastVersion.VAST_20, VastVersion.VAST_30})
    private List<String> errorUrls = new ArrayList<>();

    // 曝光上报链接
    @SupportVastVersion({VastVersion.VAST_20, VastVersion.VAST_30})
    private List<ImpressionUrl> impressionUrls = new ArrayList<>();

    // 素材信息
    @SupportVastVersion({VastVersion.VAST_20, VastVersion.VAST_30})
    private List<Creative> creatives = new ArrayList<>();


    // 错误类型
    @SupportVastVersion({VastVersion.VAST_30})
    private VastErrorType error;

    // 额外参数
    @SupportVastVersion({VastVersion.VAST_20, VastVersion.VAST_30})
    private Map<String, CreativeExtension> extensions = new HashMap<>();

    /**
     * Unlike the URL adders, this appends without a duplicate check, so adding the same creative
     * twice makes it report twice.
     */
    public void addCreative(Creative creative) {
        this.creatives.add(creative);
    }

    /**
     * Skips a URL already present by List.contains, so equal strings are stored once in order of
     * first addition. A null URL is also stored at most once.
     */
    public void addErrorUrl(String errorUrl) {
        if (!this.errorUrls.contains(errorUrl)) {
            this.errorUrls.add(errorUrl);
        }
    }

    /**
     * Repeats are judged by ImpressionUrl.equals; the first occurrence keeps its position.
     */
    public void addImpressionUrls(ImpressionUrl impressionUrl) {
        if (!this.impressionUrls.contains(impressionUrl)) {
            this.impressionUrls.add(impressionUrl);
        }
    }

    public String getAdSystem() {
        return adSystem;
    }

    public String getAdSystemVersion() {
        return adSystemVersion;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    /**
     * Returns the list itself, not a copy. Changes made by the caller show up in this Ad and in
     * later report calls.
     */
    public List<Creative> getCreatives() {
        return creatives;
    }

    public String getDescription() {
        return description;
    }

    public VastErrorType getError() {
        return error;
    }

    /**
     * Live list: adding through it bypasses the duplicate check in addErrorUrl.
     */
    public List<String> getErrorUrls() {
        return errorUrls;
    }

    /**
     * Live map; callers writing to it change this Ad's extensions.
     */
    public Map<String, CreativeExtension> getExtensions() {
        return extensions;
    }

    public String getId() {
        return id;
    }

    public List<ImpressionUrl> getImpressionUrls() {
        return impressionUrls;
    }

    /**
     * Defaults to FALSE but can be null if the setter is given null, so unboxing the result needs
     * a null check.
     */
    public Boolean getIsAllowedMultipleAds() {
        return isAllowedMultipleAds;
    }

    public Integer getSequence() {
        return sequence;
    }

    public String getVastAdTagUri() {
        return vastAdTagUri;
    }

    /**
     * Defaults to FALSE; the same null caveat as getIsAllowedMultipleAds applies.
     */
    public Boolean getWrapper() {
        return isWrapper;
    }

    /**
     * Calls reportAdPreCheck on each creative in list order, sharing one processor. An exception
     * from one creative stops the rest.
     */
    public void preCheckAndReport(String sdkName, Context context, EventProcessor processor) {
        for (Creative creative : this.creatives) {
            creative.reportAdPreCheck(sdkName, context, processor);
        }
    }

    /**
     * Same fan-out as preCheckAndReport, calling each creative's reportAdLoaded.
     */
    public void reportAdLoaded(String sdkName, Context context, EventProcessor processor) {
        for (Creative creative : this.creatives) {
            creative.reportAdLoaded(sdkName, context, processor);
        }
    }

    /**
     * Same fan-out, calling each creative's reportAdResp.
     */
    public void reportAdResp(String sdkName, Context context, EventProcessor processor) {
        for (Creative creative : this.creatives) {
            creative.reportAdResp(sdkName, context, processor);
        }
    }

    public void setAdSystem(String adSystem) {
        this.adSystem = adSystem;
    }

    public void setAdSystemVersion(String adSystemVersion) {
        this.adSystemVersion = adSystemVersion;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public void setAdvertiser(String advertiser) {
        this.advertiser = advertiser;
    }

    /**
     * Replaces the list outright. Later addCreative calls and report loops use the new list, so it
     * must be non-null, and mutable if creatives will be added.
     */
    public void setCreatives(List<Creative> creatives) {
        this.creatives = creatives;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setError(VastErrorType error) {
        this.error = error;
    }

    /**
     * Replaces the list; addErrorUrl then writes into the given list, so it must be non-null and
     * mutable.
     */
    public void setErrorUrls(List<String> errorUrls) {
        this.errorUrls = errorUrls;
    }

    public void setExtensions(Map<String, CreativeExtension> extensions) {
        this.extensions = extensions;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Same rule as setErrorUrls, for addImpressionUrls.
     */
    public void setImpressionUrls(List<ImpressionUrl> impressionUrls) {
        this.impressionUrls = impressionUrls;
    }

    public void setIsAllowedMultipleAds(Boolean isAllowedMultipleAds) {
        this.isAllowedMultipleAds = isAllowedMultipleAds;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    public void setVastAdTagUri(String vastAdTagUri) {
        this.vastAdTagUri = vastAdTagUri;
    }

    public void setWrapper(Boolean isWrapper) {
        this.isWrapper = isWrapper;
    }

    /**
     * Prints every field, with collections and creatives through their own toString, so output
     * grows with the number of creatives and URLs. The label allowMultipleAds differs from the
     * field name.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Ad{vastAdTagUri='");
        sb.append(this.vastAdTagUri);
        sb.append('\'');
        sb.append(", id='");
        sb.append(this.id);
        sb.append('\'');
        sb.append(", sequence=");
        sb.append(this.sequence);
        sb.append(", adSystem='");
        sb.append(this.adSystem);
        sb.append('\'');
        sb.append(", adSystemVersion='");
        sb.append(this.adSystemVersion);
        sb.append('\'');
        sb.append(", adTitle='");
        sb.append(this.adTitle);
        sb.append('\'');
        sb.append(", description='");
        sb.append(this.description);
        sb.append('\'');
        sb.append(", advertiser='");
        sb.append(this.advertiser);
        sb.append('\'');
        sb.append(", allowMultipleAds=");
        sb.append(this.isAllowedMultipleAds);
        sb.append(", isWrapper=");
        sb.append(this.isWrapper);
        sb.append(", errorUrls=");
        sb.append(this.errorUrls);
        sb.append(", impressionUrls=");
        sb.append(this.impressionUrls);
        sb.append(", creatives=");
        sb.append(this.creatives);
        sb.append(", error=");
        sb.append(this.error);
        sb.append(", extensions=");
        sb.append(this.extensions);
        sb.append('}');
        return sb.toString();
    }
     

}
