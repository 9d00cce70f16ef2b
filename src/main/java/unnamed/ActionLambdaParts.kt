/*
 * Small function and holder types sorted by kind. A runnable runs a request on merged settings and
 * reports to a listener, and a helper builds content URIs. Callback registration records, route
 * and list-item holders, list key and content-type mappers, and a provider binding that disposal
 * clears follow. The last parts are a scroll stop test and a request coordinator that runs a call
 * and hands its value or error to ActionLambda. Many classes only keep the values they are built
 * with; the behaviour sits in the few run, invoke, register and dispose methods.
 */
package unnamed

import android.content.Context
import android.net.Uri
import com.google.gson.Gson
import io.intercom.android.sdk.m5.navigation.transitions.TransitionArgs
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.CoroutineContext

// Kind 1: tasks submitted to an owner's executor.

class ExecutorOwner(private val executor: ExecutorService) {
    fun executor(): ExecutorService = executor
}

class TaskSettings(@JvmField val values: Map<String, Any?>)

class TaskRequest(@JvmField val action: (Map<String, Any?>) -> Any?)

class TaskListener(@JvmField val onDone: (Any?, Throwable?) -> Unit)

/** Runs the request with both settings merged and reports its result or error to the listener. */
class SubmitTask(
    @JvmField val client: ExecutorOwner, @JvmField val settings: TaskSettings, @JvmField val request: TaskRequest,
    @JvmField val context: ExecutorOwner, @JvmField val extraSettings: TaskSettings, @JvmField val listener: TaskListener,
) : Runnable {
    override fun run() {
        // Keys in extraSettings override settings: {a=1, b=2} plus {b=3} gives {a=1, b=3}.
        // runCatching catches any Throwable thrown by the action.
        val outcome = runCatching { request.action(settings.values + extraSettings.values) }
        // The listener gets (result, null) on success and (null, error) on failure; a successful
        // null result arrives as (null, null).
        listener.onDone(outcome.getOrNull(), outcome.exceptionOrNull())
    }
}

// Kind 2: a file's content URI under an authority.

object FileUris {
    @JvmStatic fun uriFor(context: Context, name: String, authority: String): Uri =
        Uri.Builder().scheme("content").authority(authority).appendPath(File(name).name).build()
}

// Kind 3: callback registrations.

class EffectOwner(
    @JvmField val scope: CoroutineScope, @JvmField val mainContext: CoroutineContext,
    @JvmField val callbackContext: Any?, private val ready: Boolean,
) {
    /**
     * Starts null until a registration is stored.
     */
    @JvmField var registration: ActiveRegistration? = null

    fun isReady(): Boolean = ready
}

class RegistrationKey

class RegistrationOptions

class CallbackAdapter(@JvmField val scope: CoroutineScope, @JvmField val context: CoroutineContext, @JvmField val registration: ObjectBox, @JvmField val kind: Byte)

class RegistrationCenter {
    /** Keeps each registered callback under its key. */
    class Registrar {
        /**
         * Registration order is kept. Registering a key again replaces its adapter but keeps the
         * key's first position.
         */
        @JvmField val callbacks = LinkedHashMap<RegistrationKey, CallbackAdapter>()

        fun register(key: RegistrationKey, options: RegistrationOptions, adapter: CallbackAdapter, callbackContext: Any?) {
            callbacks[key] = adapter
        }
    }

    @JvmField val registrar = Registrar()
    /**
     * Starts empty and can be swapped atomically across threads.
     */
    @JvmField val current = AtomicReference<ActiveRegistration?>()
}

class ActiveRegistration(@JvmField val center: RegistrationCenter, @JvmField val registrar: RegistrationCenter.Registrar)

class DisposeResult(@JvmField val kind: Byte)

// Kinds 4, 5, 7 and 10: route and list item contents, kept as given.

class CollectionsScreenState

class CompositeContent(@JvmField val first: Any?, @JvmField val second: Any?, @JvmField val third: Any?, @JvmField val fourth: Any?)

class DestinationContent(@JvmField val kind: Byte, @JvmField val navController: NavigationController, @JvmField val activity: Any?)

class SharedTransitions(@JvmField val kind: Byte)

/**
 * All four aliases name SharedTransitions, so their values are interchangeable.
 */
typealias MessagesTransitions = SharedTransitions

typealias TicketTransitions = SharedTransitions

typealias ListTransitions = SharedTransitions

typealias ConversationTransitions = SharedTransitions

object CreateTicketTransitions {
    @JvmField val enter = SharedTransitions(30)
    @JvmField val exit = SharedTransitions(31)
}

/** Parses a transitionArgs route value from its JSON form. */
class TransitionArgsNavType : (String) -> Any? {
    /**
     * A new Gson is made per call; text that is not valid JSON makes fromJson throw
     * JsonSyntaxException.
     */
    override fun invoke(value: String): Any? = Gson().fromJson(value, TransitionArgs::class.java)

