/*
 * One process-wide cache of content records by id, on a ConcurrentHashMap for access from several
 * threads; getInstance ignores its context and returns the same instance.
 */
package com.huawei.hms.ads.vast.openalliance.ad.handlers

import android.content.Context
import com.huawei.hms.ads.vast.openalliance.ad.db.bean.ContentRecord
import java.util.concurrent.ConcurrentHashMap

/** Cache of content records by content id. */
class ContentRecordHandler private constructor() {
    val contents: MutableMap<String, ContentRecord> = ConcurrentHashMap()

    fun removeContent(contentId: String?) {
        // A null id is skipped, since ConcurrentHashMap rejects null keys.
        if (contentId != null) contents.remove(contentId)
    }

    companion object {
        private val instance = ContentRecordHandler()

        @JvmStatic
        fun getInstance(context: Context) = instance
    }
}
