// Stand-in for the Jetpack Compose runtime and runtime-saveable (the core of a renderer, not
// rebuilt): a plain composer that keeps remembered values by call position in keyed groups, tracks
// state reads per restart scope, runs effects in its coroutine scope and records the UI that the
// parts emit as a Node tree a test can read. It neither measures nor draws. Also joins the names
// the screen uses to the real kotlinx-coroutines, and holds plain snapshot values and the lazy
// layout prefetch that other code reads.
package unnamed

import android.content.Context
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

object CoroutineBuilders {
    /** launch with its default-argument mask: a null context or start takes the default. */
    fun launch(scope: CoroutineScope, context: CoroutineContext?, start: CoroutineStart?, block: Function2<*, *, *>, mask: Int): Job =
        scope.launch(context ?: EmptyCoroutineContext, start ?: CoroutineStart.DEFAULT, block.asSuspend())
}

@Suppress("UNCHECKED_CAST")
private fun Function2<*, *, *>.asSuspend() = this as suspend CoroutineScope.() -> Unit

interface Composer

object ComposerDefaults {
    val Empty: Any = object {
        override fun toString() = "Empty"
    }
}

/** Snapshot state: reads inside a composition subscribe the reading scope, writes invalidate it. */
class MutableState(private var v: Any?) {
    private val readers = HashSet<ComposerImpl.Group>()

    fun getValue(): Any? {
        ComposerImpl.current?.read(readers)
        return v
    }

    fun setValue(value: Any?) {
        if (value == v) return
        v = value
        readers.forEach { it.invalidate() }
    }
}

class ComposerImpl(val context: Context) : Composer {
    /** One element of the recorded UI tree. */
    class Node(val name: String, val attrs: MutableMap<String, Any?> = LinkedHashMap()) {
        val children = ArrayList<Node>()
        fun find(name: String): Node? = if (this.name == name) this else children.firstNotNullOfOrNull { it.find(name) }
        override fun toString(): String = name + children
    }

    /** A slot value with work to undo when its slot is dropped. */
    interface Leaving {
        fun leave()
    }

    /** A composition local and the value it answers when nothing provides one. */
    class Local(val default: (ComposerImpl) -> Any?)

    /** A group of the slot table; a restart group is also its recompose scope. */
    class Group(val parent: Group?, val restart: Boolean) {
        val slots = ArrayList<Any?>()
        var cursor = 0
        val children = HashMap<Pair<Int, Int>, Group>()
        val seen = HashMap<Int, Int>()
        val order = ArrayList<Group>()
        var fresh = true
        var invalid = false
        var force = false
        var reads = false
        var host = Node("")
        var mark = 0
        var out = emptyList<Node>()
        var node: Node? = null
        var block: Function2<Composer, Int, Any?>? = null

        fun updateScope(block: Function2<Composer, Int, Any?>) {
            this.block = block
        }

        fun invalidate() {
            invalid = true
            parent?.invalidate()
        }

        fun begin(h: Node) {
            cursor = 0; seen.clear(); order.clear(); force = invalid; invalid = false; reads = false
            host = h; mark = h.children.size
        }
    }

    val scope = kotlinx.coroutines.CoroutineScope(Dispatchers.Unconfined + SupervisorJob())
    val locals = HashMap<Local, Any?>()
    var tree = Node("root")
        private set
    private val root = Group(null, true)
    private val stack = ArrayList<Group>()
    private val nodes = ArrayList<Node>()
    private val effects = ArrayList<() -> Unit>()
    private var content: (Composer) -> Unit = {}

    /** Composes content (again), then runs the passes that its state writes schedule. */
    fun compose(content: (Composer) -> Unit) {
        this.content = content
        pass(content)
        recompose()
    }

    /** Recomposes invalid scopes: the top scopes re-invoke their functions through their blocks. */
    fun recompose() {
        repeat(9) {
            if (!root.invalid) return
            val top = root.order.toList()
            pass { c -> if (top.isNotEmpty() && top.all { it.block != null }) top.forEach { it.block!!.invoke(c, 1) } else content(c) }
        }
    }

    private fun pass(body: (Composer) -> Unit) {
        tree = Node("root")
        nodes.clear(); nodes += tree
        root.begin(tree)
        stack.clear(); stack += root
        current = this
        try {
            body(this)
        } finally {
            current = null
            root.fresh = false
        }
        val run = effects.toList()
        effects.clear()
        run.forEach { it() }
    }

    fun read(readers: MutableSet<Group>) {
        val g = stack.last { it.restart }
        g.reads = true
        readers += g
    }

    fun afterPass(effect: () -> Unit) {
        effects += effect
    }

    fun emit(name: String, attrs: Map<String, Any?> = emptyMap(), content: () -> Unit = {}): Node {
        val n = Node(name, LinkedHashMap(attrs))
        push(n)
        content()
        nodes.removeAt(nodes.size - 1)
        return n
    }

    private fun push(n: Node) {
        nodes.last().children += n
        nodes += n
    }

