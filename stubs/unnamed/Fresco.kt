// Stand-in for Fresco's image pipeline (decode producer, encoded images, closeable and shared
// references, its log). Decoding is done by Android's BitmapFactory.
package unnamed

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import java.io.Closeable

interface ImageJobRunnable {
    fun decodeImage(encodedImage: EncodedImage?, status: Int)
}

object DefaultImageFormats {
    /** The format of an encoded image. */
    class ImageFormat(@JvmField val name: String)

    @JvmField val UNKNOWN = ImageFormat("UNKNOWN")

    /** JPEG, whose bitmap size is checked before it is decoded. */
    @JvmField val SIZE_CHECKED = ImageFormat("JPEG")

    /** The other formats BitmapFactory reads, by the MIME type it reports for them. */
    @JvmField val BY_MIME_TYPE = listOf("PNG", "GIF", "WEBP", "BMP").associate { "image/" + it.lowercase() to ImageFormat(it) }
}

/** Encoded image bytes; format and size are read from the header on demand (other formats than JPEG by BitmapFactory). */
class EncodedImage(@JvmField val bytes: ByteArray) : Closeable {
    private var parsed = false
    private var closed = false
    var imageFormat = DefaultImageFormats.UNKNOWN
        private set
    var width = -1
        private set
    var height = -1
        private set
    @JvmField var sampleSize = 1

    fun parseMetadataIfNeeded() {
        if (parsed) return
        parsed = true
        // Fresco's EncodedImage also reads a JPEG's rotation angle, but here only the format and
        // size are read. A PNG, GIF, WebP or BMP is measured by BitmapFactory, and any other
        // non-JPEG stays UNKNOWN at -1 by -1.
        if (bytes.size < 2 || u8(0) != 0xFF || u8(1) != 0xD8) {
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
            imageFormat = DefaultImageFormats.BY_MIME_TYPE[options.outMimeType] ?: return
            width = options.outWidth
            height = options.outHeight
            return
        }
        imageFormat = DefaultImageFormats.SIZE_CHECKED
        var i = 2
        while (i + 8 < bytes.size && u8(i) == 0xFF) {
            val marker = u8(i + 1)
            if (marker in 0xC0..0xC3) {
                height = u16(i + 5)
                width = u16(i + 7)
                return
            }
            i += 2 + u16(i + 2)
        }
    }

    private fun u8(i: Int) = bytes[i].toInt() and 0xFF

    private fun u16(i: Int) = (u8(i) shl 8) or u8(i + 1)

    fun encodedSize() = bytes.size

    fun firstBytesHex() = bytes.take(10).joinToString("") { "%02X".format(it) }

    val isClosed get() = closed

    /**
     * Only marks the image closed and the bytes stay readable, whereas Fresco's EncodedImage
     * releases its pooled buffer reference on close.
     */
    override fun close() {
        closed = true
    }

    companion object {
        @JvmStatic
        fun isValid(image: EncodedImage?) = image != null && !image.closed
    }
}

/** Bits of a consumer status: 1 last, 4 placeholder, 8 partial, 16 resizing done. */
object ConsumerStatus {
    @JvmStatic fun isLast(status: Int) = status and 1 == 1

    @JvmStatic fun isNotLast(status: Int) = !isLast(status)

    @JvmStatic fun statusHasFlag(status: Int, flag: Int) = status and flag == flag
}

enum class DownsampleMode { ALWAYS, AUTO, NEVER }

object UriUtil {
    @JvmStatic
    fun isNetworkUri(uri: Uri?) = uri?.scheme == "http" || uri?.scheme == "https"
}

object DownsampleUtil {
    /** The power of two that brings the longer side of [image] down to [maxSize] at most. */
    @JvmStatic
    fun determineSampleSize(rotationDegrees: Int, image: EncodedImage, maxSize: Int): Int {
        // rotationDegrees is ignored here; the sample doubles while the longer side is above
        // maxSize, so 3000 with maxSize 1000 gives 4, and an unparsed -1 size gives 1.
        image.parseMetadataIfNeeded()
        val longer = maxOf(image.width, image.height)
        var sample = 1
        while (longer / sample > maxSize) sample *= 2
        return sample
    }
}

object BitmapUtil {
    @JvmStatic
    fun bytesPerPixel(config: Bitmap.Config?) = when (config) {
        Bitmap.Config.ALPHA_8 -> 1
        Bitmap.Config.RGB_565, Bitmap.Config.ARGB_4444 -> 2
        Bitmap.Config.RGBA_F16 -> 8
        else -> 4
    }
}

object ImageLog {
    @JvmStatic
    fun error(tag: String, format: String, vararg args: Any?) {
        Log.e(tag, String.format(format, *args))
    }
}

/** The quality of a decoded image. */
class QualityInfo(@JvmField val isOfFullQuality: Boolean) {
    companion object {
        @JvmField val FULL_QUALITY = QualityInfo(true)
    }
}

/** A decoded bitmap with its extras; closing recycles it. */
class CloseableImage(@JvmField val bitmap: Bitmap) : Closeable {
    @JvmField val extras = HashMap<String, Any?>()
    var isClosed = false
        private set

