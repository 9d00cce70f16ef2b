// Stand-in for DataStore's cached states.
package unnamed

/** A cached state and its [version]. */
abstract class StoreState(@JvmField val version: Int)

/** The state before the first read. */
object StoreStates {
    @JvmField val UNINITIALIZED: StoreState = object : StoreState(-1) {}
}

/** A read that failed. */
class ReadExceptionState(@JvmField val readException: Throwable) : StoreState(-1)

/** Data read at a version. */
class DataState(@JvmField val value: Any?, version: Int) : StoreState(version)

/** A state kept as it is. */
class KeptState(version: Int) : StoreState(version)

/** The store is closed. */
class FinalState(@JvmField val finalException: Throwable) : StoreState(Int.MAX_VALUE)
