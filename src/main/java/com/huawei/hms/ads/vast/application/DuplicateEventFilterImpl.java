/*
 * Filters ad click and impression events for repeats before reporting them. onAdEvent and
 * onClickEvent only queue an EventFilterTask on the IO executor, built with this instance and the
 * event data. The static run* methods take an instance and forward to the private handlers
 * handleAdClick and handleAdImpression. Each handler builds a key from the content record and asks
 * DuplicateEventChecker whether that key was already seen for the record's ad type. It runs or
 * dispatches the event only when the key is new, and records the outcome with EventResultRecorder
 * either way. The class keeps no state beyond its constants.
 */
package com.huawei.hms.ads.vast.application;

import android.text.TextUtils;

import com.huawei.hms.ads.vast.DuplicateEventChecker;
import com.huawei.hms.ads.vast.EventReporter;
import com.huawei.hms.ads.vast.EventResultRecorder;
import com.huawei.hms.ads.vast.adapter.SdkFactory;
import com.huawei.hms.ads.vast.application.vo.AdClickInfo;
import com.huawei.hms.ads.vast.openalliance.ad.constant.EventType;
import com.huawei.hms.ads.vast.openalliance.ad.db.bean.ContentRecord;
import com.huawei.hms.ads.vast.openalliance.ad.db.bean.EventRecord;
import com.huawei.hms.ads.vast.openalliance.ad.handlers.ContentRecordHandler;
import com.huawei.hms.ads.vast.openalliance.ad.log.HiAdLog;
import com.huawei.hms.ads.vast.openalliance.ad.utils.AnalyticsEventUtils;
import com.huawei.hms.ads.vast.openalliance.ad.utils.AsyncExec;

import unnamed.ContentRecordTask;
import unnamed.EventFilterTask;
import unnamed.HaReportTask;

public class DuplicateEventFilterImpl implements DuplicateEventFilter {
    private static final String TAG = "DuplicateEventFilterImpl";
    private static final String SEPARATOR = "_";

    /**
     * Caller values 1 and 2 are the only ones that go through the repeat check. Any other caller
     * skips it and is handled as not duplicate.
     */
    private boolean isReportableType(int i) {
        return (i == 2) || (i == 1);
    }

    private void submitIoReport(String requestId, ContentRecord contentRecord) {
        // Same HaReportTask as submitEventReport, but with a different last argument and queued on
        // the IO executor instead of the event executor.
        AsyncExec.submitIO(new HaReportTask(contentRecord, requestId, (byte) 0));
    }

    private void reportContentRecord(ContentRecord contentRecord) {
        // Skips null records and records whose content id is null or empty.
        if (contentRecord != null && !TextUtils.isEmpty(contentRecord.getContentId())) {
            AsyncExec.submitIO(new ContentRecordTask(contentRecord, (byte) 20));
        }
    }

    private void submitEventReport(String requestId, ContentRecord contentRecord) {
        AsyncExec.submitEvent(new HaReportTask(contentRecord, requestId, (byte) 1));
    }

    private static void reportClickHa(ContentRecord contentRecord, String caller) {
        if (contentRecord == null) {
            HiAdLog.e(TAG, "contentRecord is null, can't report HA show event");
            return;
        }
        String pkgName = SdkFactory.getAppContext().getPackageName();
        // Reward and interstitial activity callers report an empty caller string. Any other caller
        // name is passed through unchanged.
        if ("com.huawei.hms.ads.vast.openalliance.ad.activity.PPSRewardActivity".equals(caller) ||
                "com.huawei.hms.ads.vast.openalliance.ad.activity.PPSInterstitialAdActivity".equals(caller)) {
            AnalyticsEventUtils.onEvent(SdkFactory.getAppContext(), pkgName, "$ClickAd", contentRecord.getSlotId(), "");
        } else {
            AnalyticsEventUtils.onEvent(SdkFactory.getAppContext(), pkgName, "$ClickAd",
                 contentRecord.getSlotId(), caller);
        }
    }

    /**
     * Key layout is adType_contentId_[requestId_][showId_]eventType. Caller 2 always adds the show
     * id, caller 1 adds it only when the request id is empty, and other callers never add it.
     * Example: adType 3, contentId "c1", requestId "r9", showId "s5", eventType "e": caller 2
     * gives "3_c1_r9_s5_e" and caller 1 gives "3_c1_r9_e". With an empty request id, caller 1
     * gives "3_c1_s5_e". A null record yields "".
     */
    private String buildDedupKey(ContentRecord contentRecord, String eventType, int caller) {
        StringBuilder sb = new StringBuilder();
        if (contentRecord == null) {
            return sb.toString();
        }
        sb.append(contentRecord.getAdType());
        sb.append(SEPARATOR);
        sb.append(contentRecord.getContentId());
        sb.append(SEPARATOR);
        String randomId = contentRecord.getRequestId();
        if (!TextUtils.isEmpty(randomId)) {
            sb.append(randomId);
            sb.append(SEPARATOR);
        }
        if (caller == 2) {
            sb.append(contentRecord.getShowId());
            sb.append(SEPARATOR);
        } else if (caller == 1) {
            if (TextUtils.isEmpty(randomId)) {
                sb.append(contentRecord.getShowId());
                sb.append(SEPARATOR);
            }
        }
        sb.append(eventType);
        return sb.toString();
    }

    private void dispatchEvent(EventType eventType, EventRecord eventRecord, ContentRecord contentRecord,
                              AdClickInfo clickInfo) {
        EventReporter.getInstance().report(eventType, eventRecord, contentRecord, clickInfo, SdkFactory.getAppContext());
    }

