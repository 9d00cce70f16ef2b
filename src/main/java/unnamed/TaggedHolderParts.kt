// The interfaces TaggedHolder implements and the app's own classes it hands results to.
package unnamed

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.ExifInterface
import android.net.Uri
import android.view.View
import com.google.android.gms.tasks.Task
import kotlin.coroutines.Continuation

/**
 * An image: its bitmap, copy (clone), color space and RGB tensor. A class rather than an
 * interface, so that an implementer's super.clone() is Object's field-by-field copy.
 */
abstract class ImageContainer : Cloneable {
    abstract fun getBitmap(): Bitmap?

    abstract fun getColorSpaceType(): ColorSpaceType

    abstract fun getTensorBuffer(dataType: DataType): TensorBuffer?
}

/** A call's outcome. */
interface CallCallback {
    fun onResponse(call: ServerCall, response: ServerResponse)

    fun onFailure(call: ServerCall, e: Throwable)
}

/** A status callback: success or an error. */
interface IntercomStatusCallback {
    fun onSuccess()

    fun onFailure(error: IntercomError)
}

/** Opens a link clicked in a view. */
interface LinkHandler {
    fun openLink(view: View, url: String)
}

/** Told of a reference finalized while open. */
interface LeakListener {
    fun reportLeak(reference: SharedReference, e: Throwable?)
}

/** Supplies a value. */
interface ValueSupplier {
    fun get(): Any
}

/** Resolves a request's endpoint; compiled to take its continuation. */
interface EndpointResolver {
    fun resolveEndpoint(context: RequestContext, continuation: Continuation<Any?>): Any?
}

/** Told of an error. */
interface ErrorListener {
    fun onError(e: Exception)
}

/** Told of a future's outcome. */
interface FutureCallback {
    fun onSuccess(o: Any?)

    fun onFailure(e: Throwable)
}

/** Continues a task with its result. */
interface SuccessContinuation {
    fun then(o: Any?): Task<*>?
}

/** Tells whether it applies. */
interface Applicability {
    fun applies(): Boolean
}

/** Describes itself. */
interface Describable {
    override fun toString(): String
}

/** A call made to the server. */
class ServerCall

/** A server's answer around its raw HTTP response. */
class ServerResponse(@JvmField val rawResponse: okhttp3.Response)

/** A failed answer of the server. */
class HttpException(message: String?, @JvmField val response: ServerResponse) : Exception(message ?: "HTTP " + response.rawResponse.code)

/** Receives a call's outcome: a status code (0 success, 1 failure) or a failed answer. */
class CallResultReceiver {
    @JvmField @Volatile var status: Int = -1
    @JvmField @Volatile var failure: HttpException? = null
}

/** Hands a status code to the callback. */
class DeliverStatus(private val callback: CallResultReceiver, private val code: Int) : Runnable {
    override fun run() {
        callback.status = code
    }
}

/** Hands a failed answer to the callback. */
class DeliverFailure(private val callback: CallResultReceiver, private val result: HttpException, kind: Int) : Runnable {
    override fun run() {
        callback.failure = result
    }
}

/** A value held for a supplier. */
class HeldTarget(@JvmField val target: Any?)

class SuppliedTarget

/** A shared instance. */
class SharedInstance private constructor() {
    companion object {
        @JvmField val INSTANCE = SharedInstance()
    }
}

/** Wraps a target. */
class TargetWrapper(@JvmField val target: SuppliedTarget)

/** Opens links in the app that shows them. */
class ActivityStarter {
    fun start(context: Context, intent: Intent) {
        context.startActivity(intent)
    }
}

object LinkOpener {
    /** Opens the url; a new task unless [inApp]. */
    @JvmStatic
    fun open(url: String, context: Context, handler: ActivityStarter, inApp: Boolean) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (!inApp) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        handler.start(context, intent)
    }
}

/** A reply to a call from the other side: its value or error. */
typealias Reply = (Result<Long?>) -> Unit

object Replies {
    @JvmStatic fun success(value: Long?, reply: Reply) = reply(Result.success(value))

    @JvmStatic fun failure(e: Throwable, reply: Reply) = reply(Result.failure(e))
}

/** A plug-in handler holding its pending call [pendingCall]. */
class PluginHandler(@JvmField val pendingCall: Any?)

/** A pending call with its result [result]. */
class PendingCall(@JvmField val result: MethodChannelResult) {
    fun fail(e: Exception) {
        result.error(e.javaClass.simpleName, e.message, null)
    }
}

/** Holds the error reporter [reporter]. */
class ErrorReporterHolder(@JvmField val reporter: Any?)

/** Reports a codec error with its code. */
class CodecErrorReporter {
    @JvmField @Volatile var code: Int = -1

    fun report(code: Int, message: String?, e: Throwable) {
        this.code = code
    }
}

/**
 * An arc between (x1, y1) at time t1 and (x2, y2) at t2, in the given mode.
 */
class Arc(
    @JvmField val mode: Int,
    @JvmField val t1: Float,
    @JvmField val t2: Float,
    @JvmField val x1: Float,
    @JvmField val y1: Float,
    @JvmField val x2: Float,
    @JvmField val y2: Float
)

/** A file's image size. */
class ImageSize(private val width: Float, private val height: Float) {
    fun height() = height

    fun width() = width
}

object ExifDataCopier {
    private val tags = listOf(
        android.media.ExifInterface.TAG_DATETIME, android.media.ExifInterface.TAG_MAKE,
        android.media.ExifInterface.TAG_MODEL, android.media.ExifInterface.TAG_GPS_LATITUDE,
        android.media.ExifInterface.TAG_GPS_LATITUDE_REF, android.media.ExifInterface.TAG_GPS_LONGITUDE,
        android.media.ExifInterface.TAG_GPS_LONGITUDE_REF
    )

    /** Copies the Exif tags of the original to the new file and saves them. */
    @JvmStatic
    fun copyExif(original: ExifInterface, sized: ExifInterface) {
        for (tag in tags) {
            original.getAttribute(tag)?.let { sized.setAttribute(tag, it) }
        }
        sized.saveAttributes()
    }
}

/** An encrypted payload. */
class EncryptedPayload(@JvmField val bytes: ByteArray)
