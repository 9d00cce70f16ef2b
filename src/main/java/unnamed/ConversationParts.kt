// The conversation screen's own states, view models, and the lambda and effect classes that
// ConversationKt.kt builds.
package unnamed

import android.content.Context
import io.intercom.android.sdk.models.Part
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function3
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * StateStream and ReadableStateStream both name StateFlow<Any?>, so a value of either type can be
 * passed wherever the other is expected.
 */
typealias StateStream = StateFlow<Any?>
typealias ReadableStateStream = StateFlow<Any?>
typealias EventStream = MutableSharedFlow<Any?>

enum class NetworkState { Initial, Disconnected, Connected }

open class ConversationUiState

open class HeaderState

object EmptyHeaderState : HeaderState() {
    /**
     * Returns the object itself, so EmptyHeaderState.INSTANCE and EmptyHeaderState are the same
     * single instance.
     */
    val INSTANCE: EmptyHeaderState get() = this
}

class VoiceInputState

/**
 * All three values are fixed at construction, so a change of network or header state needs a new
 * instance.
 */
class ConversationContentState(val networkState: NetworkState, val headerState: HeaderState, val inputState: Any?) : ConversationUiState()

open class SheetContentState

class SheetContentLoaded(val items: List<Any?>, val secondaryItems: List<Any?>) : SheetContentState()

/**
 * ConversationEventsEffect picks out previews by this class, and PreviewAction passes the whole
 * wrapper to the view model, not its source.
 */
class PendingPreview(val source: Any?)

class PreviewSourceItem(val item: Any?)

class SheetViewModel {
    /**
     * Starts at null, so readers must treat null as no sheet content yet, before any
     * SheetContentLoaded is set.
     */
    val state = MutableStateFlow<SheetContentState?>(null)
}

/**
 * Holds the screen's state and streams. Each callback of the screen becomes an intent, its name
 * followed by its values, kept in order for the messenger to act on.
 */
class ConversationViewModel {
    class VoiceRecorder {
        val recordingState: StateStream = MutableStateFlow<Any?>(null)
    }

    class ListSource {
        val state: StateStream = MutableStateFlow<Any?>(null)
    }

    /**
     * Starts with a bare ConversationUiState, not a ConversationContentState, so code that needs
     * networkState or headerState must check the subtype first.
     */
    val uiState = MutableStateFlow(ConversationUiState())
    /**
     * No replay and eight extra buffer slots: with a collector present, up to eight events can
     * wait without tryEmit failing or emit suspending; with no collector, emitted events are
     * dropped.
     */
    val composerEvents: EventStream = MutableSharedFlow(extraBufferCapacity = 8)
    val voiceRecorder = VoiceRecorder()
    val listSource = ListSource()
    val listFooterState: StateStream = MutableStateFlow<Any?>(null)
    /**
     * Each entry is one call: the callback's name first, then its values in call order, e.g.
     * onContentItemAction(a, b) adds ["onContentItemAction", a, b].
     */
    val intents = ArrayList<List<Any?>>()

    /**
     * toList copies the varargs into a new list, so the recorded intent does not share the
     * argument array.
     */
    private fun intent(vararg values: Any?) {
        intents += values.toList()
    }