    private fun start(key: Int, restart: Boolean = false) {
        val p = stack.last()
        val n = (p.seen[key] ?: 0) + 1
        p.seen[key] = n
        val g = p.children.getOrPut(key to n) { Group(p, restart) }
        p.order += g
        g.begin(nodes.last())
        stack += g
    }

    fun end(changed: Boolean) {
        val g = stack.removeAt(stack.size - 1)
        g.out = g.host.children.run { subList(g.mark, size).toList() }
        g.fresh = false
        drop(g)
    }

    /** Drops the slots and child groups of g that this pass did not visit, undoing their work. */
    private fun drop(g: Group) {
        while (g.slots.size > g.cursor) (g.slots.removeAt(g.slots.size - 1) as? Leaving)?.leave()
        val gone = g.children.values.filter { it !in g.order }
        g.children.values.removeAll(gone.toSet())
        gone.forEach { it.cursor = 0; it.order.clear(); drop(it) }
    }

    fun startRestartGroup(key: Int) = start(key, true)

    /** The scope when something read during this pass can invalidate it, else null. */
    fun endRestartGroup(): Group? {
        val g = stack.last()
        end(false)
        return if (g.reads) g else null
    }

    fun startReplaceGroup(key: Int) = start(key)
    fun endReplaceGroup() = end(false)
    fun startDefaults() = start(-127)
    fun endDefaults() = end(false)
    fun getDefaultsInvalid() = false
    fun getInserting() = stack.last().fresh
    fun getSkipping() = stack.last().let { !it.fresh && !it.force }

    /** Keeps what the current group emitted last time instead of running its body. */
    fun skipToGroupEnd() {
        val g = stack.last()
        g.host.children.addAll(g.out)
        g.cursor = g.slots.size
        g.order.addAll(g.children.values)
    }

    fun rememberedValue(): Any? {
        val g = stack.last()
        val i = g.cursor++
        if (i == g.slots.size) g.slots += ComposerDefaults.Empty
        return g.slots[i]
    }

    fun updateRememberedValue(value: Any?) {
        val g = stack.last()
        g.slots[g.cursor - 1] = value
    }

    /** A value that changed and changedInstance keep only to compare; dropping its slot undoes nothing. */
    private class Compared(val value: Any?)

    fun changed(value: Any?): Boolean {
        val old = rememberedValue()
        if (old is Compared && old.value == value) return false
        updateRememberedValue(Compared(value))
        return true
    }

    fun changedInstance(value: Any?): Boolean {
        val old = rememberedValue()
        if (old is Compared && old.value === value) return false
        updateRememberedValue(Compared(value))
        return true
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> remember(init: () -> T): T {
        val v = rememberedValue()
        if (v !== ComposerDefaults.Empty) return v as T
        return init().also { updateRememberedValue(it) }
    }

    fun consume(local: Local): Any? = locals.getOrPut(local) { local.default(this) }
    fun getCurrentCompositionLocalMap(): Map<Local, Any?> = HashMap(locals)
    fun keyHash(): Int = stack.hashCode()
    fun currentNode(): Node = nodes.last()

    fun startReusableNode() = start(125)

    fun createNode(factory: Any?) {
        @Suppress("UNCHECKED_CAST")
        val n = (factory as () -> Node)()
        stack.last().node = n
        push(n)
    }

    fun useNode() {
        val n = stack.last().node!!
        n.children.clear()
        push(n)
    }

    fun endNode() {
        nodes.removeAt(nodes.size - 1)
        end(false)
    }

    companion object {
        /** The composer of the pass that is running, which state reads subscribe to. */
        var current: ComposerImpl? = null
    }
}

object Effects {
    fun createCompositionCoroutineScope(context: CoroutineContext, composer: Composer): CoroutineScope {
        val scope = (composer as ComposerImpl).scope
        return CompositionScope(scope.coroutineContext + context + Job(scope.coroutineContext[Job]))
    }

    /** A remembered scope, cancelled when it leaves composition. */
    private class CompositionScope(override val coroutineContext: CoroutineContext) : CoroutineScope, ComposerImpl.Leaving {
        override fun leave() = cancel()
    }

    fun launchedEffect(key1: Any?, key2: Any?, key3: Any?, block: Function2<*, *, *>, composer: Composer) =
        launched(composer, listOf(key1, key2, key3), block.asSuspend())

    fun launchedEffect(composer: Composer, key: Any?, block: Function2<*, *, *>) = launched(composer, listOf(key), block.asSuspend())

    /** Restarts block in the composition's scope after the pass whenever its keys change. */
    fun launched(composer: Composer, keys: List<Any?>, block: suspend CoroutineScope.() -> Unit) = effect(composer, keys) { impl ->
        val job = impl.scope.launch(block = block)
        return@effect { job.cancel() }
    }

    /** Runs effect once for its key after the pass; its result is the disposer. */
    @Suppress("UNCHECKED_CAST")
    fun disposableEffect(key: Any?, effect: Function1<*, *>, composer: Composer) =
        effect(composer, listOf(key)) { impl -> (effect as Function1<Any?, Any?>).invoke(impl) as () -> Unit }

