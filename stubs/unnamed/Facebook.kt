// Stand-in for the Facebook SDK's application context, app settings, gatekeeper, crash shield and feature tracker.
// The settings server is not rebuilt: the gate is in the state it was given.
package unnamed

import android.app.ActivityThread
import android.content.Context
import android.os.AsyncTask
import android.util.Log
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor

/** The app's settings as fetched from the server. */
class AppSettings(@JvmField val trackingEnabled: Boolean)

/** Keeps code that has thrown from running again: a crashing object is skipped from then on. */
object CrashShield {
    @JvmField val crashingObjects: MutableSet<Any> = Collections.newSetFromMap(ConcurrentHashMap())

    @JvmStatic
    fun handleThrowable(o: Any, t: Throwable) {
        crashingObjects.add(o)
        Log.w("CrashShield", "Disabled " + o, t)
    }
}

/** The gate of a feature, open or closed as the server said. */
class FeatureGate {
    class State(private val enabled: Boolean) {
        fun isEnabled() = enabled
    }

    @Volatile var loaded = false
        private set

    fun ensureLoaded() {
        loaded = true
    }

    companion object {
        @JvmField val INSTANCE = FeatureGate()
        @JvmStatic @Volatile var state = State(false)
    }
}

/** Tracks a feature's use for an app. */
class FeatureTracker {
    @Volatile var trackedAppId: String? = null
        private set

    fun start(appId: String?) {
        trackedAppId = appId
    }

    companion object {
        @JvmField val INSTANCE = FeatureTracker()
        @JvmStatic @Volatile var started = false
    }
}

/** Starts the feature tracker for an app. */
class FeatureStartTask(private val appId: String?, private val kind: Byte) : Runnable {
    override fun run() = FeatureTracker.INSTANCE.start(appId)
}

/** The SDK's executor. */
object SdkCore {
    @Volatile private var executor: Executor? = null

    @JvmStatic
    fun setExecutor(e: Executor) {
        executor = e
    }

    @JvmStatic
    fun executor(): Executor = executor ?: AsyncTask.THREAD_POOL_EXECUTOR
}

object SdkApplication {
    /** The application the SDK runs in. */
    @JvmStatic fun context(): Context = ActivityThread.currentApplication()
}

/** Keeps code that has thrown from running again. */
object WeakCrashShield {
    @JvmField val crashingObjects: MutableSet<Any> = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap()))

    @JvmStatic fun handleThrowable(o: Any, t: Throwable) {
        crashingObjects.add(o)
        Log.w("CrashShield", "Disabled $o", t)
    }
}
