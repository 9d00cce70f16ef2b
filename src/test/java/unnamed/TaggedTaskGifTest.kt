/*
 * Tests GIF decoding through a TaggedTask with tag 14 that wraps a GifDecodeTask. Each case writes
 * bytes to a temporary file and decodes them with fixed DecodeOptions plus a parameter map. It
 * then inspects the resulting GifMovieDrawable. The shadow movie supplies the size, so a zero-size
 * image can be tested.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Movie
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import java.io.InputStream

/** Robolectric has no GIF decoder: this movie reads the size from the GIF's screen descriptor. */
@Implements(Movie::class)
class TaggedTaskGifShadowMovie {
    /**
     * Size returned by width() and height(); only decodeStream sets it.
     */
    private var width = 0
    private var height = 0

    @Implementation
    fun width() = width

    @Implementation
    fun height() = height

    companion object {
        @JvmStatic
        @Implementation
        fun decodeStream(input: InputStream): Movie? {
            val bytes = input.readBytes()
            // Fewer than ten bytes yield null, which the empty-input failure case depends on.
            if (bytes.size < 10) return null
            // Built reflectively through its constructor taking one long, so that a real Movie
            // exists for the shadow to attach to.
            val movie = ReflectionHelpers.callConstructor(Movie::class.java, ReflectionHelpers.ClassParameter.from(Long::class.javaPrimitiveType, 1L))
            Shadow.extract<TaggedTaskGifShadowMovie>(movie).apply {
                // One byte each, read as signed. gif(size) writes size at offsets 6 and 8, and the
                // tests use only 0 and 1.
                width = bytes[6].toInt()
                height = bytes[8].toInt()
            }
            return movie
        }
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TaggedTaskGifShadowMovie::class])
class TaggedTaskGifTest {
    @get:Rule
    val folder = TemporaryFolder()

    private fun decode(bytes: ByteArray, parameters: Map<String, Any?> = emptyMap()): Any? {
        val file = folder.newFile().apply { writeBytes(bytes) }
        val options = DecodeOptions(Bitmap.Config.HARDWARE, false, ImageScale.FIT, Parameters(parameters))
        // Each call writes a fresh temporary file, so decodes never share input.
        return TaggedTask(GifDecodeTask(ImageSource(file), options), 14.toByte()).invoke()
    }

    /** A one-frame GIF of the given size, without colour table. */
    private fun gif(size: Int) = byteArrayOf(
        0x47, 0x49, 0x46, 0x38, 0x39, 0x61, size.toByte(), 0, size.toByte(), 0, 0, 0, 0,
        0x21, 0xF9.toByte(), 4, 0, 0, 0, 0, 0, 0x2C, 0, 0, 0, 0, size.toByte(), 0, size.toByte(), 0, 0, 2, 2, 0x44, 0x01, 0, 0x3B,
    )

    @Test
    fun decodesWithParameters() {
        // Keys are plain strings. The lambda becomes one registered callback, and the
        // transformation's OPAQUE result sets the opacity and creates a picture.
        val parameters = mapOf(
            "coil#repeat_count" to 2,
            "coil#animation_start_callback" to { },
            "coil#animated_transformation" to GifTransformation { Opacity.OPAQUE },
        )
        val drawable = (decode(gif(1), parameters) as DecodedImage).drawable as GifMovieDrawable
        assertEquals(2, drawable.repeatCount)
        assertEquals(1, drawable.animationCallbacks.size)
        assertTrue(drawable.hasTransformation)
        assertEquals(Opacity.OPAQUE, drawable.pixelOpacity)
        assertNotNull(drawable.picture)
    }

    @Test
    fun decodesWithDefaults() {
        val drawable = (decode(gif(1)) as DecodedImage).drawable as GifMovieDrawable
        // Without parameters, the repeat count is -1 and the opacity is UNCHANGED.
        assertEquals(-1, drawable.repeatCount)
        assertTrue(drawable.animationCallbacks.isEmpty())
        assertFalse(drawable.hasTransformation)
        assertEquals(Opacity.UNCHANGED, drawable.pixelOpacity)
        assertNull(drawable.picture)
    }

    @Test
    fun failures() {
        // An empty file makes the shadow return null, and gif(0) decodes to a zero size; both end
        // in the same message.
        for (bytes in listOf(ByteArray(0), gif(0))) {
            assertEquals("Failed to decode GIF.", assertThrows(IllegalStateException::class.java) { decode(bytes) }.message)
        }
        // -2 is rejected, while the default -1 is accepted.
        val invalid = assertThrows(IllegalArgumentException::class.java) { decode(gif(1), mapOf("coil#repeat_count" to -2)) }
        assertEquals("Invalid repeatCount: -2", invalid.message)
    }
}
