// Stand-in for the Facebook SDK's application context and crash shield, under the short names
// TaggedHolder uses.
package unnamed

import android.app.ActivityThread
import android.content.Context
import android.util.Log
import java.util.Collections
import java.util.WeakHashMap

object ko4 {
    /** The application the SDK runs in. */
    @JvmStatic fun a(): Context = ActivityThread.currentApplication()
}

/** Keeps code that has thrown from running again. */
object zw2 {
    @JvmField val a: MutableSet<Any> = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap()))

    @JvmStatic fun a(o: Any, t: Throwable) {
        a.add(o)
        Log.w("CrashShield", "Disabled $o", t)
    }
}
