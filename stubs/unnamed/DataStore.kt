// Stand-in for DataStore's cached states, under the short names the code uses in `unnamed`.
package unnamed

/** A cached state and its version [a]. */
abstract class gzb(@JvmField val a: Int)

/** The state before the first read. */
object c3d {
    @JvmField val b: gzb = object : gzb(-1) {}
}

/** A read that failed. */
class oia(@JvmField val b: Throwable) : gzb(-1)

/** Data read at a version. */
class e63(@JvmField val b: Any?, a: Int) : gzb(a)

/** A state kept as it is. */
class nv4(a: Int) : gzb(a)

/** The store is closed. */
class px8(@JvmField val b: Throwable) : gzb(Int.MAX_VALUE)
