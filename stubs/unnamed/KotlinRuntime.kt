// Stand-in for Kotlin standard library and reflection helpers that the code addresses under short
// names in `unnamed`; each hands on to the standard library or the JDK.
package unnamed

import java.io.Closeable
import java.util.Collections

object MapUtils {
    @JvmStatic
    fun toHashMap(map: Map<*, *>) = HashMap(map)
}

object ListUtils {
    @JvmStatic
    fun listOf(element: Any?) = kotlin.collections.listOf(element)
}

object ImmutableLists {
    @JvmStatic
    fun copyOf(items: Collection<*>): List<*> = Collections.unmodifiableList(ArrayList(items))
}

object Closeables {
    /** Closes the closeable; a failure to close is added to cause when there is one. */
    @JvmStatic
    fun closeFinally(closeable: Closeable?, cause: Throwable?) {
        if (closeable == null) return
        if (cause == null) {
            closeable.close()
        } else {
            try {
                closeable.close()
            } catch (e: Throwable) {
                cause.addSuppressed(e)
            }
        }
    }
}

object Preconditions {
    @JvmStatic
    fun throwInvalid(message: String): Nothing = throw IllegalArgumentException(message)

    @JvmStatic
    fun throwUnsupported(message: String): Nothing = throw UnsupportedOperationException(message)
}

object Platform {
    @JvmStatic
    fun throwError(message: String): Nothing = throw IllegalStateException(message)
}

object Messages {
    @JvmStatic
    fun withValue(value: Int, prefix: String) = prefix + value
}

object TextJoin {
    @JvmStatic
    fun join(separator: Char, first: String, second: String) = first + separator + second
}

object Ranges {
    @JvmStatic
    fun until(start: Int, end: Int) = start until end
}

object ByteArrays {
    @JvmStatic
    fun slice(bytes: ByteArray, range: IntRange) = bytes.sliceArray(range)
}

/** A class as a Kotlin class reference; local and anonymous classes have no qualified name. */
class ClassReference(@JvmField val jClass: Class<*>) {
    fun qualifiedName(): String? = jClass.canonicalName
}

object ClassRefs {
    @JvmStatic
    fun of(jClass: Class<*>) = ClassReference(jClass)
}
