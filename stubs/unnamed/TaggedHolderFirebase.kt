// Stand-in for Firebase Crashlytics' settings, controller and Tasks.forResult, under the short
// names TaggedHolder uses. The reports server is not rebuilt: the controller keeps the steps run.
package unnamed

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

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
