// Stand-in for the Kotlin standard library, its reflection helpers and kotlinx-coroutines pieces
// that the code addresses under short names in `unnamed` (captured-variable boxes, list, range,
// class, lazy value and coroutine helpers); each hands on to the real library or the JDK.
@file:Suppress("INVISIBLE_REFERENCE")

package unnamed

import java.io.Closeable
import java.util.Collections
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

typealias nq2 = Continuation<Any?>

/** The enum of coroutine markers, reached through Enum's companion. */
typealias nw2 = Enum<*>

/** The marker a suspended call returns. */
val Enum.Companion.COROUTINE_SUSPENDED: Enum<*> get() = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED as Enum<*>

typealias nzb = MutableStateFlow<Any?>

/** compareAndSet under its short name. */
fun nzb.j(expect: Any?, update: Any?): Boolean = compareAndSet(expect, update)

object ozb {
    @JvmStatic fun a(value: Any?): nzb = MutableStateFlow(value)
}

object mtf {
    /** Throws the failure a resumed continuation was given. */
    @JvmStatic fun h(result: Any?) {
        if (result is Result.Failure) throw result.exception
    }
}

object i8b {
    @JvmStatic fun l(message: String): Nothing = throw IllegalStateException(message)
}

object re0 {
    @JvmStatic fun k(message: String): Nothing = throw IllegalArgumentException(message)
}

object ez3 {
    @JvmStatic fun g(): Nothing = throw NoWhenBranchMatchedException()
}

object m5b {
    @JvmField val a: CoroutineContext = Dispatchers.IO
}

object jsf {
    /** withContext for a block compiled to take its continuation. */
    @JvmStatic
    fun e(context: CoroutineContext, block: Function2<CoroutineScope, nq2, Any?>, continuation: nq2): Any? {
        val run: suspend () -> Any? = {
            withContext(context) { suspendCoroutineUninterceptedOrReturn<Any?> { block.invoke(this, it) } }
        }
        return run.startCoroutineUninterceptedOrReturn(continuation)
    }
}

object d38 {
    /** The capacity of a hash map that holds the expected count without growing. */
    @JvmStatic fun a(expectedSize: Int): Int = when {
        expectedSize < 3 -> expectedSize + 1
        expectedSize < (1 shl 30) -> (expectedSize / 0.75f + 1f).toInt()
        else -> Int.MAX_VALUE
    }
}

object m72 {
    @JvmStatic fun o(items: Iterable<*>, default: Int): Int = if (items is Collection<*>) items.size else default
}

object cbb {
    @JvmStatic
    fun f(items: Sequence<*>, separator: String, prefix: String?, transform: (Any?) -> Any?, mask: Int): String =
        items.joinToString(separator, prefix ?: "") { transform(it) as CharSequence }
}

/** A sequence of the items whose predicate gives sendWhen. */
class cv4(private val items: Sequence<*>, private val sendWhen: Boolean, private val predicate: (Any?) -> Boolean) : Sequence<Any?> {
    override fun iterator(): Iterator<Any?> = items.filter { predicate(it) == sendWhen }.iterator()
}

/** A sequence of the transformed items. */
class gec(private val items: Sequence<*>, private val transform: (Any?) -> Any?, kind: Int) : Sequence<Any?> {
    override fun iterator(): Iterator<Any?> = items.map(transform).iterator()
}

/** A sequence of the items in the comparator's order. */
class ti5(private val items: Sequence<*>, private val comparator: Comparator<Any?>, kind: Int) : Sequence<Any?> {
    override fun iterator(): Iterator<Any?> = items.sortedWith(comparator).iterator()
}

object w40 {
    @JvmStatic fun K(bytes: ByteArray, range: IntRange): ByteArray = bytes.sliceArray(range)
}

object t40 {
    /** copyInto with the whole source. */
    @JvmStatic
    fun j(destinationOffset: Int, source: ByteArray, startIndex: Int, destination: ByteArray, mask: Int): ByteArray =
        source.copyInto(destination, destinationOffset, startIndex, source.size)
}

object uic {
    @JvmStatic fun n(a: String, b: Int, c: String, d: Int, e: String): String = a + b + c + d + e
}

object ke0 {
    @JvmStatic fun C(a: String, b: String?): String = a + b
}

object xx4 {
    @JvmStatic fun s(e: Throwable) {
        e.printStackTrace()
    }
}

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
    fun closeFinally(closeable: Closeable, cause: Throwable?) {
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

object CoroutineLaunch {
    @JvmStatic fun launch(scope: CoroutineScope, context: CoroutineContext?, start: CoroutineStart?, block: (CoroutineScope) -> Any?, mask: Int): Job =
        scope.launch(context ?: EmptyCoroutineContext, start ?: CoroutineStart.DEFAULT) { block(this) }
}

/** A value computed by its initializer on the first read, then kept. */
class LazyValue(initializer: () -> Any?) {
    val value: Any? by lazy(initializer)
}
