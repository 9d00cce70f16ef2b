// Stand-in for Firebase under the short names the code uses in `unnamed`: the component runtime
// (containers, components, library versions), Crashlytics' settings and controller, and
// Tasks.forResult. The reports server is not rebuilt: the controller keeps the steps run.
package unnamed

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

/** Hands out instances by class. */
interface InstanceContainer {
    fun get(type: Class<*>): Any?
}

/** Makes an instance from a container. */
fun interface InstanceFactory {
    fun create(p0: InstanceContainer): Any?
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
class efb

/** Provides settings to the controller [c]. */
class jwd(@JvmField val c: Any?)

class xy2

/** The crash report controller; [steps] lists what ran. */
class hx2 {
    @JvmField val steps = ArrayList<String>()
    @JvmField val e = Part("e")
    @JvmField val m = Part("m")
    @JvmField val r = Part("r")

    fun j() {
        steps.add("j")
    }

    inner class Part(private val name: String) {
        @JvmField val c: Any = xy2()

        fun h(a: Any?, b: xy2) {
            steps.add("$name.h")
        }

        fun d(a: Any?) {
            steps.add("$name.d")
        }
    }
}

object lje {
    /** A task completed with the result. */
    @JvmStatic
    fun f(result: Any?): Task<Any?> = TaskCompletionSource<Any?>().also { it.setResult(result) }.task
}
