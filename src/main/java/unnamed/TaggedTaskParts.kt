package unnamed

import android.content.Context
import android.os.Handler
import android.util.Log
import android.view.View
import io.intercom.android.sdk.m5.preview.data.IntercomPreviewArgs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.Closeable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/** A point that anchored content sits on. */
class OffsetAnchor

/** An anchor and the offset from it. */
data class AnchoredOffset(val anchor: OffsetAnchor, val offset: Float)

/** Holds a value computed once, on the first request. */
class LazyValueHolder(initializer: () -> Any?) {
    private val lazyValue = LazyValue(initializer)

    fun compute(): Any? = lazyValue.value
}

/** How a settings client reaches its settings. */
class Transport

class ClientSettings(@JvmField val transport: Transport, @JvmField val options: Any?)

/** Collects what a settings client is built from; the kind only tells builders apart. */
class SettingsBuilder(@Suppress("UNUSED_PARAMETER") kind: Byte) {
    @JvmField var transport: Transport? = null
    @JvmField var options: Any? = null
}

class SettingsClient(builder: SettingsBuilder) {
    @JvmField val transport = builder.transport
    @JvmField val options = builder.options
}

class TokenOwner(@JvmField val tokens: Table) {
    /** Tokens by id. */
    class Table(private val entries: Map<Int, String>) {
        fun lookup(id: Int): String? = entries[id]
    }
}

/** A resource closed through its underlying closeable. */
class ClosableResource(resource: Closeable) : Closeable by resource

class Action(private val block: () -> Unit) {
    fun invoke() = block()
}

/** Marks the constructor of a task that runs an action. */
object ActionTag

/** Paths of the files open now, guarded by LOCK. */
object ActiveFiles {
    @JvmField val LOCK = Any()
    @JvmField val openPaths = HashSet<String>()
}

/** Holds startup work back until its latch opens. */
class StartupGate(@JvmField val latch: CountDownLatch = CountDownLatch(1))

class WebViewCallback {
    @JvmField var listener: Any? = null
}

class WebViewBridge(@JvmField val internalWebViewCallback: Any)

class FeatureHolder(private val feature: CameraFeature) {
    fun feature() = feature
}

/** Reports a when-expression that matched no branch. */
object WhenBranches {
    @JvmStatic
    fun noMatch() {
        Log.w("WhenBranches", "no branch matched")
    }
}

class RequestParams(@JvmField val path: String, @JvmField val body: String)

class CachedInstance

/** Maps each state value through its holder's transform. */
class FlowHolder(@JvmField val scope: TaskScope, @JvmField val state: StateStore, @JvmField val transform: (Any?) -> Any?)

class TaskScope(override val coroutineContext: CoroutineContext) : CoroutineScope

class StateStore(initial: Any?) {
    @JvmField val values = MutableStateFlow(initial)
}

class FlowBlock(private val holder: FlowHolder, @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?) : (Any?) -> Any? {
    override fun invoke(value: Any?) = holder.transform(value)
}

/** The state's values through the block, kept as a state flow in the scope. */
class ScopedFlow(scope: TaskScope, state: StateStore, block: FlowBlock) {
    @JvmField val flow: StateFlow<Any?> = state.values.map { block(it) }.stateIn(scope, SharingStarted.Eagerly, block(state.values.value))
}

class ItemProvider(private val items: Collection<Any?>) {
    fun items() = items
}

class ViewReference(@JvmField val view: Any)

class PreviewViewModel(@JvmField val args: IntercomPreviewArgs)

/** Creates the preview view model for its args; the kind only tells factories apart. */
class PreviewViewModelFactory(private val args: IntercomPreviewArgs, @Suppress("UNUSED_PARAMETER") kind: Byte) : ViewModelResolver.Factory {
    override fun create(modelClass: ClassReference, extras: ExtrasBundle): Any = PreviewViewModel(args)
}

class Segments(@JvmField val values: ShortArray)

/** A run of zero segments: where it starts and how long it is. */
class ZeroRun {
    @JvmField var start = 0
    @JvmField var length = 0
}

class Ipv4Address(private val bytes: ByteArray) {
    override fun toString() = bytes.joinToString(".") { (it.toInt() and 0xff).toString() }
}

/** A 16-byte IPv6 address with an optional scope id. */
class Ipv6Address(@JvmField val bytes: ByteArray, @JvmField val scopeId: String? = null) {
    @JvmField val segments = LazyValue {
        Segments(ShortArray(8) { ((bytes[2 * it].toInt() and 0xff shl 8) or (bytes[2 * it + 1].toInt() and 0xff)).toShort() })
    }

    /** Appends the segments in range as hex, separated by ':'. */
    fun appendSegments(builder: StringBuilder, range: IntRange) {
        val values = (segments.value as Segments).values
        range.joinTo(builder, ":") { Integer.toHexString(values[it].toInt() and 0xffff) }
    }

    override fun equals(other: Any?) = other is Ipv6Address && bytes.contentEquals(other.bytes) && scopeId == other.scopeId

    override fun hashCode() = bytes.contentHashCode() * 31 + scopeId.hashCode()

    companion object {
        @JvmField val IPV4_MAPPED_PREFIX = ByteArray(12) { if (it < 10) 0 else -1 }
        @JvmField val ANY = Ipv6Address(ByteArray(16))
        @JvmField val LOOPBACK = Ipv6Address(ByteArray(16) { if (it == 15) 1 else 0 })
    }
}

class PendingTask(@JvmField val job: Job)

class TaskHost {
    @JvmField var pendingTask: PendingTask? = null
}

object TaskCancellation {
    @JvmStatic
    fun cancel(task: PendingTask) = task.job.cancel()
}

class InputHost(@JvmField val view: View)

class ObjectTriple(@JvmField val first: Any?, @JvmField val second: Any?, @JvmField val third: Any?)

/** The context, executor and handler that background work runs with. */
class BackgroundService(@JvmField val context: Context, @JvmField val executor: ExecutorService, @JvmField val handler: Handler)

/** A content type for request bodies; NONE sends none. */
enum class ContentDefaults(@JvmField val mediaType: MediaType?) { NONE(null) }

object RequestFactory {
    /** A POST of body to url when post is set, else a GET of url. */
    @JvmStatic
    fun create(headers: Headers?, content: ContentDefaults, url: String, body: String, post: Boolean): Request {
        val builder = Request.Builder().url(url)
        if (headers != null) builder.headers(headers)
        return builder.method(if (post) "POST" else "GET", if (post) body.toRequestBody(content.mediaType) else null).build()
    }
}
