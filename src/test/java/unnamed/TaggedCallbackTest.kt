/*
 * Robolectric tests of more TaggedCallback entry points, each built through cb over two payload
 * objects and an optional kind. Every test calls one method and checks one effect on the carried
 * objects: a stored bitmap, a handled intent, an opened link, a posted notification, a created
 * version entry, a started activity or a chosen codec. The tests share no state except the
 * application, and the in-app test clears the static controller and activity state itself.
 */
package unnamed

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.style.URLSpan
import android.util.Size
import androidx.media3.common.Format
import com.clevertap.android.sdk.InAppNotificationActivity
import com.clevertap.android.sdk.inapp.CTInAppNotification
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.messaging.EnhancedIntentService
import com.huawei.hms.ads.vast.player.model.remote.datasource.loadbitmap.CreativeRequestParam
import com.huawei.hms.ads.vast.player.model.remote.datasource.loadbitmap.LoadBitmapDataSource
import com.huawei.hms.ads.vast.player.BitmapLoadResult
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTrace

private fun cb(first: Any?, second: Any?, kind: Int = 0) = TaggedCallback(first, second, kind.toByte())

@RunWith(RobolectricTestRunner::class)
class TaggedCallbackTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun bitmapResultGoesToDataSource() {
        val source = LoadBitmapDataSource()
        val bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        // The loaded bitmap is stored in the data source under the request's URL.
        cb(source, CreativeRequestParam("https://ads.test/a.png")).onResult(BitmapLoadResult(bitmap))
        assertSame(bitmap, source.loaded["https://ads.test/a.png"])
    }

    @Test
    fun intentHandledWhenTaskCompletesEvenOnFailure() {
        val service = EnhancedIntentService()
        val intent = Intent("push")
        val source = TaskCompletionSource<Any>()
        // The callback is registered as a completion listener, so it runs for any outcome of the
        // task.
        source.task.addOnCompleteListener(cb(service, intent))
        // Before the task completes, no intent has been handled.
        assertTrue(service.handled.isEmpty())
        // Even a failed task makes the service handle the intent.
        source.setException(IllegalStateException())
        assertEquals(listOf(intent), service.handled)
    }

    @Test
    fun zipEntryStream() {
        val file = File.createTempFile("entry", ".zip").apply { deleteOnExit() }
        ZipOutputStream(file.outputStream()).use { it.putNextEntry(ZipEntry("a.txt")); it.write("hello".toByteArray()) }
        // openEntryStream reads the entry from the zip held in the first slot; the bytes written
        // above must come back unchanged.
        ZipFile(file).use { zip -> assertEquals("hello", String(cb(zip, zip.getEntry("a.txt")).openEntryStream().readBytes())) }
    }

    @Test
    fun loadDataEventCarriesDispatcherWindowAndPeriod() {
        val loadData = LoadDataInfo(1, null)
        var seen: List<Any?>? = null
        val listener = object : SourceEventListener {
            override fun onLoadDataEvent(windowIndex: Int, mediaPeriodId: Any?, loadData: LoadDataInfo?) {
                seen = listOf(windowIndex, mediaPeriodId, loadData)
            }
        }
        // accept passes the dispatcher's window index and period, together with the load data, to
        // the listener.
        cb(MediaEventDispatcher(3, "period"), loadData).accept(listener)
        assertEquals(listOf(3, "period", loadData), seen)
    }

    @Test
    fun fileReadySetsSourceAndFileBeforeOnReady() {
        val request = PendingFileRequest(null)
        val file = File("f.bin")
        var seen: Any? = null
        // onReady records source and file when it runs, so it proves both were set before it was
        // called.
        request.onReady = Runnable { seen = request.source to request.file }
        cb(request, FileSource.NETWORK).onFileReady(file)
        assertEquals(FileSource.NETWORK to file, seen)
    }

    @Test
    fun openUrlOpensNonBlankLinksOnly() {
        // A URL made only of spaces starts no activity.
        cb(URLSpan("   "), app).openUrl(LinkClickEvent())
        assertNull(shadowOf(app).nextStartedActivity)
        cb(URLSpan("https://docs.test/a"), app).openUrl(LinkClickEvent())
        assertEquals(Uri.parse("https://docs.test/a"), shadowOf(app).nextStartedActivity.data)
    }

    @Test
    fun picturesGoToNotificationController() {
        var answered: Any? = null
        val bundle = Bundle().apply { putString("title", "Sale"); putInt("id", 7) }
        val result = object : PictureLoadResult {
            override fun success(value: Any?) { answered = value }
        }
        val icon = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)
        // call posts a notification with the title and id from the bundle and the bitmap as its
        // large icon.
        cb(com.huawei.hms.flutter.push.localnotification.HmsLocalNotificationController(app), bundle).call(icon, null, result)
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(7)
        assertEquals("Sale", posted.extras.getString("android.title"))
        assertNotNull(posted.getLargeIcon())
        // The result is answered with the notification id.
        assertEquals(7, answered)
    }

    @Test
    fun createRunsFactoryInTraceSectionAndReadsVersions() {
        // The runtime resolves Context to the application, so extractors can read package and
        // feature data.
        val runtime = InstanceRuntime(mapOf(Context::class.java to app))
        val target = cb("fire-tgt", VersionExtractor(22))
        // Kind 8 runs the registered factory; here it returns the target's entry, whose version is
        // the app's target SDK as a string.
        assertEquals(LibraryVersionEntry("fire-tgt", app.applicationInfo.targetSdkVersion.toString()), cb("c", RegisteredComponent(target), 8).create(runtime))
        assertEquals("21", (cb("m", VersionExtractor(23)).create(runtime) as LibraryVersionEntry).version)
        // Without watch or embedded features, extractor 24 yields an empty version.
        assertEquals("", (cb("d", VersionExtractor(24)).create(runtime) as LibraryVersionEntry).version)
        shadowOf(app.packageManager).setSystemFeature("android.hardware.type.watch", true)
        shadowOf(app.packageManager).setSystemFeature("android.hardware.type.embedded", true)
        // With both features set, the reported value is "watch".
        assertEquals("watch", (cb("d", VersionExtractor(24)).create(runtime) as LibraryVersionEntry).version)
        // With no installer package recorded, extractor 25 yields an empty string.
        assertEquals("", (cb("i", VersionExtractor(25)).create(runtime) as LibraryVersionEntry).version)
        app.packageManager.setInstallerPackageName(app.packageName, "store app/x")
        // The space and slash in the installer name are replaced by underscores.
        assertEquals("store_app_x", (cb("i", VersionExtractor(25)).create(runtime) as LibraryVersionEntry).version)
        // An exception from the factory reaches the caller.
        assertThrows(IllegalStateException::class.java) { cb("boom", RegisteredComponent { error("no") }, 8).create(runtime) }
        // The trace section is closed even when the factory throws.
        assertTrue(ShadowTrace.getCurrentSections().isEmpty())
    }

    @Test
    fun showInAppStartsActivityForActivityType() {
        InAppController.currentlyDisplaying = null
        CtMetaData.appForeground = true
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        CtMetaData.setCurrentActivity(activity)
        val controller = InAppController(app, CtCoreState.Config("acct"))
        // The JSON is turned into a notification; an interstitial type is shown by starting an
        // activity from the given one.
        cb(controller, JSONObject("""{"id":"n1","type":"interstitial"}""")).showInApp(activity)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(InAppNotificationActivity::class.java.name, started.component!!.className)
        // The started activity gets the parsed notification under the "inApp" extra.
        assertEquals("n1", started.getParcelableExtra<CTInAppNotification>("inApp")!!.id)
        // This class has no @After, so the static state is cleared here.
        CtMetaData.setCurrentActivity(null)
        InAppController.currentlyDisplaying = null
    }

    @Test
    fun frameOptionsPickFormatAndReconfigureOnlyOnChange() {
        val renderer = PreviewHost.Renderer(Size(640, 480), Any(), Any())
        cb(PreviewHost(renderer), PreviewSettings(true)).applyFrameOptions(FrameSourceInfo(true))
        // The first call picks YUV and configures the renderer at its own size.
        assertEquals(FrameFormat.YUV to Size(640, 480), renderer.configuredFormat to renderer.configuredSize)
        // The size is cleared so the next call shows whether it configures again.
        renderer.configuredSize = null
        cb(PreviewHost(renderer), PreviewSettings(true)).applyFrameOptions(FrameSourceInfo(true))
        // Same options as before, so the renderer is not configured again.
        assertNull(renderer.configuredSize)
        cb(PreviewHost(renderer), PreviewSettings(true)).applyFrameOptions(FrameSourceInfo(false))
        // When the source flag is false, the DEFAULT format is chosen.
        assertEquals(FrameFormat.DEFAULT, renderer.configuredFormat)
    }

    @Test
    fun eventsPairedWithHubTimes() {
        val hub = AnalyticsEventHub().apply { eventTimes[1] = EventTime(null, null) }
        val player = PlayerHandle()
        val flags = EventFlags(1)
        val listener = PlaybackMetricsListener()
        // writeTo sends the player along with an events object built from the flags and the hub's
        // event times.
        cb(hub, player).writeTo(listener, flags)
        val (who, events) = listener.received.single()
        assertSame(player, who)
        assertSame(flags, events.flags)
        // The hub's map itself is passed, not a copy.
        assertSame(hub.eventTimes, events.eventTimes)
    }

    @Test
    fun codecMatchesOwnOrAlternativeTypeWhenSupportedAndFunctional() {
        val format = Format("video/dolby-vision", 1920, 1080, 30f)
        // A dolby-vision format matches an hevc codec that meets its size and frame rate; the
        // result is 1.
        assertEquals(1, cb(app, format).matches(CodecInfo("video/hevc", 4096, 2160, 60f)))
        assertEquals(1, cb(app, format).matches(CodecInfo("video/dolby-vision", 4096, 2160, 60f)))
        // A different type gives 0, and so does a codec below the format's resolution or frame
        // rate.
        assertEquals(0, cb(app, format).matches(CodecInfo("video/avc", 4096, 2160, 60f)))
        assertEquals(0, cb(app, format).matches(CodecInfo("video/hevc", 1280, 720, 60f)))
        assertEquals(0, cb(app, format).matches(CodecInfo("video/hevc", 4096, 2160, 24f)))
    }

    @Test
    fun tileFromListOrFallback() {
        val data = byteArrayOf(1)
        val fallback = byteArrayOf(2)
        val tiles = listOf(listOf(1, 2, 3, data))
        // A list entry whose first three values equal the requested coordinates supplies the tile
        // data.
        assertSame(data, cb(tiles, fallback).getTile(1, 2, 3)!!.data)
        // With no matching entry, the fallback bytes are used.
        assertSame(fallback, cb(tiles, fallback).getTile(0, 2, 3)!!.data)
    }
}
