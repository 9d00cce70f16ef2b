// Stand-in for AndroidX WorkManager's foreground updater and concurrent futures' completer. The
// foreground service is not rebuilt: the works put in the foreground are kept with their
// notification ids.
package unnamed

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

interface FutureResolver {
    fun startForeground(completer: FutureCompleter): Any
}

/** Completes a future once: with a value, an error or a cancellation. */
class FutureCompleter {
    private val cancellationListeners = ArrayList<Pair<Runnable, Executor>>()
    var isDone = false
        private set
    var isCancelled = false
        private set
    var value: Any? = null
        private set
    var error: Throwable? = null
        private set

    fun addCancellationListener(listener: Runnable, executor: Executor) {
        val runNow = synchronized(this) {
            if (!isCancelled) cancellationListeners.add(listener to executor)
            isCancelled
        }
        if (runNow) executor.execute(listener)
    }

    fun set(v: Any?) = finish { value = v }

    fun setException(t: Throwable) = finish { error = t }

    fun cancel(): Boolean {
        if (!finish { isCancelled = true }) return false
        cancellationListeners.forEach { (listener, executor) -> executor.execute(listener) }
        return true
    }

    private fun finish(action: () -> Unit): Boolean = synchronized(this) {
        if (isDone) return false
        isDone = true
        action()
        true
    }
}

enum class DirectExecutor : Executor {
    INSTANCE;

    override fun execute(command: Runnable) = command.run()
}

/** Sets its flag when run. */
class FlagSetterTask(private val flag: AtomicBoolean, private val kind: Byte) : Runnable {
    override fun run() = flag.set(true)
}

/** Puts a work in the foreground with its notification. */
class ForegroundRequest(@JvmField val workId: String, @JvmField val notificationId: Int) {
    fun start() {
        foreground[workId] = notificationId
    }

    companion object {
        @JvmField val foreground = ConcurrentHashMap<String, Int>()
    }
}

/** Applies a foreground request unless cancelled, then completes the future. */
class ForegroundUpdateTask(
    private val cancelled: AtomicBoolean,
    private val completer: FutureCompleter,
    private val request: ForegroundRequest?,
    private val kind: Byte
) : Runnable {
    override fun run() {
        if (cancelled.get()) return
        try {
            request!!.start()
            completer.set(null)
        } catch (t: Throwable) {
            completer.setException(t)
        }
    }
}