    fun onContentItemClick(value: Any?) = intent("onContentItemClick", value)
    fun onContentItemLongClick(value: Any?) = intent("onContentItemLongClick", value)
    fun onComposerTextChange(value: Any?) = intent("onComposerTextChange", value)
    fun onSheetOptionSelected(value: Any?) = intent("onSheetOptionSelected", value)
    fun onContentAction(value: Any?) = intent("onContentAction", value)
    fun onContentLinkClick(value: Any?) = intent("onContentLinkClick", value)
    fun onContentMediaClick(value: Any?) = intent("onContentMediaClick", value)
    fun onContentReply(value: Any?) = intent("onContentReply", value)
    fun onSheetItemSelected(value: Any?) = intent("onSheetItemSelected", value)
    fun onNavigate(value: Any?) = intent("onNavigate", value)
    fun onScrollStateChanged(value: Any?) = intent("onScrollStateChanged", value)
    fun onContentVisible(value: Any?) = intent("onContentVisible", value)
    fun deleteMediaUploadItem(value: Any?) = intent("deleteMediaUploadItem", value)
    fun onFailedMediaUploadItem(value: Any?) = intent("onFailedMediaUploadItem", value)
    fun onVoiceOverlayChanged(value: Any?) = intent("onVoiceOverlayChanged", value)
    fun onConfirmPreview(value: Any?) = intent("onConfirmPreview", value)
    fun onSecondaryPreview(value: Any?) = intent("onSecondaryPreview", value)
    fun onPartAction(value: Any?) = intent("onPartAction", value)
    /**
     * The callbacks without arguments record a one-element list holding only the name, e.g.
     * ["onComposerFocus"].
     */
    fun onComposerFocus() = intent("onComposerFocus")
    fun onComposerAction() = intent("onComposerAction")
    fun onComposerSecondaryAction() = intent("onComposerSecondaryAction")
    fun onTopBarMenuClick() = intent("onTopBarMenuClick")
    fun onContentRefresh() = intent("onContentRefresh")
    fun onBottomBarDismiss() = intent("onBottomBarDismiss")
    fun onBottomBarAction() = intent("onBottomBarAction")
    fun onLoadMore() = intent("onLoadMore")
    fun afterConnected() = intent("afterConnected")
    fun startVoiceRecording() = intent("startVoiceRecording")
    fun stopVoiceRecordingAndTranscribe() = intent("stopVoiceRecordingAndTranscribe")
    fun cancelVoiceRecording() = intent("cancelVoiceRecording")
    fun onTranscribedTextConsumed() = intent("onTranscribedTextConsumed")
    fun clearMediaUploadItems() = intent("clearMediaUploadItems")
    fun onContentItemAction(item: Any?, action: Any?) = intent("onContentItemAction", item, action)
    fun onMediaResult(result: Any?, request: Any?) = intent("onMediaResult", result, request)
    /**
     * Only input and extra go into the intent; the context is taken but not recorded.
     */
    fun onComposerInput(context: Context, input: Any?, extra: Any?) = intent("onComposerInput", input, extra)
    /**
     * Values are recorded as option then accentArgb, the reverse of the parameter order, e.g.
     * openMediaOption(ctx, 5, opt) adds ["openMediaOption", opt, 5].
     */
    fun openMediaOption(context: Context, accentArgb: Int, option: Any?) = intent("openMediaOption", option, accentArgb)
}

/**
 * Starts block directly on the caller's continuation and returns either the block's result, Unit
 * here, when it ends without suspending, or the COROUTINE_SUSPENDED marker when it suspends, as
 * ConversationEventsEffect does while collecting.
 */
@Suppress("UNCHECKED_CAST")
private fun suspending(continuation: Any?, block: suspend () -> Unit): Any? =
    block.startCoroutineUninterceptedOrReturn(continuation as Continuation<Unit>)

/**
 * Picks the function type by how many values are passed: none calls a Function0, one a Function1,
 * two or more a Function2 with only the first two values, e.g. call(f, a, b, c) runs f(a, b). A
 * function of another arity fails with ClassCastException.
 */
@Suppress("UNCHECKED_CAST")
private fun call(function: Any?, vararg values: Any?) {
    when (values.size) {
        0 -> (function as Function0<Any?>)()
        1 -> (function as Function1<Any?, Any?>)(values[0])
        else -> (function as Function2<Any?, Any?, Any?>)(values[0], values[1])
    }
}

/**
 * Splits the space-separated names and pairs them with args by position; zip stops at the shorter
 * side, so names "a b" with args [x, y, z] give {a=x, b=y}. Entries in extra are added last and
 * replace any name they repeat.
 */
private fun emitArgs(composer: Any?, name: String, names: String, args: Array<out Any?>, vararg extra: Pair<String, Any?>) =
    (composer as ComposerImpl).emit(name, names.split(' ').zip(args).toMap() + extra)

/**
 * kind picks the view model method: 0 to 10 map one to one, and any other value, 11 or a negative
 * one alike, goes to onContentItemLongClick.
 */
class ViewModelCallback(private val viewModel: ConversationViewModel, private val kind: Int) : Function1<Any?, Unit> {
    override fun invoke(value: Any?) = when (kind) {
        0 -> viewModel.onComposerTextChange(value)
        1 -> viewModel.onSheetOptionSelected(value)
        2 -> viewModel.onContentAction(value)
        3 -> viewModel.onContentLinkClick(value)
        4 -> viewModel.onContentMediaClick(value)
        5 -> viewModel.onContentReply(value)
        6 -> viewModel.onSheetItemSelected(value)
        7 -> viewModel.onNavigate(value)
        8 -> viewModel.onScrollStateChanged(value)
        9 -> viewModel.onContentVisible(value)
        10 -> viewModel.onContentItemClick(value)
        else -> viewModel.onContentItemLongClick(value)
    }
}

