/*
 * Renders a chat-style conversation screen in Jetpack Compose. ConversationScreen reads the state
 * flows of ConversationViewModel and SheetViewModel and keeps dialog state of its own: a
 * file-too-big error, a pending preview, a selected Part and a media launch state. It wraps every
 * view-model call in a remembered callback object and passes about fifty arguments to
 * ConversationContent. ConversationContent lays out a Scaffold with top bar, bottom composer,
 * snackbar host and content, plus an optional modal bottom sheet whose visibility is a
 * MutableState shared with every slot lambda. Both composables compute per-argument change bits
 * first and skip their body when every argument reports unchanged. The three plain functions show
 * a network snackbar or launch coroutine tasks on a given scope.
 */
package unnamed

import android.content.Context
import android.content.res.Configuration

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt

import com.sol.pay.R

import io.intercom.android.sdk.models.Part

import java.util.Locale
import java.util.WeakHashMap

import kotlin.Pair
import kotlin.Unit
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlin.reflect.KFunction

import kotlinx.coroutines.CoroutineScope

/**
 * Maps a NetworkState to at most one snackbar: Initial shows nothing, Disconnected shows an
 * indefinite message with no action, and Connected shows a long message with an uppercase dismiss
 * action. Only the Connected path reaches afterConnected, and it reaches it only after
 * showSnackbar returns, so the callback never fires while the connected message is still on
 * screen.
 */
suspend fun showNetworkSnackbar(
    networkState: NetworkState,
    snackbarState: SnackbarHostState,
    context: Context,
    afterConnected: ViewModelAction
): Unit {
    // Returns before any resource lookup, so a screen whose connectivity is not yet known stays
    // silent.
    if (networkState == NetworkState.Initial) {
        return
    }
    // The disconnected case returns right after its snackbar, so afterConnected cannot run for a
    // disconnect.
    if (networkState == NetworkState.Disconnected) {
        val string = context.getString(
            R.string.intercom_no_network_connection
        )
        // Indefinite keeps the message up until it is dismissed or another snackbar replaces it,
        // because no timeout applies.
        val duration = SnackbarDuration.Indefinite
        snackbarState.showSnackbar(
            string,
            duration = duration
        )
        return
    }
    // Any value other than the three handled states raises Kotlin's NoWhenBranchMatchedException.
    // Adding a NetworkState variant without handling it here therefore fails at runtime instead of
    // falling through silently.
    if (networkState != NetworkState.Connected) {
        throw NoWhenBranchMatchedException()
    }
    val string = context.getString(R.string.intercom_connected)
    val duration = SnackbarDuration.Long
    val dismissLabel = context.getString(
        R.string.intercom_dismiss
    )
    // Locale.ROOT keeps the casing independent of the device language, so a lowercase "i" in the
    // label becomes "I" even on a Turkish locale.
    val actionLabel = dismissLabel.uppercase(
        Locale.ROOT
    )
    snackbarState.showSnackbar(
        string,
        actionLabel,
        duration = duration
    )
    // The action runs once the "connected" snackbar is gone, whatever its result.
    afterConnected.invoke()
}

/**
 * Starts ClearStateTask with the given state on scope and returns at once without waiting for it.
 * Whatever the task does to state happens later, on that scope.
 */
fun clearPendingError(
    scope: CoroutineScope,
    state: MutableState
): Unit {
    CoroutineBuilders.launch(
        scope,
        null,
        null,
        ClearStateTask(
            state,
            null,
            0
        ),
        3
    )
}

fun dismissAndReset(
    keyboardController: KeyboardController?,
    scope: CoroutineScope,
    state: MutableState,
    otherState: MutableState
): Unit {
    // The keyboard is hidden synchronously, before the coroutine is launched, so it closes even if
    // the task is delayed. A null controller only skips this step. The cast requires the
    // controller to be a DelegatingKeyboardController; any other implementation throws
    // ClassCastException here, before anything is launched.
    if (keyboardController != null) {
        val transient = keyboardController as DelegatingKeyboardController
        transient.hide()
    }
    // DismissTask receives both states and runs on scope after this function has returned.
    CoroutineBuilders.launch(
        scope,
        null,
        null,
        DismissTask(
            state,
            otherState,
            null,
            28
        ),
        3
    )
}

/**
 * Lays out the conversation UI. It does not talk to a view model: every action arrives as a
 * callback, and uiState, the stream arguments and the sheet item lists are the only data inputs.
 * The changed, changedSecond and changedThird words let the caller report which of the first
 * thirty arguments it already knows to be changed or unchanged, which saves re-comparing them
 * here.
 */
