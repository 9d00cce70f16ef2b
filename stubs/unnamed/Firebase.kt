// Stand-in for Firebase as the code in `unnamed` uses it: the component runtime (containers,
// components, library versions), Crashlytics' settings and controller, and Tasks.forResult. The
// reports server is not rebuilt: the controller keeps the steps run.
package unnamed

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

/** Hands out instances by class. */
interface InstanceContainer {
    fun get(type: Class<*>): Any?
}

/** Makes an instance from a container. */
fun interface InstanceFactory {
    fun create(container: InstanceContainer): Any?
}

/** The runtime's container: the instances it was given, by class. */
class InstanceRuntime(private val instances: Map<Class<*>, Any>) : InstanceContainer {
    override fun get(type: Class<*>): Any? = instances[type]
}

/** A component registered with the runtime, made by its factory. */
class RegisteredComponent(@JvmField val factory: InstanceFactory)

/** Reads a library's version from the app; [kind] picks what is read. */
class VersionExtractor(@JvmField val kind: Byte)

/** A library's name and version, as reported in the user agent. */
data class LibraryVersionEntry(val name: String?, val version: String)

/** The app's settings from the server. */
class CrashlyticsSettings

/** Provides settings to the controller [controller]. */
class SettingsDataProvider(@JvmField val controller: Any?)

class ReportExecutor

/** The crash report controller; [steps] lists what ran. */
class CrashReportController {
    @JvmField val steps = ArrayList<String>()
    @JvmField val workers = Part("workers")
    @JvmField val reportSender = Part("reportSender")
    @JvmField val unsentReportsHandled = Part("unsentReportsHandled")

    fun logAppExceptionEvents() {
        steps.add("logAppExceptionEvents")
    }

    inner class Part(private val name: String) {
        @JvmField val executor: Any = ReportExecutor()

        fun sendReports(session: Any?, executor: ReportExecutor) {
            steps.add("$name.sendReports")
        }

        fun complete(result: Any?) {
            steps.add("$name.complete")
        }
    }
}

object Tasks {
    /** A task completed with the result. */
    @JvmStatic
    fun forResult(result: Any?): Task<Any?> = TaskCompletionSource<Any?>().also { it.setResult(result) }.task
}
