// Stand-in for Google Play Core's in-app update client, in `unnamed`.
// The Play Store service is not rebuilt: a binding keeps the requests it receives.
package unnamed

import android.content.Context
import android.os.Handler
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.util.Locale

class UpdateController(@JvmField val updateManager: UpdateManager?)

class UpdateManager(@JvmField val context: Context, @JvmField val service: UpdateService)

class UpdateService(@JvmField val binding: ServiceBinding?) {
    companion object {
        @JvmField val LOG = PlayLogger("AppUpdateService")
    }
}

/** A bound update service: runs requests on its handler and keeps the packages asked to complete. */
class ServiceBinding(private val handler: Handler) {
    val completeUpdateRequests = ArrayList<String>()

    fun handler() = handler
}

class PlayLogger(@JvmField val tag: String) {
    fun info(format: String, vararg args: Any?) {
        if (Log.isLoggable("PlayCore", Log.INFO)) Log.i("PlayCore", format(tag, format, args))
    }

    companion object {
        @JvmStatic
        fun format(tag: String, format: String, args: Array<out Any?>) = "$tag : " + String.format(Locale.US, format, *args)
    }
}

class UpdateException(errorCode: Int) : Exception("Install Error($errorCode)")

object TaskResults {
    @JvmStatic
    fun forError(e: Exception): Task<Any?> = TaskCompletionSource<Any?>().apply { setException(e) }.task
}

class TaskSource {
    val source = TaskCompletionSource<Any?>()
}

/**
 * Kind 1 asks the service to complete the update of the package in arg; kind 2 runs the request
 * in arg on the binding. A failure fails the first source.
 */
class ServiceTask(private val target: Any, private val failure: TaskSource, private val result: TaskSource, private val arg: Any, private val kind: Byte) : Runnable {
    override fun run() {
        try {
            if (kind.toInt() == 1) {
                (target as UpdateService).binding!!.completeUpdateRequests.add(arg as String)
                result.source.setResult(null)
            } else {
                (arg as Runnable).run()
            }
        } catch (e: RuntimeException) {
            failure.source.setException(e)
        }
    }
}
