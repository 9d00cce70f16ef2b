// Stand-in for the Kotlin standard library's captured-variable boxes (kotlin.jvm.internal.Ref) and
// its list and range helpers, under the short names the code uses; the helpers hand on to stdlib.
package unnamed

class IntBox(@JvmField var value: Int = 0)

class LongBox(@JvmField var value: Long = 0L)

class FloatBox(@JvmField var value: Float = 0f)

class BooleanBox(@JvmField var value: Boolean = false)

class ObjectBox(@JvmField var value: Any?)

object ListFactory {
    @JvmStatic fun <T> listOf(vararg elements: T): List<T> = elements.asList()
}

object RangeMath {
    @JvmStatic fun clamp(value: Float, min: Float, max: Float): Float = value.coerceIn(min, max)
}