/**
 * Kinds 0 to 7 each map to one method; every other value calls afterConnected, which
 * NetworkSnackbarEffect gets by passing 8.
 */
class ViewModelAction(private val viewModel: ConversationViewModel, private val kind: Int) : Function0<Unit> {
    override fun invoke() = when (kind) {
        0 -> viewModel.onComposerFocus()
        1 -> viewModel.onComposerAction()
        2 -> viewModel.onComposerSecondaryAction()
        3 -> viewModel.onTopBarMenuClick()
        4 -> viewModel.onContentRefresh()
        5 -> viewModel.onBottomBarDismiss()
        6 -> viewModel.onBottomBarAction()
        7 -> viewModel.onLoadMore()
        else -> viewModel.afterConnected()
    }
}

/**
 * kind 0 records onContentItemAction; any other kind records onMediaResult with the same two
 * values in the same order.
 */
class ViewModelBiCallback(private val viewModel: ConversationViewModel, private val kind: Int) : Function2<Any?, Any?, Unit> {
    override fun invoke(first: Any?, second: Any?) =
        if (kind == 0) viewModel.onContentItemAction(first, second) else viewModel.onMediaResult(first, second)
}

/**
 * kind is taken but not stored; the context captured here goes to onComposerInput on each call.
 */
class ContextCallback(private val viewModel: ConversationViewModel, private val context: Context, kind: Int) : Function2<Any?, Any?, Unit> {
    override fun invoke(input: Any?, extra: Any?) = viewModel.onComposerInput(context, input, extra)
}

/**
 * Context and accent colour are captured once, so every option chosen opens with the colour in
 * force when this callback was built.
 */
class ThemedContextCallback(kind: Int, private val accentArgb: Int, private val viewModel: ConversationViewModel, private val context: Context) :
    Function1<Any?, Unit> {
    override fun invoke(option: Any?) = viewModel.openMediaOption(context, accentArgb, option)
}

/** 14: keeps the media request and launches the picker; 15: overlay changes; 16: picker results. */
class CapturingCallback(private val first: Any?, private val second: Any?, private val kind: Int) : Function1<Any?, Unit> {
    override fun invoke(value: Any?) = when (kind) {
        // Kind 14 writes the value into the state in second before launching first with it, so a
        // later kind-16 callback over the same state can pair the result with this request.
        14 -> {
            (second as MutableState).setValue(value)
            (first as ResultLaunchers.Launcher).launch(value)
        }
        // Kind 15 expects the view model in second, not in first as the default branch does.
        15 -> (second as ConversationViewModel).onVoiceOverlayChanged(value)
        else -> (first as ConversationViewModel).onMediaResult(value, (second as MutableState).getValue())
    }
}

/**
 * The wrapped function goes through call with one value, so it must be a Function1 at run time.
 */
class ForwardingCallback(private val function: Function1<*, *>, kind: Int) : Function1<Any?, Unit> {
    override fun invoke(value: Any?) = call(function, value)
}

/**
 * Passes null as the second value, so the wrapped two-argument function sees (result, null).
 */
class ResultForwarder(private val function: Function2<*, *, *>, kind: Int) : Function1<Any?, Unit> {
    override fun invoke(result: Any?) = call(function, result, null)
}

class PreviewAction(private val viewModel: ConversationViewModel, private val preview: PendingPreview, private val kind: Int) : Function0<Unit> {
    /**
     * Kind 0 confirms the preview and any other kind records the secondary choice; both pass the
     * PendingPreview wrapper itself.
     */
    override fun invoke() = if (kind == 0) viewModel.onConfirmPreview(preview) else viewModel.onSecondaryPreview(preview)
}

class PartAction(private val viewModel: ConversationViewModel, private val part: Part, kind: Int) : Function0<Unit> {
    /**
     * kind is ignored; each call records the same Part captured at construction.
     */
    override fun invoke() = viewModel.onPartAction(part)
}

