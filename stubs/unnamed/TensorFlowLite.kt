// Stand-in for TensorFlow Lite support's tensor buffer, data and color space types and
// preconditions, under the short names the code uses in `unnamed`.
package unnamed

import android.graphics.Bitmap
import android.util.Log
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** A tensor's element type and its size in bytes. */
enum class c1b(internal val size: Int) { FLOAT32(4), INT32(4), UINT8(1) }

typealias u73 = c1b

/** The color space of an image. */
enum class s82 {
    RGB;

    companion object {
        @JvmStatic
        fun fromBitmapConfig(config: Bitmap.Config?): s82 = when (config) {
            Bitmap.Config.ARGB_8888 -> RGB
            else -> throw IllegalArgumentException("Bitmap configuration: $config, is not supported yet.")
        }
    }
}

/** A tensor: its bytes [a], shape [b], element count [c], and whether its size may change [d]. */
class igc(private val type: c1b, @JvmField var d: Boolean) {
    @JvmField var a: ByteBuffer = ByteBuffer.allocate(0).order(ByteOrder.nativeOrder())
    @JvmField var b = IntArray(0)
    @JvmField var c = 0

    fun h(): c1b = type

    fun k(): Int = type.size

    /** Loads the values into a FLOAT32 tensor of the shape. */
    fun l(src: FloatArray, shape: IntArray) {
        val size = c(shape)
        aie.a("The size of the array to be loaded does not match the specified shape.", src.size == size)
        if (!d) aie.a("The shape of a fixed-size buffer cannot change.", shape.contentEquals(b))
        val buffer = ByteBuffer.allocate(size * k()).order(ByteOrder.nativeOrder())
        for (v in src) buffer.putFloat(v)
        buffer.rewind()
        a = buffer
        b = shape.clone()
        c = size
    }

    companion object {
        /** A tensor whose size follows what is loaded. */
        @JvmStatic fun e(type: u73) = igc(type, true)

        /** The element count of a shape. */
        @JvmStatic fun c(shape: IntArray): Int = shape.fold(1) { n, d -> n * d }
    }
}

object aie {
    @JvmStatic fun b(value: Any?, message: String) {
        if (value == null) throw NullPointerException(message)
    }

    @JvmStatic fun a(message: String, condition: Boolean) {
        if (!condition) throw IllegalArgumentException(message)
    }
}

object sea {
    /** Reports a shape that a fixed-size tensor cannot take. */
    @JvmStatic fun c() {
        Log.e("TensorBuffer", "The shape of a fixed-size buffer cannot change.")
    }
}

object yr8 {
    /** Reports a tensor that cannot be converted. */
    @JvmStatic fun s(value: Any?, suffix: String, prefix: String) {
        Log.e("TensorBuffer", prefix + value + suffix)
    }
}
