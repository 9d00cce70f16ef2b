/*
 * A Robolectric test of TaggedHolder.resizeImageIfNeeded on a real 400 by 300 JPEG: with no bounds
 * the path comes back unchanged, and with bounds a scaled JPEG is written to the cache directory.
 * Running it again at a lower quality overwrites the same file with a smaller one.
 */
package unnamed

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TaggedHolderResizeTest {
    @Test
    fun resizeScalesIntoTheCacheDirectory() {
        val activity = Robolectric.buildActivity(Activity::class.java).create().get()
        val holder = TaggedHolder(activity, 0x01)
        val source = File(activity.filesDir, "photo.jpg")
        // Each pixel is opaque and differs from its neighbours, so the file size depends on the
        // JPEG quality.
        val pixels = IntArray(400 * 300) { (it * 2654435761L).toInt() or 0xFF000000.toInt() }
        source.outputStream().use { Bitmap.createBitmap(pixels, 400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // With no width or height bounds, the source path is returned unchanged.
        assertEquals(source.path, holder.resizeImageIfNeeded(source.path, null, null, 100))

        val scaled = holder.resizeImageIfNeeded(source.path, 100.0, 100.0, 80)!!
        assertEquals(File(activity.cacheDir, "scaled_photo.jpg").path, scaled)
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(scaled, bounds)
        // 400 by 300 fitted into 100 by 100 keeps the aspect ratio and gives 100 by 75; the first
        // byte 0xFF begins a JPEG.
        assertEquals(listOf(100, 75, 0xFF), listOf(bounds.outWidth, bounds.outHeight, File(scaled).readBytes()[0].toInt() and 0xFF))
        val size = File(scaled).length()
        // The same path is written again at quality 20, and the file gets smaller.
        holder.resizeImageIfNeeded(source.path, 100.0, 100.0, 20)
        assertTrue(File(scaled).length() < size)
    }
}