fun ConversationContent(
    modifier: Modifier,
    uiState: ConversationUiState,
    snackbarHostState: SnackbarHostState,
    onContentItemClick: Function1<*, *>,
    onContentItemLongClick: Function1<*, *>,
    onComposerInput: Function2<*, *, *>,
    onComposerTextChange: Function1<*, *>,
    launchMediaPicker: Function1<*, *>,
    onSheetOptionSelected: Function1<*, *>,
    onComposerFocus: Function0<*>,
    openMediaOption: Function1<*, *>,
    onComposerAction: Function0<*>,
    onComposerSecondaryAction: Function0<*>,
    onTopBarMenuClick: Function0<*>,
    onBack: Function0<*>,
    onContentRefresh: Function0<*>,
    onRetry: Function0<*>,
    onContentAction: Function1<*, *>,
    onContentLinkClick: Function1<*, *>,
    onContentMediaClick: Function1<*, *>,
    onBottomBarDismiss: Function0<*>,
    onContentReply: Function1<*, *>,
    onDismiss: Function0<*>,
    sendMediaMessage: Function1<*, *>,
    onMessageChange: Function1<*, *>,
    deleteMediaUploadItem: Function1<*, *>,
    onSheetItemSelected: Function1<*, *>,
    onNavigate: Function1<*, *>,
    onScrollStateChanged: Function1<*, *>,
    onContentVisible: Function1<*, *>,
    onSendMessage: Function1<*, *>,
    scrollState: ListScrollState,
    onBottomBarAction: Function0<*>,
    onContentItemAction: Function2<*, *, *>,
    onLoadMore: Function0<*>,
    composerEvents: EventStream,
    onMediaResult: Function2<*, *, *>,
    headerState: HeaderState,
    recordingState: StateStream,
    startVoiceRecording: Function0<*>,
    stopVoiceRecordingAndTranscribe: Function0<*>,
    cancelVoiceRecording: Function0<*>,
    onTranscribedTextConsumed: Function0<*>,
    onDeleteMediaUploadItem: Function1<*, *>,
    onFailedMediaUploadItem: Function1<*, *>,
    clearMediaUploadItems: Function0<*>,
    listState: StateStream,
    listFooterState: StateStream,
    sheetItems: List<*>,
    secondarySheetItems: List<*>,
    onVoiceOverlayChanged: Function1<*, *>,
    composer: Composer,
    changed: Int,
    changedSecond: Int,
    changedThird: Int
): Unit {
    val impl = composer as ComposerImpl
    // Opens a restart group so that this function alone can be re-run later. The scope is
    // registered by endRestartGroup at the end.
    impl.startRestartGroup(-1557486962)
    // Each argument owns a 3-bit slot (masks 6, 0x30, 0x180, and so on in steps of three bits).
    // When the caller's word already has bits in the slot, those bits are kept. Otherwise the
    // composer is asked, and the slot gets the "same" value (2, 16, 128, …) or the "changed" value
    // (4, 32, 256, …). Example: changed = 0 and an equal modifier give dirty = 2.
    var dirty = if ((changed and 6) == 0)
        changed or (if (impl.changed(modifier)) 4 else 2)
    else
        changed
    if ((changed and 0x30) == 0) {
        // When bit 0x40 of the caller word is clear, uiState is compared with changed, which uses
        // equals. When it is set, changedInstance is used, which compares by reference.
        dirty = dirty or (if ((if ((changed and 0x40) == 0) impl.changed(uiState) else impl.changedInstance(uiState))) 32 else 16)
    }
    // Named copies of "same" slot values; only dirtyFifth below reuses them.
    val bit256 = 256
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (impl.changed(snackbarHostState)) 256 else 128)
    }
    val bit1024 = 1024
    if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (impl.changedInstance(onContentItemClick)) 2048 else 1024)
    }
    val bit8192 = 8192
    if ((changed and 0x6000) == 0) {
        dirty = dirty or (if (impl.changedInstance(onContentItemLongClick)) 16384 else 8192)
    }
    val bit131072 = 131072
    if ((changed and 0x30000) == 0) {
        dirty = dirty or (if (impl.changedInstance(onComposerInput)) 131072 else 65536)
    }
    val bit524288 = 524288
    if ((changed and 0x180000) == 0) {
        dirty = dirty or (if (impl.changedInstance(onComposerTextChange)) 1048576 else 524288)
    }
    val bit4194304 = 4194304
    if ((changed and 0xc00000) == 0) {
        dirty = dirty or (if (impl.changedInstance(launchMediaPicker)) 8388608 else 4194304)
    }
    val bit33554432 = 33554432
    if ((changed and 0x6000000) == 0) {
        dirty = dirty or (if (impl.changedInstance(onSheetOptionSelected)) 67108864 else 33554432)
    }
    val bit268435456 = 268435456
    if ((changed and 0x30000000) == 0) {
        dirty = dirty or (if (impl.changedInstance(onComposerFocus)) 536870912 else 268435456)
    }
    // The second word covers openMediaOption through onContentMediaClick, in parameter order, with
    // the same slot layout and caller-bit rule as dirty.
    var dirtySecond = if ((changedSecond and 6) == 0)
        changedSecond or (if (impl.changedInstance(openMediaOption)) 4 else 2)
    else
        changedSecond
    if ((changedSecond and 0x30) == 0) {
        dirtySecond = dirtySecond or (if (impl.changedInstance(onComposerAction)) 32 else 16)
    }
    if ((changedSecond and 0x180) == 0) {
        dirtySecond = dirtySecond or (if (impl.changedInstance(onComposerSecondaryAction)) 256 else 128)
    }
    if ((changedSecond and 0xc00) == 0) {
        dirtySecond = dirtySecond or (if (impl.changedInstance(onTopBarMenuClick)) 2048 else 1024)
    }
    if ((changedSecond and 0x6000) == 0) {
        dirtySecond = dirtySecond or (if (impl.changedInstance(onBack)) 16384 else 8192)
    }
    if ((changedSecond and 0x30000) == 0) {
        dirtySecond = dirtySecond or (if (impl.changedInstance(onContentRefresh)) 131072 else 65536)
    }
    if ((changedSecond and 0x180000) == 0) {
        dirtySecond = dirtySecond or (if (impl.changedInstance(onRetry)) 1048576 else 524288)
    }
    if ((changedSecond and 0xc00000) == 0) {
        dirtySecond = dirtySecond or (if (impl.changedInstance(onContentAction)) 8388608 else 4194304)
    }
    if ((changedSecond and 0x6000000) == 0) {
        dirtySecond = dirtySecond or (if (impl.changedInstance(onContentLinkClick)) 67108864 else 33554432)
    }
    if ((changedSecond and 0x30000000) == 0) {
        dirtySecond = dirtySecond or (if (impl.changedInstance(onContentMediaClick)) 536870912 else 268435456)
    }
    // The third word follows the same rule, except that slot 0xc00 is never filled here. The skip
    // test masks it out (0x12492093), so it can never block skipping.
    var dirtyThird = if ((changedThird and 6) == 0)
        changedThird or (if (impl.changedInstance(onBottomBarDismiss)) 4 else 2)
    else
        changedThird
    if ((changedThird and 0x30) == 0) {
        dirtyThird = dirtyThird or (if (impl.changedInstance(onContentReply)) 32 else 16)
    }
    if ((changedThird and 0x180) == 0) {
        dirtyThird = dirtyThird or (if (impl.changedInstance(onDismiss)) 256 else 128)
    }
    if ((changedThird and 0x6000) == 0) {
        dirtyThird = dirtyThird or (if (impl.changedInstance(onMessageChange)) 16384 else 8192)
    }
    if ((changedThird and 0x30000) == 0) {
        dirtyThird = dirtyThird or (if (impl.changedInstance(deleteMediaUploadItem)) 131072 else 65536)
    }
    if ((changedThird and 0x180000) == 0) {
        dirtyThird = dirtyThird or (if (impl.changedInstance(onSheetItemSelected)) 1048576 else 524288)
    }
    if ((changedThird and 0xc00000) == 0) {
        dirtyThird = dirtyThird or (if (impl.changedInstance(onNavigate)) 8388608 else 4194304)
    }
    if ((changedThird and 0x6000000) == 0) {
        dirtyThird = dirtyThird or (if (impl.changedInstance(onScrollStateChanged)) 67108864 else 33554432)
    }
    if ((changedThird and 0x30000000) == 0) {
        dirtyThird = dirtyThird or (if (impl.changedInstance(onContentVisible)) 536870912 else 268435456)
    }
    // The fourth, fifth and sixth words have no caller word behind them, so each of their
    // arguments is compared on every pass. Slot 0x400000 is left empty and is masked out of the
    // skip test (0x12092493).
    val dirtyFourth = (if (impl.changedInstance(onSendMessage)) 4 else 2) or
        (if (impl.changed(scrollState)) 32 else 16) or
        (if (impl.changedInstance(onBottomBarAction)) 256 else 128) or
        (if (impl.changedInstance(onContentItemAction)) 2048 else 1024) or
        (if (impl.changedInstance(onLoadMore)) 16384 else 8192) or
        (if (impl.changedInstance(composerEvents)) 131072 else 65536) or
        (if (impl.changedInstance(onMediaResult)) 1048576 else 524288) or
        (if (impl.changedInstance(recordingState)) 67108864 else 33554432) or
        (if (impl.changedInstance(startVoiceRecording)) 536870912 else 268435456)
    // The two negated tests give the same values as the others, only written inverted: an
    // unchanged argument still yields the lower value, 128 or 65536.
    val dirtyFifth = (if (impl.changedInstance(stopVoiceRecordingAndTranscribe)) 4 else 2) or
        (if (impl.changedInstance(cancelVoiceRecording)) 32 else 16) or
        (if (!impl.changedInstance(onTranscribedTextConsumed)) 128 else bit256) or
        (if (impl.changedInstance(onDeleteMediaUploadItem)) 2048 else bit1024) or
        (if (impl.changedInstance(onFailedMediaUploadItem)) 16384 else bit8192) or
        (if (!impl.changedInstance(clearMediaUploadItems)) 65536 else bit131072) or
        (if (impl.changedInstance(listState)) 1048576 else bit524288) or
        (if (impl.changedInstance(listFooterState)) 8388608 else bit4194304) or
        (if (impl.changedInstance(sheetItems)) 67108864 else bit33554432) or
        (if (impl.changedInstance(secondarySheetItems)) 536870912 else bit268435456)
    // Only onVoiceOverlayChanged occupies the sixth word, in slot 0x6.
    val dirtySixth = if (impl.changedInstance(onVoiceOverlayChanged)) 4 else 2
    // Masking with 0x12492493 keeps bit 0 and the "same" bit of every slot; equality with
    // 306783378 (0x12492492) means bit 0 is clear and every slot said "same". Example: if onBack
    // changed, dirtySecond holds 16384 instead of 8192, so the masked value misses 8192 and the
    // body runs. Skipping also needs getSkipping to be true.
    if ((dirty and 0x12492493) == 306783378 &&
        (dirtySecond and 0x12492493) == 306783378 &&
        (dirtyThird and 0x12492093) == 306782354 &&
        (dirtyFourth and 0x12092493) == 302589074 &&
        (dirtyFifth and 0x12492493) == 306783378 &&
        (dirtySixth and 0x3) == 2 &&
        impl.getSkipping()
    ) {
        impl.skipToGroupEnd()
    } else {
        // There are no default arguments to compute. When bit 0 of changed is set and the defaults
        // are still valid, the empty defaults group is skipped.
        impl.startDefaults()
        if ((changed and 0x1) != 0 && !impl.getDefaultsInvalid()) {
            impl.skipToGroupEnd()
        }
        impl.endDefaults()
        val context = impl.consume(AndroidCompositionLocals_androidKt.LocalContext) as Context
        // On the first composition, rememberedValue returns the ComposerDefaults.Empty sentinel,
        // and only then is a value built and stored. Later passes get the stored object back.
        // Every remembered value in this file follows this pattern.
        var rememberedScope = impl.rememberedValue()
        val empty = ComposerDefaults.Empty
        if (rememberedScope == empty) {
            // One coroutine scope is created per composition of this function and reused on later
            // passes. The sheet dismiss action and the top bar, bottom bar and content lambdas all
            // launch work on it.
            rememberedScope = Effects.createCompositionCoroutineScope(
                EmptyCoroutineContext,
                impl
            )
            impl.updateRememberedValue(rememberedScope)
        }
        val coroutineScope = (rememberedScope as CoroutineScope)
        val keyboardController = impl.consume(CompositionLocals.LocalKeyboardController) as KeyboardController?
        val screenState = StateHolders.rememberState(impl)
        val focusManager = (impl.consume(CompositionLocals.LocalFocusManager) as FocusManager)
        val noInputs = arrayOfNulls<Any>(0)
        impl.startReplaceGroup(1612508866)
        var rememberedSheetInit = impl.rememberedValue()
        if (rememberedSheetInit == empty) {
            // The initial-value factory is remembered as well, so rememberSaveable sees the same
            // lambda instance on every pass.
            rememberedSheetInit = InitialValueFactory(11)
            impl.updateRememberedValue(rememberedSheetInit)
        }
        val sheetInit = rememberedSheetInit as Function0<*>
        impl.endReplaceGroup()
        // rememberSaveable with no inputs keeps the sheet's visibility (read below as a Boolean)
        // across recomposition and saved-state restore. The same MutableState goes to the dismiss
        // action and to the top bar, bottom bar and content lambdas, so each of them can open or
        // close the sheet.
        val sheetVisible = (SaveableState.rememberSaveable(
            noInputs,
            sheetInit,
            impl,
            48
        ) as MutableState)
        val contract = ResultContract(2)
        impl.startReplaceGroup(1612514714)
        // The onMediaResult slot of dirtyFourth equals 1048576 only when that callback changed. In
        // that case the forwarder is rebuilt so that launcher results reach the current callback.
        // The unchanged value 524288 reuses the stored forwarder.
        val resultChanged = (dirtyFourth and 0x380000) == 1048576
        var rememberedResult = impl.rememberedValue()
        if (resultChanged || rememberedResult == empty) {
            rememberedResult = ResultForwarder(
                onMediaResult,
                0
            )
            impl.updateRememberedValue(rememberedResult)
        }
        val onResult = rememberedResult as Function1<*, *>
        impl.endReplaceGroup()
        // The launcher is remembered together with its contract, and results from the started
        // activity are delivered to onResult.
        val resultLauncher = ResultLaunchers.rememberLauncherForActivityResult(
            contract,
            onResult,
            impl
        )
        val sheetState = ModalBottomSheets.rememberModalSheetState(
            6,
            impl,
            2
        )
        val localDensity = CompositionLocals.LocalDensity
        // Converts 40 dp to pixels at the current density. For example, density 2.5 gives a
        // threshold of 100 px.
        val scrollThreshold = (impl.consume(localDensity) as Density).toPx(40.0f)
        val configuration = impl.consume(AndroidCompositionLocals_androidKt.LocalConfiguration) as Configuration
        // The comparison is strict, so the default font scale of 1.0 counts as normal and only
        // enlarged text sets largeFont.
        val largeFont = configuration.fontScale > 1.0f
        val landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        impl.startReplaceGroup(1612554730)
        // Because dirtyFourth always holds 16 or 32 in the scrollState slot, this clause reduces
        // to "scrollState changed". With 32, 32 xor 48 = 16 fails the first test, but 32 == 32
        // holds. With 16, 16 xor 48 = 32 is not above 32, and 16 ≠ 32. The eager or (not ||) makes
        // every impl.changed call below run on every pass, which keeps the composer's stored
        // comparison values in a fixed order.
        val scrollEffectChanged = ((((dirtyFourth and 0x70) xor 0x30) > 32 &&
                impl.changed(scrollState)) ||
                (dirtyFourth and 0x30) == 32) or
            impl.changed(scrollThreshold) or
            ((dirtyThird and 0xe000000) == 67108864) or
            impl.changed(landscape) or
            impl.changed(largeFont)
        var rememberedScrollEffect = impl.rememberedValue()
        // Any changed input (scroll state, threshold, callback, orientation or font scale)
        // rebuilds the effect lambda, so it captures current values.
        if (scrollEffectChanged || rememberedScrollEffect == empty) {
            rememberedScrollEffect = ScrollEffect(
                scrollState,
                scrollThreshold,
                onScrollStateChanged,
                landscape,
                largeFont,
                null
            )
            impl.updateRememberedValue(rememberedScrollEffect)
        }
        val scrollEffect = rememberedScrollEffect as Function2<*, *, *>
        impl.endReplaceGroup()
        // The effect is keyed on scrollState, largeFont and landscape, so rotating the device or
        // changing the font scale restarts it with fresh values.
        Effects.launchedEffect(
            scrollState,
            largeFont,
            landscape,
            scrollEffect,
            impl
        )
        // All three conditions must hold, and && short-circuits them. A hidden sheet gives false
        // whatever uiState is, and any state other than ConversationContentState also gives false,
        // even with the sheet open.
        val voiceOverlayShown = (sheetVisible.getValue() as Boolean) &&
            uiState is ConversationContentState &&
            uiState.inputState is VoiceInputState
        impl.startReplaceGroup(1612587566)
        // (dirtySixth and 0xe) == 4 means the caller's onVoiceOverlayChanged is a different
        // instance from the last pass.
        val overlayChanged = ((dirtySixth and 0xe) == 4) or impl.changed(voiceOverlayShown)
        var rememberedOverlayEffect = impl.rememberedValue()
        if (overlayChanged || rememberedOverlayEffect == empty) {
            rememberedOverlayEffect = VoiceOverlayEffect(
                onVoiceOverlayChanged,
                voiceOverlayShown,
                null
            )
            impl.updateRememberedValue(rememberedOverlayEffect)
        }
        val overlayEffect = rememberedOverlayEffect as Function2<*, *, *>
        impl.endReplaceGroup()
        // Keyed on the flag, so the effect restarts each time voiceOverlayShown flips. For
        // example, opening the sheet during voice input moves it from false to true and the
        // callback effect runs again.
        Effects.launchedEffect(
            impl,
            voiceOverlayShown,
            overlayEffect
        )
        impl.startReplaceGroup(1612594410)
        // The sheet is composed only while sheetVisible holds true. Setting the state to false
        // removes the whole sheet subtree on the next pass.
        val showSheet = sheetVisible.getValue() as Boolean
        val baseModifier = BaseModifier.INSTANCE
        if (showSheet) {
            val backdrop = SizeModifiers.withElement(
                baseModifier,
                SizeModifiers.fillMaxSize
            )
            impl.startReplaceGroup(159743073)
            // The theme colors are read inside their own small group, and the background color
            // becomes the sheet's container color.
            val colors = impl.consume(ThemeLocals.LocalColors) as ThemeColors
            impl.end(false)
            val sheetColor = colors.background.value
            impl.startReplaceGroup(1612596090)
            // The dismiss action is rebuilt only if the coroutine scope or the visibility state
            // object changes, which normally never happens after the first pass.
            val dismissChanged = impl.changedInstance(coroutineScope) or impl.changed(sheetVisible)
            var rememberedDismiss = impl.rememberedValue()
            if (dismissChanged || rememberedDismiss == empty) {
                rememberedDismiss = SheetDismissAction(
                    coroutineScope,
                    sheetVisible,
                    0
                )
                impl.updateRememberedValue(rememberedDismiss)
            }
            val onSheetDismiss = rememberedDismiss as Function0<*>
            impl.endReplaceGroup()
            // SheetContent receives both item lists, context and the option callbacks. It also
            // receives the scope and sheetVisible, so choosing an item can close the sheet from
            // inside.
            ModalBottomSheets.modalBottomSheet(
                onSheetDismiss,
                backdrop,
                sheetState,
                0.0f,
                false,
                null,
                sheetColor,
                0L,
                0L,
                null,
                SheetComposables.dragHandle,
                null,
                ComposableLambdas.rememberComposableLambda(
                    1600898357,
                    SheetContent(
                        uiState,
                        coroutineScope,
                        sheetVisible,
                        openMediaOption,
                        onSheetItemSelected,
                        sheetItems,
                        context,
                        secondarySheetItems,
                        launchMediaPicker,
                        onSheetOptionSelected
                    ),
                    impl
                ),
                impl,
                0,
                3072,
                6072
            )
        }
        impl.endReplaceGroup()
        // The root is a Box aligned to TopStart. Its node is built by hand below, in a fixed
        // order: measure policy, resolved composition locals, key hash, then modifier.
        val measurePolicy = BoxLayouts.boxMeasurePolicy(
            Alignments.TopStart,
            false
        )
        val keyHash = CompositeKeys.currentCompositeKeyHash(impl).hashCode()
        val localMap = impl.getCurrentCompositionLocalMap()
        val boxModifier = ModifierMaterializer.materializeModifier(
            impl,
            baseModifier
        )
        val constructor = ComposeUiNodes.Constructor
        // On the first pass getInserting is true and a new layout node is created. On later passes
        // the existing node is reused. Each Updaters.set call then touches the node only when its
        // value differs from the one stored.
        impl.startReusableNode()
        if (impl.getInserting()) {
            impl.createNode(constructor)
        } else {
            impl.useNode()
        }
        Updaters.set(
            impl,
            measurePolicy,
            ComposeUiNodes.SetMeasurePolicy
        )
        Updaters.set(
            impl,
            localMap,
            ComposeUiNodes.SetResolvedCompositionLocals
        )
        Updaters.set(
            impl,
            keyHash,
            ComposeUiNodes.SetCompositeKeyHash
        )
        Updaters.init(
            impl,
            ComposeUiNodes.ApplyOnDeactivatedNodeAssertion
        )
        Updaters.set(
            impl,
            boxModifier,
            ComposeUiNodes.SetModifier
        )
        // Density is read again here and handed to the content lambda, so list measurements use
        // the same density as the scroll threshold.
        val density = impl.consume(localDensity) as Density
        impl.startReplaceGroup(159743073)
        val screenColors = impl.consume(ThemeLocals.LocalColors) as ThemeColors
        impl.end(false)
        // The background is applied to the caller's modifier before the system-bar inset padding.
        // The screen color therefore fills the area behind the status and navigation bars, while
        // the Scaffold itself sits inside the insets.
        val backgroundModifier = BackgroundModifiers.background(
            modifier,
            screenColors.background.value,
            Shapes.Rectangle
        )
        val insetsViews: WeakHashMap<*, *> = WindowInsetsHolder.viewMap
        // The four slot lambdas are remembered per fixed key, so the Scaffold receives stable
        // instances across passes while their captured arguments stay current. TopBarContent gets
        // the result launcher and onMediaResult; BottomBarContent gets every composer and
        // voice-recording callback.
        Scaffolds.scaffold(
            InsetsPadding.windowInsetsPadding(
                backgroundModifier,
                Insets.current(impl).systemBars
            ),
            ComposableLambdas.rememberComposableLambda(
                435181956,
                TopBarContent(
                    uiState,
                    onBack,
                    onTopBarMenuClick,
                    keyboardController,
                    coroutineScope,
                    screenState,
                    sheetVisible,
                    onDismiss,
                    onMessageChange,
                    onNavigate,
                    resultLauncher,
                    context,
                    onMediaResult
                ),
                impl
            ),
            ComposableLambdas.rememberComposableLambda(
                -600100445,
                BottomBarContent(
                    uiState,
                    focusManager,
                    keyboardController,
                    onComposerInput,
                    coroutineScope,
                    scrollState,
                    onComposerTextChange,
                    onComposerFocus,
                    sheetVisible,
                    onRetry,
                    onComposerSecondaryAction,
                    onComposerAction,
                    screenState,
                    onNavigate,
                    onSendMessage,
                    onBottomBarAction,
                    onBottomBarDismiss,
                    composerEvents,
                    recordingState,
                    startVoiceRecording,
                    stopVoiceRecordingAndTranscribe,
                    cancelVoiceRecording,
                    onTranscribedTextConsumed,
                    onDeleteMediaUploadItem,
                    onFailedMediaUploadItem,
                    clearMediaUploadItems
                ),
                impl
            ),
            ComposableLambdas.rememberComposableLambda(
                -1635382846,
                SnackbarHostContent(
                    snackbarHostState,
                    1
                ),
                impl
            ),
            null,
            0,
            0L,
            0L,
            null,
            ComposableLambdas.rememberComposableLambda(
                29537817,
                ScreenContent(
                    uiState,
                    onContentRefresh,
                    listState,
                    listFooterState,
                    scrollState,
                    onContentItemClick,
                    onContentItemLongClick,
                    onContentAction,
                    onContentLinkClick,
                    onContentMediaClick,
                    onContentReply,
                    onDismiss,
                    deleteMediaUploadItem,
                    onSendMessage,
                    onContentItemAction,
                    keyboardController,
                    coroutineScope,
                    screenState,
                    sheetVisible,
                    onLoadMore,
                    density,
                    onContentVisible
                ),
                impl
            ),
            impl,
            805309872,
            496
        )
        // Closes the Box node opened by startReusableNode. Skipping this call would misalign the
        // node tree for every later sibling.
        impl.endNode()
    }
    // A non-null scope means something read in this body may trigger a recomposition of this
    // function alone. The block stored on it calls ConversationContent again with the same
    // arguments and the caller's original change words.
    val scope = impl.endRestartGroup()
    if (scope != null) {
        scope.updateScope(
            ConversationContentRestart(
                modifier,
                uiState,
                snackbarHostState,
                onContentItemClick,
                onContentItemLongClick,
                onComposerInput,
                onComposerTextChange,
                launchMediaPicker,
                onSheetOptionSelected,
                onComposerFocus,
                openMediaOption,
                onComposerAction,
                onComposerSecondaryAction,
                onTopBarMenuClick,
                onBack,
                onContentRefresh,
                onRetry,
                onContentAction,
                onContentLinkClick,
                onContentMediaClick,
                onBottomBarDismiss,
                onContentReply,
                onDismiss,
                sendMediaMessage,
                onMessageChange,
                deleteMediaUploadItem,
                onSheetItemSelected,
                onNavigate,
                onScrollStateChanged,
                onContentVisible,
                onSendMessage,
                scrollState,
                onBottomBarAction,
                onContentItemAction,
                onLoadMore,
                composerEvents,
                onMediaResult,
                headerState,
                recordingState,
                startVoiceRecording,
                stopVoiceRecordingAndTranscribe,
                cancelVoiceRecording,
                onTranscribedTextConsumed,
                onDeleteMediaUploadItem,
                onFailedMediaUploadItem,
                clearMediaUploadItems,
                listState,
                listFooterState,
                sheetItems,
                secondarySheetItems,
                onVoiceOverlayChanged,
                changed,
                changedSecond,
                changedThird
            )
        )
    }
}

