package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Size
import java.io.File
import java.io.InputStream
import java.util.concurrent.atomic.AtomicReference

/** Called once a requested file is on disk. */
interface FileReadyCallback {
    fun onFileReady(file: File?)
}

/** Where a requested file came from. */
enum class FileSource { CACHE, NETWORK }

/** A file request; [onReady] runs once source and file are set. */
class PendingFileRequest(@JvmField var onReady: Runnable?) {
    @JvmField var source: FileSource? = null
    @JvmField var file: File? = null
}

/** The click on a link inside a text. */
class LinkClickEvent

interface LinkClickHandler {
    fun openUrl(event: LinkClickEvent)
}

/** Opens a URL in a browser, or inside this app when the mode says so. */
object LinkRouter {
    @JvmStatic
    fun open(url: String?, context: Context?, mode: AppGraph.LinkMode, newTask: Boolean) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (mode == AppGraph.LinkMode.IN_APP) intent.setPackage(context!!.packageName)
        if (newTask || context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context!!.startActivity(intent)
    }
}

/** The app's object graph; it holds the settings. */
class AppGraph {
    enum class LinkMode { BROWSER, IN_APP }

    class LinkConfig(@JvmField var linkMode: LinkMode) {
        fun mode(): LinkMode = linkMode
    }

    class Settings {
        @JvmField val linkConfig = LinkConfig(LinkMode.BROWSER)
    }

    private val settings = Settings()

    fun settings(): Settings = settings

    companion object {
        @JvmField val INSTANCE = AppGraph()
    }
}

/** Opens the stream of one entry. */
interface EntryStreamSource {
    fun openEntryStream(): InputStream
}

/** Called with a value. */
interface ValueConsumer {
    fun accept(value: Any?)
}

interface SharedCallback

interface TaskRunnable : Runnable

/** A mutable reference to one value. */
class ObjectRef(@JvmField var value: Any? = null)

/** A request that may be waiting for its result. */
class RequestGate {
    @JvmField var pending = false
}

/** The result of a request. */
class StatusResult(@JvmField val status: Int)

/** Takes the result of a request. */
class ResultSink(private val onResult: (StatusResult?) -> Unit) {
    fun deliver(result: StatusResult?) = onResult(result)
}

/** Resolves codec names from a reference through its known state. */
class CodecWorker(@JvmField val state: Map<Any?, Any?>) {
    @JvmField val pendingResult = AtomicReference<Any?>()

    fun resolve(ref: ObjectRef?, state: Map<Any?, Any?>, fallback: Int): Any? = state[ref?.value] ?: fallback
}

/** Frame formats a preview renderer takes. */
enum class FrameFormat { DEFAULT, YUV }

/** What the frame source can deliver. */
class FrameSourceInfo(@JvmField val supportsYuv: Boolean)

interface FrameInfoListener {
    fun applyFrameOptions(info: FrameSourceInfo)
}

/** Preview settings; the YUV option may be switched on. */
class PreviewSettings(enabled: Boolean) {
    class Option(private val enabled: Boolean) {
        fun isEnabled() = enabled
    }

    @JvmField val yuvOption = Option(enabled)
}

/** The host of a preview and its renderer. */
class PreviewHost(@JvmField val renderer: Renderer) {
    /** Renders frames of one format at one size; [reconfigure] applies the format and size. */
    class Renderer(@JvmField var frameSize: Size, @JvmField var renderHandle: Any?, @JvmField var outputSurface: Any?) {
        @JvmField var frameFormat = FrameFormat.DEFAULT
        @JvmField var configuredFormat: FrameFormat? = null
        @JvmField var configuredSize: Size? = null

        fun reconfigure(size: Size) {
            configuredFormat = frameFormat
            configuredSize = size
        }
    }
}

/** State checks of a renderer. */
object RenderChecks {
    @JvmStatic
    fun requireFlag(handle: Any?, expected: Boolean) = check((handle != null) == expected) { "Renderer handle state is wrong" }

    @JvmStatic
    fun requireReady(surface: Any?) = checkNotNull(surface) { "Renderer has no output surface" }
}
