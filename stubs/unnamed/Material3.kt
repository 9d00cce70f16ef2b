// Stand-in for Compose Material 3 (snackbars, scaffold, modal bottom sheet, theme colours): the
// snackbar host state is working code; the parts record what they show in the composer's tree and
// call the slot lambdas they are given.
package unnamed

import kotlin.coroutines.resume
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function3
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

enum class SnackbarDuration(val millis: Long) { Short(4000), Long(10000), Indefinite(kotlin.Long.MAX_VALUE) }

/** Shows one snackbar at a time; showSnackbar suspends until its snackbar is dismissed. */
class SnackbarHostState {
    class Data(val message: String, val actionLabel: String?, val duration: SnackbarDuration, private val done: () -> Unit) {
        fun dismiss() = done()
    }

    private val mutex = Mutex()
    private val current = MutableState(null)
    val currentSnackbarData: Data? get() = current.getValue() as Data?

    suspend fun showSnackbar(message: String, actionLabel: String? = null, duration: SnackbarDuration = SnackbarDuration.Short) {
        // Material 3's showSnackbar returns a SnackbarResult saying whether the action was
        // pressed, but this one returns nothing. The mutex queues callers so that only one
        // snackbar is current at a time.
        mutex.withLock {
            try {
                suspendCancellableCoroutine { cont ->
                    current.setValue(Data(message, actionLabel, duration) { if (cont.isActive) cont.resume(Unit) })
                }
            } finally {
                current.setValue(null)
            }
        }
    }
}

class ThemeColors(val background: Color, val accent: Color) {
    /** A colour packed as Compose packs sRGB: ARGB in the upper 32 bits. */
    class Color(val value: Long)
}

object ColorConversions {
    fun toArgb(color: ThemeColors.Color): Int = (color.value ushr 32).toInt()
}

object ThemeLocals {
    val LocalColors = ComposerImpl.Local { ThemeColors(ThemeColors.Color(0xFFFFFFFFL shl 32), ThemeColors.Color(0xFF1F6FEBL shl 32)) }
}

@Suppress("UNCHECKED_CAST")
private fun slot(lambda: Any?, composer: Composer) = (lambda as Function2<Any?, Any?, Any?>?)?.invoke(composer, 0)

object Scaffolds {
    fun scaffold(
        modifier: Modifier, topBar: Any?, bottomBar: Any?, snackbarHost: Any?, floatingActionButton: Any?,
        floatingActionButtonPosition: Int, containerColor: Long, contentColor: Long, contentWindowInsets: Any?,
        content: Any?, composer: Composer, changed: Int, default: Int
    ) {
        (composer as ComposerImpl).emit("Scaffold", mapOf("modifier" to modifier)) {
            slot(topBar, composer)
            slot(bottomBar, composer)
            slot(snackbarHost, composer)
            // content receives contentWindowInsets as it is, where Material 3's Scaffold passes
            // PaddingValues measured from its bars, and floatingActionButton is never shown here.
            @Suppress("UNCHECKED_CAST")
            (content as Function3<Any?, Any?, Any?, Any?>).invoke(contentWindowInsets, composer, 0)
        }
    }

    /** Shows the current snackbar and dismisses it once its duration has passed. */
    fun snackbarHost(state: SnackbarHostState, composer: Composer) {
        val impl = composer as ComposerImpl
        val data = state.currentSnackbarData
        impl.emit("SnackbarHost", mapOf("message" to data?.message, "action" to data?.actionLabel, "duration" to data?.duration, "data" to data))
        val timeout: suspend CoroutineScope.() -> Unit = {
            if (data != null && data.duration != SnackbarDuration.Indefinite) {
                delay(data.duration.millis)
                data.dismiss()
            }
        }
        Effects.launchedEffect(impl, data, timeout as Function2<*, *, *>)
    }
}

object ModalBottomSheets {
    fun rememberModalSheetState(changed: Int, composer: Composer, default: Int) = (composer as ComposerImpl).remember { MutableState("Expanded") }

    fun modalBottomSheet(
        onDismissRequest: Function0<*>, modifier: Modifier, sheetState: Any?, sheetMaxWidth: Float, sheetGesturesEnabled: Boolean,
        shape: Any?, containerColor: Long, contentColor: Long, tonalElevation: Long, scrimColor: Any?, dragHandle: Any?,
        contentWindowInsets: Any?, content: Any?, composer: Composer, changed: Int, changed1: Int, default: Int
    ) {
        val attrs = mapOf("onDismissRequest" to onDismissRequest, "modifier" to modifier, "sheetState" to sheetState, "containerColor" to containerColor)
        (composer as ComposerImpl).emit("ModalBottomSheet", attrs) {
            slot(dragHandle, composer)
            // content gets null where Material 3's ModalBottomSheet gives it a ColumnScope
            // receiver.
            @Suppress("UNCHECKED_CAST")
            (content as Function3<Any?, Any?, Any?, Any?>).invoke(null, composer, 0)
        }
    }
}

object SheetComposables {
    val dragHandle = { composer: Composer, _: Int -> (composer as ComposerImpl).emit("DragHandle"); Unit }
}
