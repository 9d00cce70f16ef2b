// Stand-in for Fresco's shared reference and its log, under the short names TaggedHolder uses.
package unnamed

import android.util.Log

/** A reference-counted value. */
class wib(private val value: Any?) {
    fun a(): Any? = value
}

object bn4 {
    /** Logs a warning made from the format and its arguments. */
    @JvmStatic fun f(tag: String, format: String, vararg args: Any?) {
        Log.w(tag, String.format(format, *args))
    }
}