/** The initial state of a saved value: 9 the file-too-big pair, 10 the media request, 11 the sheet. */
class InitialValueFactory(private val kind: Int) : Function0<MutableState> {
    override fun invoke() = MutableState(
        when (kind) {
            9 -> Pair(false, "")
            10 -> null
            else -> false
        }
    )
}

/** Clears a dialog's state: 8 back to the hidden file-too-big pair, others to null. */
class ClearStateAction(private val state: MutableState, private val kind: Int) : Function0<Unit> {
    /**
     * Kind 8 resets to the same pair that InitialValueFactory gives kind 9, so the two must stay
     * in step; any other kind writes null.
     */
    override fun invoke() = state.setValue(if (kind == 8) Pair(false, "") else null)
}

class ClearStateTask(private val state: MutableState, continuation: Any?, kind: Int) : Function2<Any?, Any?, Any?> {
    /**
     * The block never suspends, so suspending returns Unit at once, after the state is set to
     * null.
     */
    override fun invoke(scope: Any?, continuation: Any?) = suspending(continuation) { state.setValue(null) }
}

class DismissTask(private val state: MutableState, private val otherState: MutableState, continuation: Any?, kind: Int) :
    Function2<Any?, Any?, Any?> {
    /**
     * Sets both states to false in order; with no suspension the task completes within the invoke
     * call.
     */
    override fun invoke(scope: Any?, continuation: Any?) = suspending(continuation) {
        state.setValue(false)
        otherState.setValue(false)
    }
}

class SheetDismissAction(private val scope: CoroutineScope, private val sheetVisible: MutableState, kind: Int) : Function0<Unit> {
    override fun invoke() {
        // launch only schedules the write in scope, so invoke returns before sheetVisible turns
        // false, and a scope already cancelled never runs the write.
        scope.launch { sheetVisible.setValue(false) }
    }
}

class DisposableCallback(kind: Int) : Function1<Any?, Any?> {
    /**
     * Returns a new empty function instead of running anything, so the caller gets a no-op to
     * invoke later.
     */
    override fun invoke(scope: Any?): Any? = {}
}

/** Reports whether the header collapses: in landscape, with a large font, or scrolled past threshold. */
class ScrollEffect(
    private val scrollState: ListScrollState, private val threshold: Float, private val onScrollStateChanged: Function1<*, *>,
    private val landscape: Boolean, private val largeFont: Boolean, continuation: Any?
) : Function2<Any?, Any?, Any?> {
    override fun invoke(scope: Any?, continuation: Any?) = suspending(continuation) {
        // Any one of the three conditions is enough; the offset test is strict, e.g. with
        // threshold 100 an offset of 120 reports true but exactly 100 reports false unless
        // landscape or largeFont is set.
        call(onScrollStateChanged, landscape || largeFont || scrollState.scrollOffset > threshold)
    }
}

class VoiceOverlayEffect(private val onVoiceOverlayChanged: Function1<*, *>, private val shown: Boolean, continuation: Any?) :
    Function2<Any?, Any?, Any?> {
    /**
     * Reports the shown flag as it was when the effect was built; a new value needs a new effect.
     */
    override fun invoke(scope: Any?, continuation: Any?) = suspending(continuation) { call(onVoiceOverlayChanged, shown) }
}

/** Shows what the view model's events ask for: a file-too-big pair, a preview or a part. */
class ConversationEventsEffect(
    private val viewModel: ConversationViewModel, context: Context, snackbarState: SnackbarHostState, private val fileTooBigState: MutableState,
    private val previewState: MutableState, private val selectedPartState: MutableState, continuation: Any?
) : Function2<Any?, Any?, Any?> {
    override fun invoke(scope: Any?, continuation: Any?) = suspending(continuation) {
        // Collecting a shared flow never returns normally, so this effect stays suspended until
        // its scope is cancelled; events of any other type are skipped, and a Pair is stored as
        // emitted.
        viewModel.composerEvents.collect { event ->
            when (event) {
                is Pair<*, *> -> fileTooBigState.setValue(event)
                is PendingPreview -> previewState.setValue(event)
                is Part -> selectedPartState.setValue(event)
            }
        }
    }
}

