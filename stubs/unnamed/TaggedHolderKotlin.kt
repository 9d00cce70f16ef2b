// Stand-in names for the Kotlin standard library and kotlinx-coroutines pieces that TaggedHolder
// addresses under short names; each hands on to the real library.
@file:Suppress("INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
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
