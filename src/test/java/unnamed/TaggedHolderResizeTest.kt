package unnamed

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TaggedHolderResizeTest {
    private fun bitmap(w: Int, h: Int, color: Int) =
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    @Test
    fun resizeScalesIntoTheCacheDirectory() {
        val activity = Robolectric.buildActivity(Activity::class.java).create().get()
        val holder = TaggedHolder(activity, 0x01)
        val source = File(activity.filesDir, "photo.jpg")
        source.outputStream().use { bitmap(400, 300, 0xFF336699.toInt()).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        assertEquals(source.path, holder.resizeImageIfNeeded(source.path, null, null, 100))

        val scaled = holder.resizeImageIfNeeded(source.path, 100.0, 100.0, 80)!!
        assertEquals(File(activity.cacheDir, "scaled_photo.jpg").path, scaled)
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(scaled, bounds)
        assertEquals(listOf(100, 75, 0xFF), listOf(bounds.outWidth, bounds.outHeight, File(scaled).readBytes()[0].toInt() and 0xFF))
    }
}
