// Stand-in for the Kotlin standard library, its reflection helpers and kotlinx-coroutines pieces
// that the code in `unnamed` uses (captured-variable boxes, list copy, map capacity, class, lazy
// value and coroutine helpers); each hands on to the real library or the JDK.
@file:Suppress("INVISIBLE_REFERENCE")

package unnamed

import java.util.Collections
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object CoroutineResults {
    /** Throws the failure a resumed continuation was given. */
    @JvmStatic fun throwOnFailure(result: Any?) {
        if (result is Result.Failure) throw result.exception
    }
}

object SuspendCalls {
    /** withContext for a block compiled to take its continuation. */
    @JvmStatic
    fun withContext(context: CoroutineContext, block: Function2<CoroutineScope, Continuation<Any?>, Any?>, continuation: Continuation<Any?>): Any? {
        val run: suspend () -> Any? = {
            kotlinx.coroutines.withContext(context) { suspendCoroutineUninterceptedOrReturn<Any?> { block.invoke(this, it) } }
        }
        return run.startCoroutineUninterceptedOrReturn(continuation)
    }
}

object MapCapacity {
    /** The capacity of a hash map that holds the expected count without growing. */
    @JvmStatic fun forSize(expectedSize: Int): Int = when {
        expectedSize < 3 -> expectedSize + 1
        expectedSize < (1 shl 30) -> (expectedSize / 0.75f + 1f).toInt()
        else -> Int.MAX_VALUE
    }
}

object ImmutableLists {
    @JvmStatic
    fun copyOf(items: Collection<*>): List<*> = Collections.unmodifiableList(ArrayList(items))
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

object CoroutineLaunch {
    @JvmStatic fun launch(scope: CoroutineScope, context: CoroutineContext?, start: CoroutineStart?, block: (CoroutineScope) -> Any?, mask: Int): Job =
        scope.launch(context ?: EmptyCoroutineContext, start ?: CoroutineStart.DEFAULT) { block(this) }
}

/** A value computed by its initializer on the first read, then kept. */
class LazyValue(initializer: () -> Any?) {
    val value: Any? by lazy(initializer)
}
