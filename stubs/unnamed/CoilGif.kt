// Stand-in for Coil's GIF decoding parts (image source, decode options, movie drawable, animation
// callbacks and transformations), in `unnamed`; sources are okio's.
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Movie
import android.graphics.Paint
import android.graphics.Picture
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.os.SystemClock
import okio.Buffer
import okio.ForwardingSource
import okio.Source
import okio.source
import java.io.File

/**
 * Holds a GIF decode request: an okio source over a file, with read-time raising of short frame
 * delays, and decode options; a drawable then plays a Movie frame by frame, scaled into its
 * bounds, with opacity rules and start and end callbacks.
 */
class GifDecodeTask(@JvmField val source: ImageSource, @JvmField val options: DecodeOptions)

class ImageSource(private val file: File) {
    fun source(): Source = file.source()
}

/** Passes a GIF through, raising frame delays below MIN_DELAY to DEFAULT_DELAY (hundredths of a second). */
class FrameDelaySource(source: Source) : ForwardingSource(source) {
    private var data: Buffer? = null

    override fun read(sink: Buffer, byteCount: Long): Long {
        val buffer = data ?: Buffer().also { data = it }.apply {
            val bytes = Buffer().apply { writeAll(delegate) }.readByteArray()
            for (i in 0..bytes.size - 6) {
                // A graphic control extension: 0x21 0xF9 0x04, flags, then the delay (little-endian).
                if (bytes[i] == 0x21.toByte() && bytes[i + 1] == 0xF9.toByte() && bytes[i + 2] == 4.toByte() &&
                    (bytes[i + 4].toInt() and 0xff) + (bytes[i + 5].toInt() and 0xff) * 256 < MIN_DELAY
                ) {
                    bytes[i + 4] = DEFAULT_DELAY.toByte()
                    bytes[i + 5] = 0
                }
            }
            write(bytes)
        }
        return buffer.read(sink, byteCount)
    }

    companion object {
        private const val MIN_DELAY = 2
        private const val DEFAULT_DELAY = 10
    }
}

enum class ImageScale { FIT, FILL }

class Parameters(private val entries: Map<String, Any?>) {
    fun value(key: String): Any? = entries[key]
}

class DecodeOptions(@JvmField val config: Bitmap.Config, @JvmField val allowRgb565: Boolean, @JvmField val scale: ImageScale, @JvmField val parameters: Parameters)

enum class Opacity { UNCHANGED, TRANSLUCENT, OPAQUE }

/** Draws on top of each frame into the given canvas and tells how that changes the opacity. */
fun interface GifTransformation {
    fun transform(canvas: Canvas): Opacity
}

class AnimationCallbackAdapter(private val onStart: (() -> Any?)?, private val onEnd: (() -> Any?)?) {
    fun onAnimationStart(drawable: Drawable) {
        onStart?.invoke()
    }

    fun onAnimationEnd(drawable: Drawable) {
        onEnd?.invoke()
    }
}

class DecodedImage(@JvmField val drawable: Drawable, @JvmField val isSampled: Boolean)

/**
 * Plays a movie from its first draw, repeatCount more times (-1: forever), scaled into the bounds,
 * with the transformation's picture drawn over each frame.
 */
class GifMovieDrawable(@JvmField val movie: Movie, private val config: Bitmap.Config, private val scale: ImageScale) : Drawable() {
    @JvmField var repeatCount = -1
    @JvmField val animationCallbacks = ArrayList<AnimationCallbackAdapter>()
    @JvmField var pixelOpacity = Opacity.UNCHANGED
    @JvmField var picture: Picture? = null
    @JvmField var hasTransformation = false
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    private var frame: Bitmap? = null
    private var startTime = 0L
    private var ended = false

    override fun draw(canvas: Canvas) {
        val now = SystemClock.uptimeMillis()
        if (startTime == 0L) {
            startTime = now
            animationCallbacks.forEach { it.onAnimationStart(this) }
        }
        val duration = movie.duration().coerceAtLeast(1)
        val elapsed = now - startTime
        val done = repeatCount != -1 && elapsed >= duration.toLong() * (repeatCount + 1)
        movie.setTime(if (done) duration else (elapsed % duration).toInt())
        val bitmap = frame ?: Bitmap.createBitmap(movie.width(), movie.height(), config).also { frame = it }
        bitmap.eraseColor(0)
        movie.draw(Canvas(bitmap), 0f, 0f)
        val scaleX = bounds.width().toFloat() / movie.width()
        val scaleY = bounds.height().toFloat() / movie.height()
        val factor = if (scale == ImageScale.FIT) minOf(scaleX, scaleY) else maxOf(scaleX, scaleY)
        val save = canvas.save()
        // The scaled frame is drawn from the top-left corner of the bounds and is not centered in
        // them, unlike Coil's MovieDrawable, which centers the scaled movie within its bounds.
        canvas.translate(bounds.left.toFloat(), bounds.top.toFloat())
        canvas.scale(factor, factor)
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
        picture?.draw(canvas)
        canvas.restoreToCount(save)
        if (!done) {
            invalidateSelf()
        } else if (!ended) {
            ended = true
            animationCallbacks.forEach { it.onAnimationEnd(this) }
        }
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Drawable")
    override fun getOpacity() = when (pixelOpacity) {
        Opacity.OPAQUE -> PixelFormat.OPAQUE
        Opacity.TRANSLUCENT -> PixelFormat.TRANSLUCENT
        Opacity.UNCHANGED -> if (movie.isOpaque && paint.alpha == 255) PixelFormat.OPAQUE else PixelFormat.TRANSLUCENT
    }
}