class NetworkSnackbarEffect(
    private val contentState: ConversationContentState, private val snackbarState: SnackbarHostState, private val context: Context,
    private val viewModel: ConversationViewModel, continuation: Any?, kind: Int
) : Function2<Any?, Any?, Any?> {
    override fun invoke(scope: Any?, continuation: Any?) = suspending(continuation) {
        // ViewModelAction kind 8 lands on afterConnected, so that is the action handed over with
        // the current network state.
        showNetworkSnackbar(contentState.networkState, snackbarState, context, ViewModelAction(viewModel, 8))
    }
}

/** The top bar; closing hides the keyboard, resets the screen and sheet state, then dismisses. */
class TopBarContent(private vararg val args: Any?) : Function2<Any?, Any?, Unit> {
    override fun invoke(composer: Any?, changed: Any?) {
        // Reads args by position in TOP_BAR order: 3 keyboardController, 4 coroutineScope, 5
        // screenState, 6 sheetVisible, 7 onDismiss; reordering the constructor arguments or the
        // names breaks these casts.
        val onClose = {
            dismissAndReset(args[3] as KeyboardController?, args[4] as CoroutineScope, args[5] as MutableState, args[6] as MutableState)
            call(args[7])
        }
        // onClose goes in after the zipped names, as an extra entry beside onDismiss rather than
        // in its place.
        emitArgs(composer, "TopBar", TOP_BAR, args, "onClose" to onClose)
    }
}

/** The composer bar; its attach button opens the sheet. */
class BottomBarContent(private vararg val args: Any?) : Function2<Any?, Any?, Unit> {
    override fun invoke(composer: Any?, changed: Any?) {
        // args[8] is sheetVisible in BOTTOM_BAR order; attaching only sets it to true, leaving the
        // rest to whatever reads that state.
        emitArgs(composer, "BottomBar", BOTTOM_BAR, args, "onAttach" to { (args[8] as MutableState).setValue(true) })
    }
}

class SheetContent(private vararg val args: Any?) : Function3<Any?, Any?, Any?, Unit> {
    override fun invoke(scope: Any?, composer: Any?, changed: Any?) {
        // The zipped SHEET names make up the whole map, with no extra entries.
        emitArgs(composer, "SheetContent", SHEET, args)
    }
}

class SnackbarHostContent(private val state: SnackbarHostState, kind: Int) : Function2<Any?, Any?, Unit> {
    override fun invoke(composer: Any?, changed: Any?) = Scaffolds.snackbarHost(state, composer as Composer)
}

/**
 * Each list is positional: the nth word names the nth argument, so a name must be added or removed
 * at the same place as its argument. TOP_BAR holds 13 names.
 */
private const val TOP_BAR = "uiState onBack onTopBarMenuClick keyboardController coroutineScope screenState sheetVisible onDismiss " +
    "onMessageChange onNavigate resultLauncher context onMediaResult"
/**
 * BOTTOM_BAR holds 26 names, with sheetVisible at index 8 for BottomBarContent.
 */
private const val BOTTOM_BAR = "uiState focusManager keyboardController onComposerInput coroutineScope scrollState " +
    "onComposerTextChange onComposerFocus sheetVisible onRetry onComposerSecondaryAction onComposerAction screenState onNavigate " +
    "onSendMessage onBottomBarAction onBottomBarDismiss composerEvents recordingState startVoiceRecording " +
    "stopVoiceRecordingAndTranscribe cancelVoiceRecording onTranscribedTextConsumed onDeleteMediaUploadItem " +
    "onFailedMediaUploadItem clearMediaUploadItems"
/**
 * SHEET holds 10 names, matched by position to SheetContent's args.
 */
private const val SHEET = "uiState coroutineScope sheetVisible openMediaOption onSheetItemSelected sheetItems context " +
    "secondarySheetItems launchMediaPicker onSheetOptionSelected"

/**
 * Keeps the arguments of one ConversationScreen call and replays them; the incoming force value is
 * ignored and bit 0 of the stored changed is set instead, e.g. changed 4 becomes 5.
 */
class ConversationScreenRestart(
    private val viewModel: ConversationViewModel, private val sheetViewModel: SheetViewModel, private val modifier: Modifier,
    private val onBack: Function0<Unit>, private val onRetry: Function0<Unit>, private val onDismiss: Function0<Unit>,
    private val sendMediaMessage: Function1<Any?, Unit>, private val deleteMediaUploadItem: Function1<Any?, Unit>,
    private val onMessageChange: Function1<Any?, Unit>, private val sendMessage: Function1<Any?, Unit>, private val changed: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, force: Int) = ConversationScreen(
        viewModel, sheetViewModel, modifier, onBack, onRetry, onDismiss, sendMediaMessage, deleteMediaUploadItem, onMessageChange,
        sendMessage, composer, changed or 1
    )
}

