// Stand-in for the compose-style runtime: snapshot states and composable lambda instances.
package unnamed

class SnapshotState(@JvmField var value: Any?)

typealias ValueState = SnapshotState

typealias MutableValueState = SnapshotState

class MutableFloatValue(private var value: Float) {
    fun readValue(): Float = value
    fun writeValue(newValue: Float) {
        value = newValue
    }
}

/** A composable lambda kept with its tracking flag and key. */
class ComposableContent(@JvmField val block: Any?, @JvmField val tracked: Boolean, @JvmField val key: Int)