    /** Starts an effect after the pass; undoes it when its keys change or it leaves composition. */
    private fun effect(composer: Composer, keys: List<Any?>, start: (ComposerImpl) -> () -> Unit) {
        val impl = composer as ComposerImpl
        val old = impl.rememberedValue() as? Running
        if (old != null && old.keys == keys) return
        old?.leave()
        val running = Running(keys)
        impl.updateRememberedValue(running)
        impl.afterPass { running.undo = start(impl) }
    }

    private class Running(val keys: List<Any?>) : ComposerImpl.Leaving {
        var undo: () -> Unit = {}
        override fun leave() = undo()
    }
}

object SaveableState {
    fun rememberSaveable(inputs: Array<Any?>, init: Function0<*>, composer: Composer, changed: Int): Any? =
        (composer as ComposerImpl).remember { init() }
}

object StateHolders {
    fun rememberState(composer: Composer): MutableState = (composer as ComposerImpl).remember { MutableState(false) }
}

object FlowStates {
    /** Holds the flow's value and collects it in the composition's scope, again for each new flow. */
    fun collectAsState(flow: StateFlow<*>, composer: Composer, changed: Int): MutableState {
        val state = (composer as ComposerImpl).remember { MutableState(flow.value) }
        Effects.launched(composer, listOf(flow)) { flow.collect { state.setValue(it) } }
        return state
    }
}

object ComposableLambdas {
    fun <T> rememberComposableLambda(key: Int, block: T, composer: Composer): T = block
}

object CompositeKeys {
    fun currentCompositeKeyHash(composer: Composer): Int = (composer as ComposerImpl).keyHash()
}

object Updaters {
    /** Applies setter to the current node when value differs from the one applied last. */
    @Suppress("UNCHECKED_CAST")
    fun set(composer: Composer, value: Any?, setter: Any?) {
        val impl = composer as ComposerImpl
        if (impl.changed(value)) (setter as (ComposerImpl.Node, Any?) -> Unit)(impl.currentNode(), value)
    }

    @Suppress("UNCHECKED_CAST")
    fun init(composer: Composer, block: Any?) {
        val impl = composer as ComposerImpl
        if (impl.getInserting()) (block as (ComposerImpl.Node) -> Unit)(impl.currentNode())
    }
}

object ComposerGroupHelper {
    fun nextRememberedValue(key: Int, composer: Composer, changed: Boolean): Any? {
        val impl = composer as ComposerImpl
        impl.end(changed)
        impl.startReplaceGroup(key)
        return impl.rememberedValue()
    }
}

object ComposerChangeHelper {
    fun nextChangedInstance(composer: Composer, changed: Boolean, key: Int, value: Any?): Boolean {
        val impl = composer as ComposerImpl
        impl.end(changed)
        impl.startReplaceGroup(key)
        return impl.changedInstance(value)
    }
}

/** A plain snapshot value as the navigation and animation code reads it. */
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

/** A snapshot of state; [readObserver] gives the observer told of each state read in it. */
class Snapshot(private val observer: ((Any) -> Unit)?) {
    fun readObserver(): ((Any) -> Unit)? = observer

    companion object {
        private val current = ThreadLocal<Snapshot?>()

        @JvmStatic fun currentThreadSnapshot(): Snapshot? = current.get()

        /** Makes a snapshot current that observes no reads, and gives it. */
        @JvmStatic
        fun makeCurrentNonObservable(snapshot: Snapshot?): Snapshot = Snapshot(null).also { current.set(it) }

        /** Makes the snapshot current again. */
        @JvmStatic
        fun restoreNonObservable(snapshot: Snapshot?, active: Snapshot?, readObserver: ((Any) -> Unit)?) {
            current.set(snapshot)
        }
    }
}

/** A state whose reads the current snapshot observes. */
class ObservedState(private val state: Any?) {
    val value: Any?
        get() {
            Snapshot.currentThreadSnapshot()?.readObserver()?.invoke(this)
            return state
        }
}

/** Layout constraints, packed. */
class Constraints(@JvmField val value: Long)

/** Layout info: [itemsForPage] lists, for a page, its items as (index, constraints). */
class PrefetchLayoutInfo(@JvmField val itemsForPage: (Int) -> Any?)

/** A counter. */
class Counter(@JvmField var count: Int)

/** The callback of a prefetch request. */
class PrefetchCallback(owner: Any?, counter: Counter, items: List<*>, page: Int, layoutInfo: PrefetchLayoutInfo)

/** A pager's state: layout info in [directLayoutInfo] when [hasDirectLayoutInfo], else in [layoutInfoState]; [prefetcher]. */
class PagerState(@JvmField val hasDirectLayoutInfo: Boolean, @JvmField val directLayoutInfo: PrefetchLayoutInfo?, @JvmField val layoutInfoState: Any?, @JvmField val prefetcher: Prefetcher) {
    /** Premeasures items ahead of use; [requests] lists the handles given. */
    class Prefetcher {
        @JvmField val requests = ArrayList<Handle>()

        fun schedulePrefetch(index: Int, constraints: Long, highPriority: Boolean, callback: PrefetchCallback): Handle =
            Handle(index, constraints).also { requests.add(it) }
    }

    class Handle(@JvmField val index: Int, @JvmField val constraints: Long)
}
