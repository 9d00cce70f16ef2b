// Stand-in for the messenger's dialog components: each records what it shows, with its actions,
// in the composer's tree.
package unnamed

import kotlin.jvm.functions.Function0

object ErrorDialogs {
    /**
     * The changed and default masks are ignored, so the dialog is recorded on every call and never
     * skipped.
     */
    fun errorDialog(title: String, message: String, onDismiss: Function0<*>, composer: Composer, changed: Int, default: Int) {
        (composer as ComposerImpl).emit("ErrorDialog", mapOf("title" to title, "message" to message, "onDismiss" to onDismiss))
    }
}

object PreviewDialogs {
    fun previewDialog(item: Any, onConfirmPreview: Function0<*>, onSecondaryPreview: Function0<*>, onDismiss: Function0<*>, composer: Composer, changed: Int, default: Int) {
        val attrs = mapOf("item" to item, "onConfirmPreview" to onConfirmPreview, "onSecondaryPreview" to onSecondaryPreview, "onDismiss" to onDismiss)
        (composer as ComposerImpl).emit("PreviewDialog", attrs)
    }
}

object PartDialogs {
    fun partDialog(onPartAction: Function0<*>, onDismiss: Function0<*>, composer: Composer, changed: Int, default: Int) {
        (composer as ComposerImpl).emit("PartDialog", mapOf("onPartAction" to onPartAction, "onDismiss" to onDismiss))
    }
}
