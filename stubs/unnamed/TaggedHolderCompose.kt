// Stand-in for the compose-style snapshot state and lazy layout prefetch, under the short names
// TaggedHolder uses.
package unnamed

/** A snapshot of state; [e] gives the observer told of each state read in it. */
class x88(private val readObserver: ((Any) -> Unit)?) {
    fun e(): ((Any) -> Unit)? = readObserver

    companion object {
        private val current = ThreadLocal<x88?>()

        @JvmStatic fun c(): x88? = current.get()

        /** Makes a snapshot current that observes no reads, and gives it. */
        @JvmStatic
        fun d(snapshot: x88?): x88 = x88(null).also { current.set(it) }

        /** Makes the snapshot current again. */
        @JvmStatic
        fun f(snapshot: x88?, active: x88?, readObserver: ((Any) -> Unit)?) {
            current.set(snapshot)
        }
    }
}

/** A state whose reads the current snapshot observes. */
class yrb(private var state: Any?) {
    var value: Any?
        get() {
            x88.c()?.e()?.invoke(this)
            return state
        }
        set(v) {
            state = v
        }
}

/** Layout constraints, packed. */
class sm2(@JvmField val a: Long)

/** Layout info: [k] lists, for a page, its items as (index, constraints). */
class eg7(@JvmField val k: (Int) -> Any?)

/** A counter. */
class pma(@JvmField var b: Int)

/** The callback of a prefetch request. */
class gu(a: Any?, @JvmField val b: pma, @JvmField val c: List<*>, @JvmField val d: Int, @JvmField val e: eg7)

/** A pager's state: layout info in [c] when [b], else in the state [e_2]; prefetcher [o]. */
class ng7(@JvmField val b: Boolean, @JvmField val c: eg7?, @JvmField val e_2: Any?, @JvmField val o: Prefetcher) {
    /** Premeasures items ahead of use; [requests] lists the handles given. */
    class Prefetcher {
        @JvmField val requests = ArrayList<Handle>()

        fun a(index: Int, constraints: Long, highPriority: Boolean, callback: gu): Handle =
            Handle(index, constraints).also { requests.add(it) }
    }

    class Handle(@JvmField val index: Int, @JvmField val constraints: Long)
}