/**
 * Connects ConversationViewModel and SheetViewModel to ConversationContent. It collects their
 * flows, owns the snackbar host, the dialog states and the media launcher, and turns each
 * view-model method into a remembered callback. It shows up to three dialogs (file too big,
 * preview, selected part) above the content, each driven by its own MutableState; dismissing a
 * dialog goes through a callback built around that state.
 */
fun ConversationScreen(
    viewModel: ConversationViewModel,
    sheetViewModel: SheetViewModel,
    modifier: Modifier,
    onBack: Function0<Unit>,
    onRetry: Function0<Unit>,
    onDismiss: Function0<Unit>,
    sendMediaMessage: Function1<Any?, Unit>,
    deleteMediaUploadItem: Function1<Any?, Unit>,
    onMessageChange: Function1<Any?, Unit>,
    sendMessage: Function1<Any?, Unit>,
    composer: Composer,
    changed: Int
) {
    val impl = composer as ComposerImpl
    impl.startRestartGroup(
        -1603121509
    )
    // Every argument is compared on each pass, and the results are ORed onto changed. The modifier
    // slot (0x380) is not compared, so its bits come only from the caller.
    val dirty = changed or (if (impl.changedInstance(viewModel)) 4 else 2) or (if (impl.changedInstance(
            sheetViewModel
        )
    ) 32 else 16) or (if (impl.changedInstance(
            onBack
        )
    ) 2048 else 1024) or (if (impl.changedInstance(
            onRetry
        )
    ) 16384 else 8192) or (if (impl.changedInstance(
            onDismiss
        )
    ) 131072 else 65536) or (if (impl.changedInstance(
            sendMediaMessage
        )
    ) 1048576 else 524288) or (if (impl.changedInstance(
            deleteMediaUploadItem
        )
    ) 8388608 else 4194304) or (if (impl.changedInstance(
            onMessageChange
        )
    ) 67108864 else 33554432) or (if (impl.changedInstance(
            sendMessage
        )
    ) 536870912 else 268435456)
    // Same test as in ConversationContent: every slot must carry its "same" bit and bit 0 must be
    // clear. Any changed callback, such as a new sendMessage giving 536870912, forces the body to
    // run.
    if ((dirty and 0x12492493) == 306783378 && impl.getSkipping()) {
        impl.skipToGroupEnd()
    } else {
        val context = impl.consume(AndroidCompositionLocals_androidKt.LocalContext) as Context
        impl.startReplaceGroup(1223596784)
        var rememberedSnackbarState = impl.rememberedValue()
        val empty = ComposerDefaults.Empty
        if (rememberedSnackbarState == empty) {
            // The snackbar host is created once and kept across recompositions. The events effect
            // and the network effect both post to this instance, and ConversationContent displays
            // it.
            rememberedSnackbarState = SnackbarHostState()
            impl.updateRememberedValue(rememberedSnackbarState)
        }
        val snackbarState = (rememberedSnackbarState as SnackbarHostState)
        impl.end(false)
        impl.startReplaceGroup(159743073)
        val colors = impl.consume(ThemeLocals.LocalColors) as ThemeColors
        impl.end(false)
        // The theme accent is converted to an ARGB int and used as a change key for
        // openMediaOption, so a theme switch rebuilds that callback.
        val accentArgb = ColorConversions.toArgb(colors.accent)
        val noInputs = arrayOfNulls<Any>(0)
        impl.startReplaceGroup(1223604592)
        var rememberedErrorInit = impl.rememberedValue()
        if (rememberedErrorInit == empty) {
            rememberedErrorInit = InitialValueFactory(9)
            impl.updateRememberedValue(rememberedErrorInit)
        }
        val errorInit = rememberedErrorInit as Function0<*>
        impl.end(false)
        // Holds a Pair whose first element is a Boolean show flag and whose second is the size
        // limit text. Being saveable, an open error survives activity recreation.
        val fileTooBigState = (SaveableState.rememberSaveable(
            noInputs,
            errorInit,
            impl,
            48
        ) as MutableState)
        impl.startReplaceGroup(1223606767)
        var rememberedPreviewState = impl.rememberedValue()
        if (rememberedPreviewState == empty) {
            // Unlike the saveable states, the pending preview and the selected part use plain
            // remembered state. Either one is lost when the activity is recreated, which closes
            // its dialog.
            rememberedPreviewState = androidx.compose.runtime.SnapshotStateKt.mutableStateOf(null)
            impl.updateRememberedValue(rememberedPreviewState)
        }
        val previewState = (rememberedPreviewState as MutableState)
        var rememberedPartState = ComposerGroupHelper.nextRememberedValue(1223609912, impl, false)
        if (rememberedPartState == empty) {
            rememberedPartState = androidx.compose.runtime.SnapshotStateKt.mutableStateOf(null)
            impl.updateRememberedValue(rememberedPartState)
        }
        val selectedPartState = (rememberedPartState as MutableState)
        impl.end(false)
        val launchInputs = arrayOfNulls<Any>(0)
        impl.startReplaceGroup(1223613032)
        var rememberedLaunchInit = impl.rememberedValue()
        if (rememberedLaunchInit == empty) {
            rememberedLaunchInit = InitialValueFactory(10)
            impl.updateRememberedValue(rememberedLaunchInit)
        }
        val launchInit = rememberedLaunchInit as Function0<*>
        impl.end(false)
        // A saveable state shared by the activity-result callback and the media picker, so a
        // launch in flight is still known after recreation.
        val mediaLaunchState = (SaveableState.rememberSaveable(
            launchInputs,
            launchInit,
            impl,
            48
        ) as MutableState)
        val contract = ResultContract(5)
        impl.startReplaceGroup(1223618612)
        // Rebuilt when the launch state or viewModel changes, so results always reach the current
        // viewModel.
        val resultChanged = impl.changed(mediaLaunchState) or impl.changedInstance(viewModel)
        var rememberedResult = impl.rememberedValue()
        if (resultChanged || rememberedResult == empty) {
            rememberedResult = CapturingCallback(
                viewModel,
                mediaLaunchState,
                16
            )
            impl.updateRememberedValue(rememberedResult)
        }
        val onResult = rememberedResult as Function1<*, *>
        impl.end(false)
        val resultLauncher = ResultLaunchers.rememberLauncherForActivityResult(
            contract,
            onResult,
            impl
        )
        // It is passed to ConversationContent as scrollState.
        val listScrollState = ListScrollStates.rememberListScrollState(
            Int.MAX_VALUE,
            impl,
            6,
            2
        )
        impl.startReplaceGroup(1223643361)
        // The events lambda captures viewModel, context, the snackbar host and all three dialog
        // states, which lets it open any of the dialogs. It is rebuilt if viewModel,
        // fileTooBigState or context changes.
        val eventsChanged = impl.changedInstance(viewModel) or impl.changed(fileTooBigState) or impl.changedInstance(context)
        var rememberedEvents = impl.rememberedValue()
        if (eventsChanged || rememberedEvents == empty) {
            rememberedEvents = ConversationEventsEffect(
                viewModel,
                context,
                snackbarState,
                fileTooBigState,
                previewState,
                selectedPartState,
                null
            )
            impl.updateRememberedValue(rememberedEvents)
        }
        val eventsEffect = rememberedEvents as Function2<*, *, *>
        impl.end(false)
        // The only key is null, so the effect is not restarted for key changes while this function
        // stays in composition.
        Effects.launchedEffect(
            impl,
            null,
            eventsEffect
        )
        impl.startReplaceGroup(1223685269)
        var rememberedDisposable = impl.rememberedValue()
        if (rememberedDisposable == empty) {
            rememberedDisposable = DisposableCallback(8)
            impl.updateRememberedValue(rememberedDisposable)
        }
        val disposableCallback = rememberedDisposable as Function1<*, *>
        impl.end(false)
        // A disposable effect with a null key. Its callback is remembered once, on the first pass.
        Effects.disposableEffect(
            null,
            disposableCallback,
            impl
        )
        impl.startReplaceGroup(1223688083)
        // Reading the state here subscribes this function to it, so setting the pair's flag to
        // true elsewhere makes the dialog appear on the next pass.
        if ((fileTooBigState.getValue() as Pair<*, *>).first as Boolean) {
            val phrase = Phrase.from(
                R.string.intercom_file_too_big,
                context
            )
            // The pair's second element is bound to the "limit" placeholder of the string before
            // format is called. Example: a second element of "10 MB" fills that slot with 10 MB.
            phrase.put((fileTooBigState.getValue() as Pair<*, *>).second as CharSequence, "limit")
            val message = phrase.format().toString()
            val title = StringResources.stringResource(
                impl,
                R.string.intercom_failed_to_send
            )
            impl.startReplaceGroup(1223700280)
            // The dismiss callback is rebuilt if the state object changes. It is the only handler
            // passed to errorDialog besides the title and message.
            val errorChanged = impl.changed(
                fileTooBigState
            )
            var rememberedErrorDismiss = impl.rememberedValue()
            if (errorChanged || rememberedErrorDismiss == empty) {
                rememberedErrorDismiss = ClearStateAction(
                    fileTooBigState,
                    8
                )
                impl.updateRememberedValue(rememberedErrorDismiss)
            }
            val onErrorDismiss = rememberedErrorDismiss as Function0<*>
            impl.end(false)
            ErrorDialogs.errorDialog(
                title,
                message,
                onErrorDismiss,
                impl,
                0,
                0
            )
        }
        impl.end(false)
        val pendingPreview = previewState.getValue() as PendingPreview?
        impl.startReplaceGroup(1223704692)
        // A preview dialog is shown only if the source is a PreviewSourceItem with a non-null
        // item. Confirm and secondary actions both go to viewModel with the pending preview,
        // distinguished by the last argument.
        if (pendingPreview != null) {
            val source = pendingPreview.source
            val sourceItem = source as? PreviewSourceItem
            val previewItem = sourceItem?.item
            impl.startReplaceGroup(1223707042)
            if (previewItem != null) {
                impl.startReplaceGroup(-79433907)
                // Keyed on both viewModel and pendingPreview, so a new preview gets actions bound
                // to itself rather than to an earlier one.
                val confirmChanged = impl.changedInstance(viewModel) or impl.changedInstance(pendingPreview)
                var rememberedConfirm = impl.rememberedValue()
                if (confirmChanged || rememberedConfirm == empty) {
                    rememberedConfirm = PreviewAction(
                        viewModel,
                        pendingPreview,
                        0
                    )
                    impl.updateRememberedValue(rememberedConfirm)
                }
                val onConfirm = rememberedConfirm as Function0<*>
                val secondaryChanged = ComposerChangeHelper.nextChangedInstance(
                    impl,
                    false,
                    -79429970,
                    viewModel
                ) or impl.changedInstance(
                    pendingPreview
                )
                var rememberedSecondary = impl.rememberedValue()
                if (secondaryChanged || rememberedSecondary == empty) {
                    rememberedSecondary = PreviewAction(
                        viewModel,
                        pendingPreview,
                        1
                    )
                    impl.updateRememberedValue(rememberedSecondary)
                }
                val onSecondary = rememberedSecondary as Function0<*>
                var rememberedPreviewDismiss = ComposerGroupHelper.nextRememberedValue(-79425996, impl, false)
                if (rememberedPreviewDismiss == empty) {
                    // Dismissing is built only from previewState, so it is remembered once and
                    // never rebuilt.
                    rememberedPreviewDismiss = ClearStateAction(
                        previewState,
                        9
                    )
                    impl.updateRememberedValue(rememberedPreviewDismiss)
                }
                val dismiss = rememberedPreviewDismiss as Function0<*>
                impl.end(false)
                PreviewDialogs.previewDialog(
                    previewItem,
                    onConfirm,
                    onSecondary,
                    dismiss,
                    impl,
                    3072,
                    0
                )
            } else {
                // A preview without a usable item is dropped by clearing the state during
                // composition. That write triggers another pass in which nothing is shown.
                previewState.setValue(null)
            }
            impl.end(false)
        }
        impl.end(false)
        val selectedPart = selectedPartState.getValue() as Part?
        impl.startReplaceGroup(1223726896)
        // A non-null selected Part shows the part dialog. Its action is bound to this exact Part,
        // and dismissal is tied to selectedPartState.
        if (selectedPart != null) {
            impl.startReplaceGroup(-79414914)
            val partChanged = impl.changedInstance(viewModel) or impl.changedInstance(selectedPart)
            var rememberedPartAction = impl.rememberedValue()
            if (partChanged || rememberedPartAction == empty) {
                rememberedPartAction = PartAction(
                    viewModel,
                    selectedPart,
                    25
                )
                impl.updateRememberedValue(rememberedPartAction)
            }
            val onPartAction = rememberedPartAction as Function0<*>
            var rememberedPartDismiss = ComposerGroupHelper.nextRememberedValue(-79411571, impl, false)
            if (rememberedPartDismiss == empty) {
                rememberedPartDismiss = ClearStateAction(
                    selectedPartState,
                    10
                )
                impl.updateRememberedValue(rememberedPartDismiss)
            }
            val onPartDismiss = rememberedPartDismiss as Function0<*>
            impl.end(false)
            PartDialogs.partDialog(
                onPartAction,
                onPartDismiss,
                impl,
                48,
                0
            )
        }
        impl.end(false)
        // The value is read right away, so each new uiState emission recomposes this function and
        // ConversationContent receives the latest state.
        val uiState = FlowStates.collectAsState(
            viewModel.uiState,
            impl,
            0
        ).getValue() as ConversationUiState
        // The sheet state is kept as a State rather than unwrapped here, and it is read twice
        // below to fill the two item lists.
        val sheetContentState = FlowStates.collectAsState(
            sheetViewModel.state,
            impl,
            0
        )
        impl.startReplaceGroup(1223741168)
        val hasContent = uiState is ConversationContentState
        // The network effect exists only while uiState is ConversationContentState. It is keyed on
        // networkState, so it restarts whenever connectivity changes.
        if (hasContent) {
            val contentState = (uiState as ConversationContentState)
            val networkState = contentState.networkState
            impl.startReplaceGroup(1223744727)
            // The effect lambda captures the whole content state, so it is rebuilt whenever a new
            // uiState instance arrives, even if only messages changed.
            val networkChanged = impl.changedInstance(uiState) or impl.changedInstance(context) or impl.changedInstance(viewModel)
            var rememberedNetworkEffect = impl.rememberedValue()
            if (networkChanged || rememberedNetworkEffect == empty) {
                rememberedNetworkEffect = NetworkSnackbarEffect(
                    contentState,
                    snackbarState,
                    context,
                    viewModel,
                    null,
                    3
                )
                impl.updateRememberedValue(rememberedNetworkEffect)
            }
            val networkEffect = rememberedNetworkEffect as Function2<*, *, *>
            impl.end(false)
            Effects.launchedEffect(
                impl,
                networkState,
                networkEffect
            )
        }
        impl.end(false)
        val composerEvents = viewModel.composerEvents
        // Any state other than ConversationContentState gets EmptyHeaderState.INSTANCE, so
        // headerState is never null.
        val headerState = if (hasContent) (uiState as ConversationContentState).headerState else EmptyHeaderState.INSTANCE
        val recordingState = viewModel.voiceRecorder.recordingState
        impl.startReplaceGroup(1223901658)
        // Each bound method reference is remembered and rebuilt only when viewModel changes.
        // ConversationContent then receives stable callbacks, and its changedInstance checks can
        // report them as unchanged.
        val startChanged = impl.changedInstance(viewModel)
        var rememberedStart = impl.rememberedValue()
        if (startChanged || rememberedStart == empty) {
            rememberedStart = viewModel::startVoiceRecording
            impl.updateRememberedValue(rememberedStart)
        }
        val startReference = (rememberedStart as KFunction<*>)
        val stopChanged = ComposerChangeHelper.nextChangedInstance(
            impl,
            false,
            1223904070,
            viewModel
        )
        var rememberedStop = impl.rememberedValue()
        if (stopChanged || rememberedStop == empty) {
            rememberedStop = viewModel::stopVoiceRecordingAndTranscribe
            impl.updateRememberedValue(rememberedStop)
        }
        val stopReference = (rememberedStop as KFunction<*>)
        val cancelChanged = ComposerChangeHelper.nextChangedInstance(
            impl,
            false,
            1223906907,
            viewModel
        )
        var rememberedCancel = impl.rememberedValue()
        if (cancelChanged || rememberedCancel == empty) {
            rememberedCancel = viewModel::cancelVoiceRecording
            impl.updateRememberedValue(rememberedCancel)
        }
        val cancelReference = (rememberedCancel as KFunction<*>)
        val consumedChanged = ComposerChangeHelper.nextChangedInstance(
            impl,
            false,
            1223909504,
            viewModel
        )
        var rememberedConsumed = impl.rememberedValue()
        if (consumedChanged || rememberedConsumed == empty) {
            rememberedConsumed = viewModel::onTranscribedTextConsumed
            impl.updateRememberedValue(rememberedConsumed)
        }
        val consumedReference = (rememberedConsumed as KFunction<*>)
        val deleteChanged = ComposerChangeHelper.nextChangedInstance(
            impl,
            false,
            1223912188,
            viewModel
        )
        var rememberedDelete = impl.rememberedValue()
        if (deleteChanged || rememberedDelete == empty) {
            rememberedDelete = viewModel::deleteMediaUploadItem
            impl.updateRememberedValue(rememberedDelete)
        }
        val deleteReference = (rememberedDelete as KFunction<*>)
        val failedChanged = ComposerChangeHelper.nextChangedInstance(
            impl,
            false,
            1223914750,
            viewModel
        )
        var rememberedFailed = impl.rememberedValue()
        if (failedChanged || rememberedFailed == empty) {
            rememberedFailed = viewModel::onFailedMediaUploadItem
            impl.updateRememberedValue(rememberedFailed)
        }
        val failedReference = (rememberedFailed as KFunction<*>)
        val clearChanged = ComposerChangeHelper.nextChangedInstance(
            impl,
            false,
            1223917372,
            viewModel
        )
        var rememberedClear = impl.rememberedValue()
        if (clearChanged || rememberedClear == empty) {
            rememberedClear = viewModel::clearMediaUploadItems
            impl.updateRememberedValue(rememberedClear)
        }
        val clearReference = (rememberedClear as KFunction<*>)
        impl.end(false)
        // The cast requires listSource.state to be a ReadableStateStream; any other type throws
        // ClassCastException during composition.
        val listState = viewModel.listSource.state as ReadableStateStream
        val listFooterState = viewModel.listFooterState
        // Any sheet state other than SheetContentLoaded, including null, gives an empty list, so
        // the sheet renders with no items. For example, a loading state yields sheetItems =
        // emptyList().
        val loadedContent = sheetContentState.getValue() as SheetContentState? as? SheetContentLoaded
        val items = loadedContent?.items
        val sheetItems = items ?: emptyList<Any?>()
        val loadedSecondary = sheetContentState.getValue() as SheetContentState? as? SheetContentLoaded
        val secondaryItems = loadedSecondary?.secondaryItems
        val secondarySheetItems = secondaryItems ?: emptyList<Any?>()
        impl.startReplaceGroup(1223759731)
        // Every wrapper in this group holds only viewModel plus a fixed selector argument, so each
        // one is rebuilt only when viewModel changes.
        val itemClickChanged = impl.changedInstance(viewModel)
        var rememberedItemClick = impl.rememberedValue()
        if (itemClickChanged || rememberedItemClick == empty) {
            rememberedItemClick = ViewModelCallback(viewModel, 10)
            impl.updateRememberedValue(rememberedItemClick)
        }
        val onContentItemClick = rememberedItemClick as Function1<*, *>
        val itemLongClickChanged = ComposerChangeHelper.nextChangedInstance(impl, false, 1223762742, viewModel)
        var rememberedItemLongClick = impl.rememberedValue()
        if (itemLongClickChanged || rememberedItemLongClick == empty) {
            rememberedItemLongClick = ViewModelCallback(viewModel, 11)
            impl.updateRememberedValue(rememberedItemLongClick)
        }
        val onContentItemLongClick = rememberedItemLongClick as Function1<*, *>
        // The composer input handler also captures context, so it is rebuilt when context changes
        // as well as when viewModel does.
        val inputChanged = ComposerChangeHelper.nextChangedInstance(impl, false, 1223765888, viewModel) or impl.changedInstance(context)
        var rememberedInput = impl.rememberedValue()
        if (inputChanged || rememberedInput == empty) {
            rememberedInput = ContextCallback(viewModel, context, 8)
            impl.updateRememberedValue(rememberedInput)
        }
        val onComposerInput = rememberedInput as Function2<*, *, *>
        val textChangeChanged = ComposerChangeHelper.nextChangedInstance(impl, false, 1223771247, viewModel)
        var rememberedTextChange = impl.rememberedValue()
        if (textChangeChanged || rememberedTextChange == empty) {
            rememberedTextChange = ViewModelCallback(viewModel, 0)
            impl.updateRememberedValue(rememberedTextChange)
        }
        val onComposerTextChange = rememberedTextChange as Function1<*, *>
        impl.end(false)
        impl.startReplaceGroup(1223774572)
        // The picker captures the launcher and the saveable launch state. It is rebuilt if either
        // changes, so it never starts an activity through a stale launcher.
        val pickerChanged = impl.changed(mediaLaunchState) or impl.changedInstance(resultLauncher)
        var rememberedPicker = impl.rememberedValue()
        if (pickerChanged || rememberedPicker == empty) {
            rememberedPicker = CapturingCallback(resultLauncher, mediaLaunchState, 14)
            impl.updateRememberedValue(rememberedPicker)
        }
        val launchMediaPicker = rememberedPicker as Function1<*, *>
        val optionChanged = ComposerChangeHelper.nextChangedInstance(impl, false, 1223795480, viewModel)
        var rememberedOption = impl.rememberedValue()
        if (optionChanged || rememberedOption == empty) {
            rememberedOption = ViewModelCallback(viewModel, 1)
            impl.updateRememberedValue(rememberedOption)
        }
        val onSheetOptionSelected = rememberedOption as Function1<*, *>
        val focusChanged = ComposerChangeHelper.nextChangedInstance(impl, false, 1223820136, viewModel)
        var rememberedFocus = impl.rememberedValue()
        if (focusChanged || rememberedFocus == empty) {
            rememberedFocus = ViewModelAction(viewModel, 0)
            impl.updateRememberedValue(rememberedFocus)
        }
        val onComposerFocus = rememberedFocus as Function0<*>
        impl.end(false)
        impl.startReplaceGroup(1223799043)
        // The callback that opens a media option captures context, viewModel and the accent color,
        // and any of the three changing rebuilds it.
        val openOptionChanged = impl.changedInstance(context) or impl.changedInstance(viewModel) or impl.changed(accentArgb)
        var rememberedOpenOption = impl.rememberedValue()
        if (openOptionChanged || rememberedOpenOption == empty) {
            rememberedOpenOption = ThemedContextCallback(0, accentArgb, viewModel, context)
            impl.updateRememberedValue(rememberedOpenOption)
        }
        val openMediaOption = rememberedOpenOption as Function1<*, *>
        val composerActionChanged = ComposerChangeHelper.nextChangedInstance(impl, false, 1223808716, viewModel)
        var rememberedComposerAction = impl.rememberedValue()
        if (composerActionChanged || rememberedComposerAction == empty) {
            rememberedComposerAction = ViewModelAction(viewModel, 1)
            impl.updateRememberedValue(rememberedComposerAction)
        }
        val onComposerAction = rememberedComposerAction as Function0<*>
        val secondaryActionChanged = ComposerChangeHelper.nextChangedInstance(impl, false, 1223812825, viewModel)
        var rememberedSecondaryAction = impl.rememberedValue()
        if (secondaryActionChanged || rememberedSecondaryAction == empty) {
            rememberedSecondaryAction = ViewModelAction(viewModel, 2)
            impl.updateRememberedValue(rememberedSecondaryAction)
        }
        val onComposerSecondaryAction = rememberedSecondaryAction as Function0<*>
        val menuChanged = ComposerChangeHelper.nextChangedInstance(impl, false, 1223816050, viewModel)
        var rememberedMenu = impl.rememberedValue()
        if (menuChanged || rememberedMenu == empty) {
            rememberedMenu = ViewModelAction(viewModel, 3)
            impl.updateRememberedValue(rememberedMenu)
        }
        val onTopBarMenuClick = rememberedMenu as Function0<*>
        val refreshChanged = ComposerChangeHelper.nextChangedInstance(impl, false, 1223823852, viewModel)
        var rememberedRefresh = impl.rememberedValue()
        if (refreshChanged || rememberedRefresh == empty) {
            rememberedRefresh = ViewModelAction(viewModel, 4)
            impl.updateRememberedValue(rememberedRefresh)
        }
        val onContentRefresh = rememberedRefresh as Function0<*>
        val contentActionChanged = ComposerChangeHelper.nextChangedInstance(impl, false, 1223828823, viewModel)
        var rememberedContentAction = impl.rememberedValue()
        if (contentActionChanged || rememberedContentAction == empty) {
            rememberedContentAction = ViewModelCallback(viewModel, 2)
            impl.updateRememberedValue(rememberedContentAction)
        }
        val onContentAction = rememberedContentAction as Function1<*, *>
        val linkChanged = ComposerChangeHelper.nextChangedInstance(impl, false, 1223832447, viewModel)
        var rememberedLink = impl.rememberedValue()
        if (linkChanged || rememberedLink == empty) {
            rememberedLink = ViewModelCallback(viewModel, 3)
            impl.updateRememberedValue(rememberedLink)
        }
        val onContentLinkClick = rememberedLink as Function1<*, *>
        val mediaClickChanged = ComposerChangeHelper.nextChangedInstance(impl, false, 1223835989, viewModel)
        var rememberedMediaClick = impl.rememberedValue()
        if (mediaClickChanged || rememberedMediaClick == empty) {
            rememberedMediaClick = ViewModelCallback(viewModel, 4)
            impl.updateRememberedValue(rememberedMediaClick)
        }
        val onContentMediaClick = rememberedMediaClick as Function1<*, *>
        val bottomDismissChanged = ComposerChangeHelper.nextChangedInstance(impl, false, 1223838856, viewModel)
        var rememberedBottomDismiss = impl.rememberedValue()
        if (bottomDismissChanged || rememberedBottomDismiss == empty) {
            rememberedBottomDismiss = ViewModelAction(viewModel, 5)
            impl.updateRememberedValue(rememberedBottomDismiss)
        }
        val onBottomBarDismiss = rememberedBottomDismiss as Function0<*>
        val replyChanged = ComposerChangeHelper.nextChangedInstance(impl, false, 1223841640, viewModel)
        var rememberedReply = impl.rememberedValue()
        if (replyChanged || rememberedReply == empty) {
            rememberedReply = ViewModelCallback(viewModel, 5)
            impl.updateRememberedValue(rememberedReply)
        }
        val onContentReply = rememberedReply as Function1<*, *>
        val sheetItemChanged = ComposerChangeHelper.nextChangedInstance(impl, false, 1223850835, viewModel)
        var rememberedSheetItem = impl.rememberedValue()
        if (sheetItemChanged || rememberedSheetItem == empty) {
            rememberedSheetItem = ViewModelCallback(viewModel, 6)
            impl.updateRememberedValue(rememberedSheetItem)
        }
        val onSheetItemSelected = rememberedSheetItem as Function1<*, *>
        val navigateChanged = ComposerChangeHelper.nextChangedInstance(impl, false, 1223853741, viewModel)
        var rememberedNavigate = impl.rememberedValue()
        if (navigateChanged || rememberedNavigate == empty) {
            rememberedNavigate = ViewModelCallback(viewModel, 7)
            impl.updateRememberedValue(rememberedNavigate)
        }
        val onNavigate = rememberedNavigate as Function1<*, *>
        val scrollChanged = ComposerChangeHelper.nextChangedInstance(impl, false, 1223856872, viewModel)
        var rememberedScroll = impl.rememberedValue()
        if (scrollChanged || rememberedScroll == empty) {
            rememberedScroll = ViewModelCallback(viewModel, 8)
            impl.updateRememberedValue(rememberedScroll)
        }
        val onScrollStateChanged = rememberedScroll as Function1<*, *>
        val visibleChanged = ComposerChangeHelper.nextChangedInstance(impl, false, 1223861985, viewModel)
        var rememberedVisible = impl.rememberedValue()
        if (visibleChanged || rememberedVisible == empty) {
            rememberedVisible = ViewModelCallback(viewModel, 9)
            impl.updateRememberedValue(rememberedVisible)
        }
        val onContentVisible = rememberedVisible as Function1<*, *>
        impl.end(false)
        impl.startReplaceGroup(1223866889)
        // The sendMessage slot of dirty equals 536870912 only when the caller passed a new
        // instance. In that case the forwarding wrapper is rebuilt around it; otherwise the old
        // wrapper, holding the same function, is kept.
        val sendChanged = (dirty and 0x70000000) == 536870912
        var rememberedSend = impl.rememberedValue()
        if (sendChanged || rememberedSend == empty) {
            rememberedSend = ForwardingCallback(sendMessage, 0)
            impl.updateRememberedValue(rememberedSend)
        }
        val onSendMessage = rememberedSend as Function1<*, *>
        val bottomActionChanged = ComposerChangeHelper.nextChangedInstance(impl, false, 1223871160, viewModel)
        var rememberedBottomAction = impl.rememberedValue()
        if (bottomActionChanged || rememberedBottomAction == empty) {
            rememberedBottomAction = ViewModelAction(viewModel, 6)
            impl.updateRememberedValue(rememberedBottomAction)
        }
        val onBottomBarAction = rememberedBottomAction as Function0<*>
        val itemActionChanged = ComposerChangeHelper.nextChangedInstance(impl, false, 1223874628, viewModel)
        var rememberedItemAction = impl.rememberedValue()
        if (itemActionChanged || rememberedItemAction == empty) {
            rememberedItemAction = ViewModelBiCallback(viewModel, 0)
            impl.updateRememberedValue(rememberedItemAction)
        }
        val onContentItemAction = rememberedItemAction as Function2<*, *, *>
        val loadMoreChanged = ComposerChangeHelper.nextChangedInstance(impl, false, 1223881200, viewModel)
        var rememberedLoadMore = impl.rememberedValue()
        if (loadMoreChanged || rememberedLoadMore == empty) {
            rememberedLoadMore = ViewModelAction(viewModel, 7)
            impl.updateRememberedValue(rememberedLoadMore)
        }
        val onLoadMore = rememberedLoadMore as Function0<*>
        val mediaResultChanged = ComposerChangeHelper.nextChangedInstance(impl, false, 1223886829, viewModel)
        var rememberedMediaResult = impl.rememberedValue()
        if (mediaResultChanged || rememberedMediaResult == empty) {
            rememberedMediaResult = ViewModelBiCallback(viewModel, 1)
            impl.updateRememberedValue(rememberedMediaResult)
        }
        val onMediaResult = rememberedMediaResult as Function2<*, *, *>
        impl.end(false)
        val startVoiceRecording = startReference as Function0<*>
        val stopVoiceRecordingAndTranscribe = stopReference as Function0<*>
        val cancelVoiceRecording = cancelReference as Function0<*>
        val onTranscribedTextConsumed = consumedReference as Function0<*>
        val onDeleteMediaUploadItem = deleteReference as Function1<*, *>
        val onFailedMediaUploadItem = failedReference as Function1<*, *>
        val clearMediaUploadItems = clearReference as Function0<*>
        impl.startReplaceGroup(1223931663)
        // The voice-overlay callback captures both view models. It is the only callback passed
        // down that reaches sheetViewModel.
        val overlayChanged = impl.changedInstance(sheetViewModel) or impl.changedInstance(viewModel)
        var rememberedOverlay = impl.rememberedValue()
        if (overlayChanged || rememberedOverlay == empty) {
            rememberedOverlay = CapturingCallback(sheetViewModel, viewModel, 15)
            impl.updateRememberedValue(rememberedOverlay)
        }
        val onVoiceOverlayChanged = rememberedOverlay as Function1<*, *>
        impl.end(false)
        // The last two words turn this function's slots into ConversationContent's caller words,
        // so it does not re-compare those arguments. Example: a changed onBack sets 2048 in dirty;
        // 2048 shl 3 = 16384 lands in the onBack slot (0x6000) of changedSecond. Likewise an
        // unchanged onDismiss (65536) shr 9 gives 128 in changedThird's onDismiss slot.
        ConversationContent(
            modifier,
            uiState,
            snackbarState,
            onContentItemClick,
            onContentItemLongClick,
            onComposerInput,
            onComposerTextChange,
            launchMediaPicker,
            onSheetOptionSelected,
            onComposerFocus,
            openMediaOption,
            onComposerAction,
            onComposerSecondaryAction,
            onTopBarMenuClick,
            onBack,
            onContentRefresh,
            onRetry,
            onContentAction,
            onContentLinkClick,
            onContentMediaClick,
            onBottomBarDismiss,
            onContentReply,
            onDismiss,
            sendMediaMessage,
            onMessageChange,
            deleteMediaUploadItem,
            onSheetItemSelected,
            onNavigate,
            onScrollStateChanged,
            onContentVisible,
            onSendMessage,
            listScrollState,
            onBottomBarAction,
            onContentItemAction,
            onLoadMore,
            composerEvents,
            onMediaResult,
            headerState,
            recordingState,
            startVoiceRecording,
            stopVoiceRecordingAndTranscribe,
            cancelVoiceRecording,
            onTranscribedTextConsumed,
            onDeleteMediaUploadItem,
            onFailedMediaUploadItem,
            clearMediaUploadItems,
            listState,
            listFooterState,
            sheetItems,
            secondarySheetItems,
            onVoiceOverlayChanged,
            impl,
            390,
            ((dirty shl 3) and 0xe000) or ((dirty shl 6) and 0x380000),
            ((dirty shr 9) and 0x1f80) or ((dirty shr 12) and 0xe000) or ((dirty shr 6) and 0x70000)
        )
    }
    // A non-null scope receives a block that re-runs ConversationScreen with the same view models,
    // callbacks and caller change word, so state read here can recompose this function by itself.
    val scope = impl.endRestartGroup()
    if (scope != null) {
        scope.block = ConversationScreenRestart(
            viewModel,
            sheetViewModel,
            modifier,
            onBack,
            onRetry,
            onDismiss,
            sendMediaMessage,
            deleteMediaUploadItem,
            onMessageChange,
            sendMessage,
            changed
        )
    }
}
