// Stand-in for the analytics service; it is not rebuilt. Each event is kept so that a test can read
// what was sent.
package com.huawei.hms.ads.vast.openalliance.ad.utils

import android.content.Context
import java.util.concurrent.CopyOnWriteArrayList

object AnalyticsEventUtils {
    val events: MutableList<List<String?>> = CopyOnWriteArrayList()

    @JvmStatic
    fun onEvent(context: Context, packageName: String, event: String, slotId: String?, caller: String?) {
        events.add(listOf(packageName, event, slotId, caller))
    }
}