/** Re-invokes ConversationContent with the same arguments and the caller's flags, forcing the pass. */
class ConversationContentRestart(
    private val modifier: Modifier, private val uiState: ConversationUiState,
    private val snackbarHostState: SnackbarHostState, private val onContentItemClick: Function1<*, *>,
    private val onContentItemLongClick: Function1<*, *>, private val onComposerInput: Function2<*, *, *>,
    private val onComposerTextChange: Function1<*, *>, private val launchMediaPicker: Function1<*, *>,
    private val onSheetOptionSelected: Function1<*, *>, private val onComposerFocus: Function0<*>,
    private val openMediaOption: Function1<*, *>, private val onComposerAction: Function0<*>,
    private val onComposerSecondaryAction: Function0<*>, private val onTopBarMenuClick: Function0<*>,
    private val onBack: Function0<*>, private val onContentRefresh: Function0<*>, private val onRetry: Function0<*>,
    private val onContentAction: Function1<*, *>, private val onContentLinkClick: Function1<*, *>,
    private val onContentMediaClick: Function1<*, *>, private val onBottomBarDismiss: Function0<*>,
    private val onContentReply: Function1<*, *>, private val onDismiss: Function0<*>,
    private val sendMediaMessage: Function1<*, *>, private val onMessageChange: Function1<*, *>,
    private val deleteMediaUploadItem: Function1<*, *>, private val onSheetItemSelected: Function1<*, *>,
    private val onNavigate: Function1<*, *>, private val onScrollStateChanged: Function1<*, *>,
    private val onContentVisible: Function1<*, *>, private val onSendMessage: Function1<*, *>,
    private val scrollState: ListScrollState, private val onBottomBarAction: Function0<*>,
    private val onContentItemAction: Function2<*, *, *>, private val onLoadMore: Function0<*>,
    private val composerEvents: EventStream, private val onMediaResult: Function2<*, *, *>,
    private val headerState: HeaderState, private val recordingState: StateStream,
    private val startVoiceRecording: Function0<*>, private val stopVoiceRecordingAndTranscribe: Function0<*>,
    private val cancelVoiceRecording: Function0<*>, private val onTranscribedTextConsumed: Function0<*>,
    private val onDeleteMediaUploadItem: Function1<*, *>, private val onFailedMediaUploadItem: Function1<*, *>,
    private val clearMediaUploadItems: Function0<*>, private val listState: StateStream,
    private val listFooterState: StateStream, private val sheetItems: List<*>,
    private val secondarySheetItems: List<*>, private val onVoiceOverlayChanged: Function1<*, *>,
    private val changed: Int, private val changedSecond: Int, private val changedThird: Int
) : Function2<Composer, Int, Unit> {
    // Only the first flag word gets bit 0 set, e.g. changed 6 becomes 7; changedSecond and
    // changedThird pass unchanged, and force is ignored.
    override fun invoke(composer: Composer, force: Int) = ConversationContent(
        modifier, uiState, snackbarHostState, onContentItemClick, onContentItemLongClick, onComposerInput,
        onComposerTextChange, launchMediaPicker, onSheetOptionSelected, onComposerFocus, openMediaOption,
        onComposerAction, onComposerSecondaryAction, onTopBarMenuClick, onBack, onContentRefresh, onRetry,
        onContentAction, onContentLinkClick, onContentMediaClick, onBottomBarDismiss, onContentReply, onDismiss,
        sendMediaMessage, onMessageChange, deleteMediaUploadItem, onSheetItemSelected, onNavigate,
        onScrollStateChanged, onContentVisible, onSendMessage, scrollState, onBottomBarAction, onContentItemAction,
        onLoadMore, composerEvents, onMediaResult, headerState, recordingState, startVoiceRecording,
        stopVoiceRecordingAndTranscribe, cancelVoiceRecording, onTranscribedTextConsumed, onDeleteMediaUploadItem,
        onFailedMediaUploadItem, clearMediaUploadItems, listState, listFooterState, sheetItems, secondarySheetItems,
        onVoiceOverlayChanged, composer, changed or 1, changedSecond, changedThird
    )
}