    companion object {
        @JvmField val instance = TransitionArgsNavType()
    }
}

class CoroutineHost(@JvmField val scope: CoroutineScope) {
    /**
     * Gives the context of the scope this host was built with.
     */
    fun currentContext(): CoroutineContext = scope.coroutineContext
}

sealed class ScreenUiState

/**
 * A sealed subclass, so a when over ScreenUiState can be checked for completeness.
 */
class ContentState(@JvmField val pager: Pager, @JvmField val extras: Any?, @JvmField val footer: Any?, @JvmField val showTrailingItem: Boolean) : ScreenUiState() {
    class Pager(@JvmField val snapshotState: SnapshotState)
}

class ErrorState : ScreenUiState()

class MessageState : ScreenUiState()

class LoadingState : ScreenUiState()

class IdleState : ScreenUiState()

class ItemSnapshot(private val items: List<*>) {
    fun itemCount(): Int = items.size
}

class ItemActions

class ItemCallback(@JvmField val actions: ItemActions, @JvmField val kind: Byte)

class FooterContent(@JvmField val footer: Any, @JvmField val kind: Byte)

class ErrorContent(@JvmField val state: ErrorState, @JvmField val primaryAction: () -> Unit, @JvmField val secondaryAction: () -> Unit)

class MessageContent(@JvmField val state: MessageState, @JvmField val kind: Byte)

object StaticComposables {
    @JvmField val trailingItem = ComposableContent(null, false, 1)
    @JvmField val placeholderItem = ComposableContent(null, false, 2)
}

/** Kind 17: an entry is its own key. */
class ItemKeyLambdas(@JvmField val kind: Byte) : (Any?) -> Any? {
    /**
     * The key is the entry itself, so equal entries give equal keys.
     */
    override fun invoke(entry: Any?): Any? = entry
}

class ItemKeyMapper(private val key: (Any?) -> Any?, private val entries: List<*>, @JvmField val kind: Byte) : (Int) -> Any? {
    /**
     * Maps a position to its entry's key; an index outside the list throws
     * IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = key(entries[index])
}

/** An entry's content type is its class. */
class ItemTypeMapper(private val entries: List<*>, @JvmField val kind: Byte) : (Int) -> Any? {
    /**
     * Entries of the same class share a content type, and a null entry gives null.
     */
    override fun invoke(index: Int): Any? = entries[index]?.javaClass
}

// Kind 9: provider bindings.

class ValueProvider

class ProviderState

class ProviderOwner

class ProviderBinding(@JvmField val provider: ValueProvider, @JvmField val state: ProviderState, @JvmField val owner: ProviderOwner)

class EffectHolder {
    @JvmField var current: ProviderBinding? = null
}

class DisposeCallbacks(private val holder: EffectHolder, @JvmField val kind: Byte) {
    fun dispose() {
        // Clears the held binding whatever the kind; a second call changes nothing.
        holder.current = null
    }
}

// Kinds 11 and 14.

class StopCondition(private val test: (Float) -> Boolean) : (Any?) -> Any? {
    /**
     * The argument is cast to Float, so any other type throws ClassCastException; the Boolean
     * result is returned boxed.
     */
    override fun invoke(scrolled: Any?): Any? = test(scrolled as Float)
}

data class SubmittedText(val text: String)

// Kind 15: requests completing a deferred, retried on failure code 3.

class RequestFailure(@JvmField val code: Int, message: String?) : Exception(message)

class RequestSpec(@JvmField val call: () -> Any?)

class ResultSource(private val value: Any?) {
    fun result(): Any? = value
}

class PendingRequest {
    /**
     * Starts incomplete; it is created here and completed by whatever holds this request.
     */
    @JvmField val deferred = CompletableDeferred<Any?>()
}

class RequestCoordinator(@JvmField val owner: CoroutineHost) {
    /** Runs the spec's call and completes the request through ActionLambda kind 15. */
    fun execute(spec: RequestSpec, request: PendingRequest) {
        // On success, ActionLambda gets the value in a ResultSource with a null error. On failure,
        // it gets ResultSource(null) and the thrown error.
        val outcome = runCatching { spec.call() }
        ActionLambda(this, ResultSource(outcome.getOrNull()), request, spec, 15.toByte()).invoke(outcome.exceptionOrNull())
    }
}

class RetryRequestTask(
    private val coordinator: RequestCoordinator, private val spec: RequestSpec, private val request: PendingRequest,
    continuation: Any?, @JvmField val kind: Byte,
) : (CoroutineScope) -> Any? {
    /**
     * The scope and continuation are not used. The call runs at once on the calling thread, and
     * invoke returns Unit, which is what execute returns.
     */
    override fun invoke(scope: CoroutineScope): Any? = coordinator.execute(spec, request)
}
