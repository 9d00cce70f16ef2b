/*
 * Holds details of one ad click: click URL, deeplink, request id and duration. All are nullable
 * and filled through setters; DuplicateEventFilterImpl reads the request id when reporting SHOW
 * events.
 */
package com.huawei.hms.ads.vast.application.vo;

public class AdClickInfo {
    private String clickUrl;
    private String requestId;
    /**
     * Boxed, so an unset duration reads as null rather than 0.
     */
    private Integer duration;
    private String deeplink;

    public String getRequestId() {
        return this.requestId;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public String getClickUrl() {
        return this.clickUrl;
    }

    public String getDeeplink() {
        return this.deeplink;
    }

    public Integer getDuration() {
        return this.duration;
    }


}