    /**
     * Both call sites pass the caller value as the int argument, boxed here, along with the key
     * and the repeat flag.
     */
    private void reportEventToSdk(String sdkKey, int eventType, String requestRecordId, boolean isDuplicate,
                                   ContentRecord contentRecord) {
        new EventResultRecorder().record(sdkKey, Integer.valueOf(eventType), requestRecordId, contentRecord, isDuplicate);
    }

    /**
     * The record must be non-null, since its content id is read directly.
     */
    private static void removeContentCache(ContentRecord contentRecord) {
        ContentRecordHandler.getInstance(SdkFactory.getAppContext()).removeContent(contentRecord.getContentId());
    }

    /**
     * For callers 1 and 2, a null record ends the method before anything is run or reported. For
     * other callers the check is skipped, the runnable always runs and the key stays "". sdkKey
     * serves both as the event part of the key and as the recorded event name.
     */
    private void handleAdClick(int caller, ContentRecord contentRecord, String sdkKey, Runnable runnable, String requestId) {
        boolean isDuplicate = false;
        String requestRecordId = "";

        if (isReportableType(caller)) {
            if (contentRecord != null) {
                requestRecordId = buildDedupKey(contentRecord, sdkKey, caller);
                HiAdLog.i(TAG, "onAdClick key: " + requestRecordId);
                isDuplicate = DuplicateEventChecker.getInstance(SdkFactory.getAppContext())
                        .isDuplicate(contentRecord.getAdType(), requestRecordId);
            } else {
                HiAdLog.e(TAG, "filterDuplicateClickEvent failed! contentRecord = null");
                return;
            }
        }
        if (!isDuplicate) {
            HiAdLog.i(TAG, "onAdClick report event");
            runnable.run();
        }
        // Runs for repeats too; only the runnable is held back for a repeated click.
        submitEventReport(requestId, contentRecord);
        reportEventToSdk(sdkKey, caller, requestRecordId, isDuplicate, contentRecord);
    }

    /**
     * Only SHOW events with a record are checked for repeats; other events are always dispatched.
     * SHOW events also get the IO report and the result record whether or not they repeat.
     */
    private void handleAdImpression(EventType eventType, int caller, ContentRecord contentRecord, EventRecord eventRecord,
                                   AdClickInfo clickInfo) {
        boolean isDuplicate = false;
        String deduplicationKey = "";

        if (eventType.equals(EventType.SHOW) && isReportableType(caller) && contentRecord != null) {
            deduplicationKey = buildDedupKey(contentRecord, eventType.value(), caller);
            HiAdLog.i(TAG, "onAdImp key: " + deduplicationKey);
            isDuplicate = DuplicateEventChecker.getInstance(SdkFactory.getAppContext())
                    .isDuplicate(contentRecord.getAdType(), deduplicationKey);
        }
        if (!isDuplicate) {
            HiAdLog.i(TAG, "onAdImp report event " + eventType);
            dispatchEvent(eventType, eventRecord, contentRecord, clickInfo);
            reportContentRecord(contentRecord);
        }
        // Non-SHOW events stop here with no HA report or result record.
        if (eventType.equals(EventType.SHOW)) {
            // clickInfo is read without a null check, so SHOW events need a non-null clickInfo.
            submitIoReport(clickInfo.getRequestId(), contentRecord);
            reportEventToSdk(eventType.value(), caller, deduplicationKey, isDuplicate, contentRecord);
        }
    }

    /**
     * Unlike reportClickHa, the caller class name is sent as is for every caller.
     */
    private static void reportDisplayHa(ContentRecord contentRecord, String callerClassName) {
        if (contentRecord == null) {
            HiAdLog.e(TAG, "contentRecord is null, can't report HA show event");
            return;
        }
        String pkgName = SdkFactory.getAppContext().getPackageName();
        AnalyticsEventUtils.onEvent(SdkFactory.getAppContext(), pkgName, "$DisplayAd", contentRecord.getSlotId(),
                callerClassName);
    }

    public static void removeRecord(ContentRecord contentRecord) {
        removeContentCache(contentRecord);
    }

    // Entry points used by the asynchronous tasks.
    public static void runClickFilter(DuplicateEventFilterImpl filter, int caller, ContentRecord contentRecord,
                                      String sdkKey, Runnable runnable, String requestId) {
        filter.handleAdClick(caller, contentRecord, sdkKey, runnable, requestId);
    }

    public static void runDisplayHaReport(ContentRecord contentRecord, String callerClassName) {
        reportDisplayHa(contentRecord, callerClassName);
    }

    public static void runImpressionFilter(DuplicateEventFilterImpl filter, EventType eventType, int caller,
                                           ContentRecord contentRecord, EventRecord eventRecord,
                                           AdClickInfo clickInfo) {
        filter.handleAdImpression(eventType, caller, contentRecord, eventRecord, clickInfo);
    }

    public static void runClickHaReport(ContentRecord contentRecord, String caller) {
        reportClickHa(contentRecord, caller);
    }

    /**
     * Returns right after queueing; the repeat check and dispatch happen in the queued task.
     */
    @Override
    public void onAdEvent(EventType eventType, EventRecord eventRecord, int caller, AdClickInfo adClickInfo, ContentRecord contentRecord) {
        AsyncExec.submitIO(new EventFilterTask(this, eventType, caller, contentRecord, eventRecord, adClickInfo));
    }

    /**
     * Only queues the click with its runnable; whether the runnable runs is decided later in
     * handleAdClick.
     */
    @Override
    public void onClickEvent(String sdkKey, int caller, String requestId, ContentRecord contentRecord, Runnable runnable) {
        AsyncExec.submitIO(new EventFilterTask(this, caller, contentRecord, sdkKey, runnable, requestId));
    }
}
