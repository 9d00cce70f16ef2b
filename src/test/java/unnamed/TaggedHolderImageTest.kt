/*
 * Robolectric tests of TaggedHolder's bitmap handling: its constructors, the private clone, tensor
 * conversion and scaled PNG output. The bitmaps are real ARGB_8888 bitmaps under native graphics,
 * so pixel values, buffer sizes and file bytes can be checked exactly. Reflection reaches members
 * that plain Kotlin calls can't, such as a null argument and the non-public clone.
 */
package unnamed

import android.app.Activity
import android.graphics.Bitmap
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.lang.reflect.InvocationTargetException

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TaggedHolderImageTest {
    /**
     * A bitmap of one solid ARGB color, so every pixel and channel value is known.
     */
    private fun bitmap(w: Int, h: Int, color: Int) =
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    @Test
    fun bitmapConstructorRefusesNullAndOtherConfigs() {
        // Only ARGB_8888 is accepted; an RGB_565 bitmap is rejected with IllegalArgumentException.
        val other = runCatching { TaggedHolder(Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565)) }
        assertTrue(other.exceptionOrNull() is IllegalArgumentException)
        val ctor = TaggedHolder::class.java.getConstructor(Bitmap::class.java)
        // The call goes through reflection to get past Kotlin's null check; the constructor then
        // fails with NullPointerException, wrapped by the reflection call.
        val none = runCatching { ctor.newInstance(null) }.exceptionOrNull() as InvocationTargetException
        assertTrue(none.cause is NullPointerException)
    }

    @Test
    fun cloneCopiesTheHolderAndItsBitmap() {
        val original = bitmap(2, 2, 0xFF102030.toInt())
        // clone isn't public, so it is called through reflection.
        val cloneMethod = TaggedHolder::class.java.getDeclaredMethod("clone").apply { isAccessible = true }
        val clone = cloneMethod.invoke(TaggedHolder(original)) as TaggedHolder
        val copy = clone.getBitmap()!!
        assertNotSame(original, copy)
        // The clone holds a different, mutable ARGB_8888 bitmap.
        assertEquals(listOf(Bitmap.Config.ARGB_8888, true), listOf(copy.config, copy.isMutable))
        original.setPixel(0, 0, 0)
        // Changing the original afterwards leaves the copy's pixel as it was, so the copy holds
        // its own pixels.
        assertEquals(0xFF102030.toInt(), copy.getPixel(0, 0))

        val serializable = TaggedHolder("text")
        val other = cloneMethod.invoke(serializable) as TaggedHolder
        assertNotSame(serializable, other)
        // A holder built from a string clones into a new holder with kind 0x02 and the same value.
        assertEquals(listOf(0x02.toByte(), "text"), listOf(other.kind, other.value))
    }

    @Test
    fun tensorOfTheBitmapWithoutAlpha() {
        val holder = TaggedHolder(bitmap(3, 2, 0xFF102030.toInt()))
        assertEquals(ColorSpaceType.RGB, holder.getColorSpaceType())
        val bytes = holder.getTensorBuffer(DataType.UINT8)!!
        // The shape is height, width and three channels: 2, 3, 3 for a 3 by 2 bitmap, since alpha
        // is dropped.
        assertArrayEquals(intArrayOf(2, 3, 3), bytes.shape)
        // 2 × 3 × 3 gives 18 bytes in the UINT8 buffer.
        assertEquals(18, bytes.buffer.limit())
        // The first pixel gives red, green and blue: 0x10, 0x20 and 0x30.
        assertEquals(listOf(0x10, 0x20, 0x30), (0..2).map { bytes.buffer.get(it).toInt() })
        val floats = holder.getTensorBuffer(DataType.FLOAT32)!!
        // FLOAT32 uses four bytes per value, so 18 × 4 = 72.
        assertEquals(18 * 4, floats.buffer.limit())
        assertEquals(listOf(16f, 32f, 48f), (0..2).map { floats.buffer.getFloat(it * 4) })
        // INT32 isn't supported and yields null.
        assertNull(holder.getTensorBuffer(DataType.INT32))
    }

    @Test
    fun scaledImageWithAlphaIsWrittenAsPng() {
        val activity = Robolectric.buildActivity(Activity::class.java).create().get()
        // A half-transparent 40 by 80 bitmap is scaled to 20 by 40 at quality 100.
        val png = TaggedHolder(activity, 0x01).createScaledImageFile(bitmap(40, 80, 0x80FF0000.toInt()), 20.0, 40.0, 100, "clear.png")
        // The file goes into the cache directory, named with a "scaled_" prefix.
        assertEquals(File(activity.cacheDir, "scaled_clear.png"), png)
        // 0x89 is the first byte of the PNG signature, so the bitmap with alpha was written as
        // PNG.
        assertEquals(0x89, png.readBytes()[0].toInt() and 0xFF)
    }
}
