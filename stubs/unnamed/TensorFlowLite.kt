// Stand-in for TensorFlow Lite support's tensor buffer, data and color space types and
// preconditions.
package unnamed

import android.graphics.Bitmap
import android.util.Log
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** A tensor's element type and its size in bytes. */
enum class DataType(internal val size: Int) { FLOAT32(4), INT32(4), UINT8(1) }

/** The color space of an image. */
enum class ColorSpaceType {
    RGB;

    companion object {
        @JvmStatic
        fun fromBitmapConfig(config: Bitmap.Config?): ColorSpaceType = when (config) {
            Bitmap.Config.ARGB_8888 -> RGB
            else -> throw IllegalArgumentException("Bitmap configuration: $config, is not supported yet.")
        }
    }
}

/** A tensor: its bytes [buffer], shape [shape], element count [flatSize], and whether its size may change [isDynamic]. */
class TensorBuffer(private val type: DataType, @JvmField var isDynamic: Boolean) {
    @JvmField var buffer: ByteBuffer = ByteBuffer.allocate(0).order(ByteOrder.nativeOrder())
    @JvmField var shape = IntArray(0)
    @JvmField var flatSize = 0

    fun getDataType(): DataType = type

    fun getTypeSize(): Int = type.size

    /** Loads the values into a FLOAT32 tensor of the shape. */
    fun loadArray(src: FloatArray, shape: IntArray) {
        val size = computeFlatSize(shape)
        SupportPreconditions.checkArgument("The size of the array to be loaded does not match the specified shape.", src.size == size)
        if (!isDynamic) SupportPreconditions.checkArgument("The shape of a fixed-size buffer cannot change.", shape.contentEquals(this.shape))
        val buffer = ByteBuffer.allocate(size * getTypeSize()).order(ByteOrder.nativeOrder())
        for (v in src) buffer.putFloat(v)
        buffer.rewind()
        this.buffer = buffer
        this.shape = shape.clone()
        flatSize = size
    }

    companion object {
        /** A tensor whose size follows what is loaded. */
        @JvmStatic fun createDynamic(type: DataType) = TensorBuffer(type, true)

        /** The element count of a shape. */
        @JvmStatic fun computeFlatSize(shape: IntArray): Int = shape.fold(1) { n, d -> n * d }
    }
}

object SupportPreconditions {
    @JvmStatic fun checkNotNull(value: Any?, message: String) {
        if (value == null) throw NullPointerException(message)
    }

    @JvmStatic fun checkArgument(message: String, condition: Boolean) {
        if (!condition) throw IllegalArgumentException(message)
    }
}

object ShapeChangeLog {
    /** Reports a shape that a fixed-size tensor cannot take. */
    @JvmStatic fun report() {
        Log.e("TensorBuffer", "The shape of a fixed-size buffer cannot change.")
    }
}

object UnsupportedTypeLog {
    /** Reports a tensor that cannot be converted. */
    @JvmStatic fun report(value: Any?, suffix: String, prefix: String) {
        Log.e("TensorBuffer", prefix + value + suffix)
    }
}
