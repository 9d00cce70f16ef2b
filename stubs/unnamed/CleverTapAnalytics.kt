// Stand-in for CleverTap's analytics session and event routing, addressed under short names in
// `unnamed`. The analytics servers are not rebuilt: the handlers keep the events they receive.
package unnamed

import android.content.Context
import android.location.Location
import android.os.Build

/** An analytics event; defaults bit 4 stamps it with the current time instead of timestamp. */
class AnalyticsEvent(@JvmField val name: String, @JvmField val properties: Map<*, *>, timestamp: Long?, @JvmField val location: Location?, @JvmField val userId: String?, defaults: Int) {
    @JvmField val timestamp: Long = if (defaults and 4 != 0) System.currentTimeMillis() else timestamp ?: 0
}

/** Picks the events that go to the local and to the remote handler, by name. */
class EventRouter(private val localNames: Set<String>, private val remoteNames: Set<String>) {
    fun localEvents(events: List<*>) = events.filter { (it as AnalyticsEvent).name in localNames }

    fun remoteEvents(events: List<*>) = events.filter { (it as AnalyticsEvent).name in remoteNames }
}

class AnalyticsSession(context: Context, @JvmField val eventRouter: EventRouter) {
    @JvmField val deviceInfo = DeviceInfo(context)
    @JvmField val locationTracker = LocationTracker()
    val localBatches = ArrayList<List<*>>()
    val remoteBatches = ArrayList<Pair<List<*>, Boolean>>()

    fun processLocal(events: List<*>) {
        localBatches.add(events)
    }

    fun processRemote(events: List<*>, immediately: Boolean) {
        remoteBatches.add(events to immediately)
    }

    class DeviceInfo(private val context: Context) {
        fun properties(): Map<String, Any?> = mapOf(
            "Make" to Build.MANUFACTURER, "Model" to Build.MODEL, "OS Version" to Build.VERSION.RELEASE,
            "SDK Version" to Build.VERSION.SDK_INT, "App Package" to context.packageName,
        )
    }

    class LocationTracker {
        @JvmField var lastLocation: Location? = null
    }
}