    override fun close() {
        isClosed = true
        bitmap.recycle()
    }
}

class DecodeException(message: String, @JvmField val encodedImage: EncodedImage) : Exception(message)

class LeakHandler

/** A reference that releases its value once, when it is closed. */
class CloseableRef(value: Closeable?, private val releaser: Releaser, private val leakHandler: LeakHandler, stack: Throwable?, keepAlive: Boolean) : Closeable {
    fun interface Releaser {
        fun release(value: Closeable?)
    }

    private var value: Closeable? = value

    fun get(): Closeable? = value

    /**
     * The releaser runs at most once with no shared count, and leakHandler, stack and keepAlive
     * are ignored. After closing, get gives null here, where Fresco's CloseableReference fails a
     * state check.
     */
    override fun close() {
        val v = value ?: return
        value = null
        releaser.release(v)
    }

    companion object {
        @JvmField val DEFAULT_RELEASER = Releaser { it?.close() }

        @JvmStatic
        fun closeSafely(ref: CloseableRef?) = ref?.close()
    }
}

/** Decodes encoded images, downsampling by its mode. */
class DecodeProducer(
    @JvmField val downsampleMode: DownsampleMode,
    @JvmField val downsampleEnabledForNetwork: Boolean,
    @JvmField val referenceFactory: ReferenceFactory = ReferenceFactory(LeakHandler())
) {
    class ReferenceFactory(@JvmField val leakHandler: Any?)
}

/** Decodes the images of one request and hands them to its consumer. */
class DecodeConsumer(
    @JvmField val producer: DecodeProducer,
    @JvmField val producerContext: ProducerContext,
    @JvmField val consumer: Consumer,
    @JvmField val listener: Listener,
    @JvmField val decodeOptions: Options,
    @JvmField val imageOriginId: Int
) {
    class ImageRequest(@JvmField val sourceUri: Uri?, @JvmField val rotationOptions: Int = 0)

    class ProducerContext(@JvmField val imageRequest: ImageRequest) {
        @JvmField val extras = HashMap<String, Any?>()

        fun putExtra(key: String, value: Any?) {
            extras[key] = value
        }
    }

    class Options(@JvmField val bitmapConfig: Bitmap.Config)

    class JobScheduler {
        @JvmField var submitTime = 0L
        @JvmField var startTime = 0L
    }

    interface Consumer {
        fun onNewResult(status: Int, reference: CloseableRef)

        fun onFailure(t: Throwable)
    }

    interface Listener {
        fun onProducerStart(context: ProducerContext, producerName: String)

        fun onProducerFinishWithSuccess(context: ProducerContext, producerName: String, extras: Map<String, String>?)

        fun onProducerFinishWithFailure(context: ProducerContext, producerName: String, t: Throwable, extras: Map<String, String>?)
    }

    @JvmField val logTag = "ProgressiveDecoder"
    @JvmField val jobScheduler = JobScheduler()
    var isFinished = false
        private set

    fun intermediateEndOffset(image: EncodedImage) = image.encodedSize()

    fun currentQualityInfo() = QualityInfo(false)

    fun decode(image: EncodedImage, length: Int, quality: QualityInfo): CloseableImage? {
        val options = BitmapFactory.Options()
        options.inSampleSize = image.sampleSize
        options.inPreferredConfig = decodeOptions.bitmapConfig
        val bitmap = BitmapFactory.decodeByteArray(image.bytes, 0, minOf(length, image.encodedSize()), options)
            ?: throw DecodeException("Failed to decode image", image)
        return CloseableImage(bitmap)
    }

    fun extraMap(image: CloseableImage?, queueTime: Long, quality: QualityInfo, isFinal: Boolean, format: String, encodedSize: String, sampleSize: String): Map<String, String> {
        val map = hashMapOf(
            "queueTime" to queueTime.toString(),
            "hasGoodQuality" to quality.isOfFullQuality.toString(),
            "isFinal" to isFinal.toString(),
            "imageFormat" to format,
            "encodedImageSize" to encodedSize,
            "sampleSize" to sampleSize
        )
        if (image != null) map["bitmapSize"] = image.bitmap.width.toString() + "x" + image.bitmap.height
        return map
    }

    fun setImageExtras(image: EncodedImage, decoded: CloseableImage?, originId: Int) {
        decoded ?: return
        decoded.extras["encoded_width"] = image.width
        decoded.extras["encoded_height"] = image.height
        decoded.extras["encoded_size"] = image.encodedSize()
        decoded.extras["image_format"] = image.imageFormat.name
        decoded.extras["origin"] = originId
    }

    fun maybeFinish(last: Boolean) {
        if (last) isFinished = true
    }

    fun handleError(t: Throwable) {
        maybeFinish(true)
        consumer.onFailure(t)
    }
}

/** A reference-counted value. */
class SharedReference(private val value: Any?) {
    /**
     * No count is kept here, unlike Fresco's SharedReference, which counts references and releases
     * its value when the count reaches zero.
     */
    fun get(): Any? = value
}

object WarningLog {
    /** Logs a warning made from the format and its arguments. */
    @JvmStatic fun warn(tag: String, format: String, vararg args: Any?) {
        Log.w(tag, String.format(format, *args))
    }
}
