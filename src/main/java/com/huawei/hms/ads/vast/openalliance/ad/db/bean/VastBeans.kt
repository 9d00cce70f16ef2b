/*
 * Plain mutable records for a creative's content and for an event; adType starts at 0.
 */
package com.huawei.hms.ads.vast.openalliance.ad.db.bean

class ContentRecord {
    var contentId: String? = null
    var slotId: String? = null
    var requestId: String? = null
    var showId: String? = null
    var adType: Int = 0
}

class EventRecord
