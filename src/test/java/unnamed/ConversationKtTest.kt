/*
 * Drives the conversation composables and helpers through a fake ComposerImpl that records a tree
 * of named nodes, each with an attribute map. Tests compose once, then change the view model's
 * uiState or emit composerEvents, call recompose, and look nodes up by name with tree.find.
 * Callbacks supplied by the test append their own name to calls, while callbacks wired to the view
 * model show up in vm.intents. callAll pulls callbacks out of node attributes, fires them, and
 * checks which of those two logs names the right handler. Robolectric supplies the Context the
 * screens need.
 */
package unnamed

import android.content.Context
import io.intercom.android.sdk.models.Part
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.jvm.functions.Function0 as J0
import kotlin.jvm.functions.Function1 as J1
import kotlin.jvm.functions.Function2 as J2

@Suppress("UNCHECKED_CAST")
@RunWith(RobolectricTestRunner::class)
class ConversationKtTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Names recorded by the f0 and f1 callbacks; callAll clears it before firing each callback.
     */
    private val calls = ArrayList<String>()
    /**
     * The lambda is cast to the JVM Function0 type so it can be passed where the composables take
     * raw function types.
     */
    private fun f0(name: String) = { calls += name; Unit } as J0<Unit>
    private fun f1(name: String) = { _: Any? -> calls += name; Unit } as J1<Any?, Unit>

    /** Invokes each named callback of the nodes and answers the name each one recorded. */
    private fun callAll(nodes: List<ComposerImpl.Node?>, vm: ConversationViewModel, names: String) = names.split(' ').map { name ->
        val f = nodes.firstNotNullOf { it?.attrs?.get(name) }
        // Both logs are emptied first, so whatever is recorded can only come from this callback.
        vm.intents.clear(); calls.clear()
        // The arguments are chosen by the callback's runtime function type; anything that is
        // neither Function0 nor Function1 is called with two arguments.
        when (f) {
            is Function0<*> -> f()
            is Function1<*, *> -> (f as (Any?) -> Any?)("a")
            else -> (f as (Any?, Any?) -> Any?)("a", "b")
        }
        // A view-model intent is used when exactly one arrived. Otherwise the test log must hold
        // exactly one name, or single throws.
        val recorded = (vm.intents.singleOrNull()?.first() ?: calls.single()) as String
        // Names match once an "on" prefix is dropped and case is ignored, so onSendMessage matches
        // sendMessage.
        recorded.removePrefix("on").lowercase() == name.removePrefix("on").lowercase()
    }

    @Test
    fun showNetworkSnackbarShowsEachState() = runBlocking {
        val host = SnackbarHostState()
        val vm = ConversationViewModel()
        // Initial shows nothing and returns without suspending, so it can be called directly
        // inside runBlocking.
        showNetworkSnackbar(NetworkState.Initial, host, context, ViewModelAction(vm, 8))
        assertNull(host.currentSnackbarData)
        // Disconnected shows an indefinite snackbar and suspends; launching on Unconfined lets the
        // test inspect it while the call waits.
        val offline = launch(Dispatchers.Unconfined) { showNetworkSnackbar(NetworkState.Disconnected, host, context, ViewModelAction(vm, 8)) }
        assertEquals(listOf("No network connection", null, SnackbarDuration.Indefinite), host.currentSnackbarData!!.run { listOf(message, actionLabel, duration) })
        // The call is cancelled so the indefinite snackbar goes away before the next state is
        // shown.
        offline.cancelAndJoin()
        val online = launch(Dispatchers.Unconfined) { showNetworkSnackbar(NetworkState.Connected, host, context, ViewModelAction(vm, 8)) }
        val data = host.currentSnackbarData!!
        assertEquals(listOf("Connected", "DISMISS", SnackbarDuration.Long), listOf(data.message, data.actionLabel, data.duration))
        // Nothing reaches the view model while the Connected snackbar is still showing.
        assertTrue(vm.intents.isEmpty())
        data.dismiss()
        // Dismissing resumes the Connected call, which then sends afterConnected through the
        // action and clears the host.
        online.join()
        assertEquals(listOf(listOf("afterConnected")), vm.intents)
        assertNull(host.currentSnackbarData)
    }

    @Test
    fun clearPendingErrorClearsState() {
        val state = MutableState("error")
        clearPendingError(kotlinx.coroutines.CoroutineScope(Dispatchers.Unconfined), state)
        assertNull(state.getValue())
    }

    @Test
    fun dismissAndResetHidesKeyboardThenResets() {
        val keyboard = DelegatingKeyboardController()
        val screen = MutableState(true)
        val sheet = MutableState(true)
        dismissAndReset(keyboard, kotlinx.coroutines.CoroutineScope(Dispatchers.Unconfined), screen, sheet)
        // The keyboard is hidden, and both flags are set to false.
        assertEquals(listOf(true, false, false), listOf(keyboard.hidden, screen.getValue(), sheet.getValue()))
    }

    @Test
    fun conversationScreenShowsDialogsSnackbarAndReachesViewModel() {
        val vm = ConversationViewModel()
        val sheets = SheetViewModel()
        val back = f0("onBack"); val retry = f0("onRetry"); val dismiss = f0("onDismiss"); val media = f1("sendMediaMessage")
        val delete = f1("deleteMediaUploadItem"); val change = f1("onMessageChange"); val send = f1("sendMessage")
        val composer = ComposerImpl(context)
        val content = { c: Composer -> ConversationScreen(vm, sheets, BaseModifier.INSTANCE, back, retry, dismiss, media, delete, change, send, c, 0x180) }
        composer.compose(content)
        // The first composition reports both the scroll state and the voice overlay as false to
        // the view model.
        assertTrue(listOf("onScrollStateChanged", false) in vm.intents && listOf("onVoiceOverlayChanged", false) in vm.intents)

        // The pair (true, "5 MB") opens the file-size error dialog with that size in its message.
        vm.composerEvents.tryEmit(Pair(true, "5 MB"))
        composer.recompose()
        val error = composer.tree.find("ErrorDialog")!!.attrs
        assertEquals(listOf("Failed to send", "The file is too big. Files must be smaller than 5 MB."), listOf(error["title"], error["message"]))
        composer.compose(content)
        // Composing again keeps the same attribute map, so the dialog's state survives a fresh
        // compose call.
        assertSame(error, composer.tree.find("ErrorDialog")!!.attrs)
        (error["onDismiss"] as () -> Unit)()
        // After onDismiss runs, the next recompose drops the dialog.
        composer.recompose()
        assertNull(composer.tree.find("ErrorDialog"))

        val preview = PendingPreview(PreviewSourceItem("photo"))
        vm.composerEvents.tryEmit(preview)
        // A preview event and a Part event each open their own dialog.
        vm.composerEvents.tryEmit(Part())
        composer.recompose()
        assertEquals("photo", composer.tree.find("PreviewDialog")!!.attrs["item"])
        val dialogs = listOf(composer.tree.find("PreviewDialog"), composer.tree.find("PartDialog"))
        // Each dialog callback must reach the handler named after it.
        assertTrue(callAll(dialogs, vm, "onConfirmPreview onSecondaryPreview onPartAction").all { it })

        // The snackbar message follows the network state: Disconnected shows it, a plain
        // ConversationUiState clears it, and Connected shows "Connected".
        vm.uiState.value = ConversationContentState(NetworkState.Disconnected, EmptyHeaderState.INSTANCE, null)
        composer.recompose()
        assertEquals("No network connection", composer.tree.find("SnackbarHost")!!.attrs["message"])
        vm.uiState.value = ConversationUiState()
        composer.recompose()
        assertNull(composer.tree.find("SnackbarHost")!!.attrs["message"])
        vm.uiState.value = ConversationContentState(NetworkState.Connected, EmptyHeaderState.INSTANCE, null)
        composer.recompose()
        assertEquals("Connected", composer.tree.find("SnackbarHost")!!.attrs["message"])

        (composer.tree.find("BottomBar")!!.attrs["onAttach"] as () -> Unit)()
        // onAttach opens the sheet, so SheetContent appears alongside the top bar, bottom bar and
        // content.
        composer.recompose()
        val nodes = listOf("TopBar", "BottomBar", "Content", "SheetContent").map { composer.tree.find(it) }
        val names = "onBack onTopBarMenuClick onDismiss onMessageChange onNavigate onMediaResult onComposerInput onComposerTextChange " +
            "onComposerFocus onRetry onComposerSecondaryAction onComposerAction onSendMessage onBottomBarAction onBottomBarDismiss " +
            "startVoiceRecording stopVoiceRecordingAndTranscribe cancelVoiceRecording onTranscribedTextConsumed onDeleteMediaUploadItem " +
            "onFailedMediaUploadItem clearMediaUploadItems onContentRefresh onContentItemClick onContentItemLongClick onContentAction " +
            "onContentLinkClick onContentMediaClick onContentReply deleteMediaUploadItem onContentItemAction onLoadMore onContentVisible " +
            "openMediaOption onSheetItemSelected onSheetOptionSelected"
        // All 36 named callbacks must record their own name, whether through the view model or a
        // test recorder.
        assertEquals(List(36) { true }, callAll(nodes, vm, names))
    }

    @Test
    fun conversationContentLaysOutScaffoldAndSheet() {
        // f0 records "0", f1 records "1", and f2 records nothing.
        val f0 = f0("0"); val f1 = f1("1"); val f2 = { _: Any?, _: Any? -> } as J2<Any?, Any?, Unit>
        val flow = MutableStateFlow<Any?>(null)
        val composer = ComposerImpl(context)
        composer.compose { c ->
            ConversationContent(
                BaseModifier.INSTANCE, ConversationUiState(), SnackbarHostState(), f1, f1, f2, f1, f1, f1, f0, f1, f0, f0, f0, f0, f0, f0,
                f1, f1, f1, f0, f1, f0, f1, f1, f1, f1, f1, f1, f1, f1, ListScrollState(0), f0, f2, f0, MutableSharedFlow(), f2,
                EmptyHeaderState.INSTANCE, flow, f0, f0, f0, f0, f1, f1, f0, flow, flow, emptyList<Any>(), emptyList<Any>(), f1, c, 0, 0, 0
            )
        }
        // The first composition lays out a Scaffold holding four slots and no sheet.
        assertEquals("[Layout[Scaffold[TopBar[], BottomBar[], SnackbarHost[], Content[]]]]", composer.tree.children.toString())
        (composer.tree.find("BottomBar")!!.attrs["onAttach"] as () -> Unit)()
        composer.recompose()
        // onAttach puts a ModalBottomSheet first among the children, with a drag handle and the
        // sheet content.
        assertEquals("ModalBottomSheet[DragHandle[], SheetContent[]]", composer.tree.children[0].toString())
        (composer.tree.find("ModalBottomSheet")!!.attrs["onDismissRequest"] as () -> Unit)()
        composer.recompose()
        // onDismissRequest closes the sheet.
        assertNull(composer.tree.find("ModalBottomSheet"))
        (composer.tree.find("BottomBar")!!.attrs["onAttach"] as () -> Unit)()
        // The sheet is opened again so the next step can close it through the top bar.
        composer.recompose()
        calls.clear()
        (composer.tree.find("TopBar")!!.attrs["onClose"] as () -> Unit)()
        composer.recompose()
        // The top bar's onClose runs one of the passed no-argument callbacks, which records "0",
        // and the sheet is gone afterwards.
        assertEquals(listOf("0"), calls)
        assertNull(composer.tree.find("ModalBottomSheet"))
    }
}
