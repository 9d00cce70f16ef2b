/*
 * Robolectric tests build TaggedCallback objects through cb with two payload objects and a kind
 * byte, call one callback method on each, and check what that call did to the objects it carries.
 * The decoder helper wires a DecodeConsumer to fakes that write into the shared events log and the
 * delivered field, so the decode tests assert on the exact order of listener and consumer calls.
 * Other tests use static state on InAppController, CtMetaData, FeatureGate and FeatureTracker.
 * reset() clears the first two after every test so queued notifications, the foreground flag and
 * the current activity do not carry into the next test.
 */
package unnamed

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.media3.common.Format
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.ReferrerDetails
import com.clevertap.android.sdk.inapp.CTInAppNotification
import com.huawei.agconnect.common.api.HaBridge
import com.huawei.agconnect.common.api.HaSyncCallBack
import com.huawei.hmf.tasks.Task
import io.ably.lib.rest.Auth
import io.ably.lib.types.ErrorInfo
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.concurrent.Executor
import javax.imageio.ImageIO
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.annotation.GraphicsMode

/**
 * Takes the kind as an Int so tests can pass plain literals; toByte keeps only the low eight bits,
 * which leaves every kind used here (0, 1, 8, 17) unchanged.
 */
private fun cb(first: Any?, second: Any?, kind: Int = 0) = TaggedCallback(first, second, kind.toByte())

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TaggedCallbackSecondTest {
    private val app = RuntimeEnvironment.getApplication()
    // Ordered log of listener and consumer calls; tests compare whole lists, so an extra, missing
    // or reordered call fails them.
    private val events = ArrayList<String>()
    // Last status and image passed to onNewResult; it stays null when no result was delivered,
    // which the failure test relies on.
    private var delivered: Pair<Int, CloseableImage?>? = null

    // Returns the producer alongside the consumer because tests pass it as the second payload of
    // cb; mode defaults to ALWAYS, and only the failure test uses NEVER.
    private fun decoder(mode: DownsampleMode = DownsampleMode.ALWAYS): Pair<DecodeConsumer, DecodeProducer> {
        val producer = DecodeProducer(mode, false)
        val consumer = object : DecodeConsumer.Consumer {
            override fun onNewResult(status: Int, reference: CloseableRef) {
                // Keeps the status flags and the image so tests can read its extras and closed
                // state after the call returns.
                delivered = status to reference.get() as CloseableImage?
            }

            override fun onFailure(t: Throwable) {
                // Only the text before the first colon is kept, so the logged entry stays the same
                // whatever detail follows the colon.
                events.add("consumer " + t.message!!.substringBefore(':'))
            }
        }
        val listener = object : DecodeConsumer.Listener {
            override fun onProducerStart(context: DecodeConsumer.ProducerContext, producerName: String) {
                events.add("start")
            }

            override fun onProducerFinishWithSuccess(context: DecodeConsumer.ProducerContext, producerName: String, extras: Map<String, String>?) {
                // A success is expected to carry extras with a sampleSize entry; a 4100 by 8 image
                // decoded in ALWAYS mode logs "success 4".
                events.add("success " + extras!!["sampleSize"])
            }

            override fun onProducerFinishWithFailure(context: DecodeConsumer.ProducerContext, producerName: String, t: Throwable, extras: Map<String, String>?) {
                events.add("failure " + t.message!!.substringBefore(':'))
            }
        }
        // Decode metadata such as image_format ends up in this context's extras as well as in the
        // delivered image's extras.
        val context = DecodeConsumer.ProducerContext(DecodeConsumer.ImageRequest(Uri.parse("file:///a.jpg")))
        return DecodeConsumer(producer, context, consumer, listener, DecodeConsumer.Options(Bitmap.Config.ARGB_8888), 3) to producer
    }

    // Encodes a blank image of the given size with ImageIO, so its header holds real dimensions;
    // type picks the writer, for example "jpg" or "png".
    private fun encodedImage(width: Int, height: Int, type: String = "jpg"): EncodedImage {
        val out = ByteArrayOutputStream()
        ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), type, out)
        return EncodedImage(out.toByteArray())
    }

    @After
    fun reset() {
        // The queue and the currently displayed notification are static, so without this a
        // notification left by one test would be queued or shown in the next.
        InAppController.pendingNotifications.clear()
        InAppController.currentlyDisplaying = null
        CtMetaData.appForeground = false
        CtMetaData.setCurrentActivity(null)
    }

    @Test
    fun gateClearedBeforeResultDelivered() {
        // The gate starts pending so the test can see whether resetState clears it before or after
        // the sink runs.
        val gate = RequestGate().apply { pending = true }
        var pendingSeen: Boolean? = null
        // The sink records the flag at the moment the result reaches it.
        cb(gate, ResultSink { pendingSeen = gate.pending }).resetState(StatusResult(0))
        // Expects false, not null: null would mean the sink never ran, and true would mean the
        // gate was cleared only after delivery.
        assertEquals(false, pendingSeen)
    }

    @Test
    fun decodeDownsamplesAndDelivers() {
        // The same checks run for a JPEG and a PNG input; events is cleared each round, and
        // delivered is simply overwritten.
        for ((type, format) in listOf("jpg" to "JPEG", "png" to "PNG")) {
            events.clear()
            val (decoder, producer) = decoder()
            // 4100 pixels wide, so ALWAYS mode downsamples; the success extras report sample size
            // 4.
            val image = encodedImage(4100, 8, type)
            cb(decoder, producer).decodeImage(image, 1)
            assertEquals(listOf("start", "success 4"), events)
            // The status passed in was 1; the delivered status must also have the 0x10 bit set.
            assertEquals(1 or 0x10, delivered!!.first)
            // The detected format name must be written both to the producer context and to the
            // delivered image.
            assertEquals(format to format, decoder.producerContext.extras["image_format"] to delivered!!.second!!.extras["image_format"])
            assertEquals(4100 to 8, delivered!!.second!!.extras["encoded_width"] to delivered!!.second!!.extras["encoded_height"])
            // After a successful decode the input is closed, the decoder is finished and the
            // delivered image is closed too.
            assertTrue(image.isClosed && decoder.isFinished && delivered!!.second!!.isClosed)
        }
    }

    @Test
    fun decodeRefusesTooBigImageBeforeStart() {
        val (decoder, producer) = decoder()
        // The array holds only a header and no pixel data, so the test passes only if the image is
        // refused before decoding starts.
        val header = byteArrayOf(-1, -40, -1, -64, 0, 17, 8, 0x4e, 0x20, 0x4e, 0x20, 3, 0, 0, 0, 0, 0, 0, 0, 0)
        val image = EncodedImage(header)
        cb(decoder, producer).decodeImage(image, 1)
        // There is no "start" entry: the refusal happens before onProducerStart, yet both the
        // listener and the consumer are told.
        assertEquals(listOf("failure Image is too big to attempt decoding", "consumer Image is too big to attempt decoding"), events)
        // On this early path the input is left open, unlike the failure after start.
        assertFalse(image.isClosed)
    }

    @Test
    fun decodeFailureReachesListenerAndClosesImage() {
        // NEVER mode avoids downsampling, so the garbage bytes reach the decoder itself.
        val (decoder, producer) = decoder(DownsampleMode.NEVER)
        val image = EncodedImage(byteArrayOf(1, 2, 3, 4))
        cb(decoder, producer).decodeImage(image, 1)
        // Here start is logged first, then the failure goes to the listener and then to the
        // consumer.
        assertEquals(listOf("start", "failure Failed to decode image", "consumer Failed to decode image"), events)
        // A decode that fails after starting closes the input and delivers nothing.
        assertTrue(image.isClosed)
        assertNull(delivered)
    }

    @Test
    fun intermediateKnownFormatIsNotDecoded() {
        val (decoder, producer) = decoder()
        val image = encodedImage(4, 4)
        // Status 0 lacks the 1 bit that the other tests pass; with a known format, no producer
        // event fires and the input stays open.
        cb(decoder, producer).decodeImage(image, 0)
        assertTrue(events.isEmpty())
        assertFalse(image.isClosed)
    }

    @Test
    fun loadFormatGoesToSlotOfTrackType() {
        val listener = PlaybackMetricsListener()
        val video = Format("video/avc")
        val audio = Format("audio/mp4a-latm")
        // LoadDataInfo carries a track type and a format; the events must fill the slot that
        // matches the track type.
        cb(EventTime("timeline", "period"), LoadDataInfo(2, video)).invoke(listener)
        cb(EventTime("timeline", "period"), LoadDataInfo(1, audio)).invoke(listener)
        // This event has no period id, and the text slot must stay empty afterwards.
        cb(EventTime("timeline", null), LoadDataInfo(3, video)).invoke(listener)
        assertSame(video, listener.pendingVideoFormat!!.format)
        // Events with the same timeline and period get the same session id in both slots.
        assertEquals(listener.pendingVideoFormat!!.sessionId, listener.pendingAudioFormat!!.sessionId)
        assertSame(audio, listener.pendingAudioFormat!!.format)
        assertNull(listener.pendingTextFormat)
    }

    @Test
    fun trackingStartsOnceAndThrowablesGoToCrashShield() {
        // The feature is enabled and the started flag cleared, so the first qualifying call can
        // begin tracking.
        FeatureGate.state = FeatureGate.State(true)
        FeatureTracker.started = false
        // A direct executor runs the tracking work inline, so the results can be checked right
        // after each call.
        SdkCore.setExecutor(DirectExecutor.INSTANCE)
        // Settings false is skipped, app-1 starts tracking, and app-2 is ignored because tracking
        // has already started.
        cb(AppSettings(false), "app-0").startTracking()
        cb(AppSettings(true), "app-1").startTracking()
        cb(AppSettings(true), "app-2").startTracking()
        assertEquals("app-1", FeatureTracker.INSTANCE.trackedAppId)
        FeatureTracker.started = false
        // This executor throws on submit, so the error happens inside startTracking.
        SdkCore.setExecutor(Executor { error("rejected") })
        cb(AppSettings(true), "app-3").startTracking()
        // The error is recorded against the tracker in CrashShield instead of reaching the test;
        // remove also clears that entry.
        assertTrue(CrashShield.crashingObjects.remove(FeatureTracker.INSTANCE))
        // The failed attempt leaves the earlier tracked id in place.
        assertEquals("app-1", FeatureTracker.INSTANCE.trackedAppId)
    }

    @Test
    fun foregroundUpdateRunsUnlessCancelled() {
        val completer = FutureCompleter()
        // The call returns the label "setForegroundAsync"; with a direct executor, the completer
        // is done and the foreground map updated right away.
        assertEquals("setForegroundAsync", cb(DirectExecutor.INSTANCE, ForegroundRequest("w1", 5)).startForeground(completer))
        assertTrue(completer.isDone && ForegroundRequest.foreground["w1"] == 5)
        val queued = ArrayList<Runnable>()
        val cancelled = FutureCompleter()
        // The executor only queues the task, so the completer can be cancelled before the task
        // runs.
        cb(Executor { queued.add(it) }, ForegroundRequest("w2", 6)).startForeground(cancelled)
        cancelled.cancel()
        queued.forEach { it.run() }
        // The queued task sees the cancellation and does not record the w2 entry.
        assertTrue(cancelled.isCancelled && !ForegroundRequest.foreground.containsKey("w2"))
    }

    @Test
    fun hmfTaskRoutesByKind() {
        val bridge = HaBridge()
        val bundle = Bundle()
        // With kind 0, completing the task logs the event name and bundle on the bridge that the
        // task holds.
        cb("purchase", bundle).onComplete(Task<Any>(bridge, null))
        assertEquals(listOf("purchase" to bundle), bridge.events)
        var synced: Boolean? = null
        // With kind 17, completion syncs the bridge carried as the first payload and reports the
        // result to the sync callback.
        cb(bridge, object : HaSyncCallBack {
            override fun onResult(success: Boolean) { synced = success }
        }, 17).onComplete(Task<Any>(null, null))
        // One sync is counted, and the callback gets success true.
        assertEquals(true to 1, synced to bridge.syncs)
    }

    // Uses the direct executor so referrer handling finishes inside onSuccess.
    private fun coreState() = CtCoreState(CtMetaData(), CtCoreState.Config("acct"), CtCoreState.Analytics(), CtCoreState.Executors(DirectExecutor.INSTANCE))

    @Test
    fun referrerPushedAndStored() {
        val state = coreState()
        // Kind 0 with referrer details: the referrer string is parsed into one installReferrers
        // map, and both timestamps and the sent flag are stored.
        cb(ObjectRef(state), InstallReferrerClient(null), 0).onSuccess(ReferrerDetails("utm_source=play&utm_medium=cpc", 10, 20))
        assertEquals("play", state.analyticsManager.installReferrers.single()["utm_source"])
        assertEquals(Triple(10L, 20L, true), Triple(state.metaData.referrerClickTime, state.metaData.installBeginTime, state.metaData.referrerDataSent))
    }

    @Test
    fun referrerNullPointerResetsFlagAndEndsConnection() {
        val state = coreState()
        // Starts true so the test can show that the failure path resets it.
        state.metaData.referrerDataSent = true
        // A null referrer string is passed both to the client and to onSuccess.
        val details = ReferrerDetails(null, 1, 2)
        val client = InstallReferrerClient(details)
        cb(ObjectRef(state), client, 0).onSuccess(details)
        // With no referrer string, the sent flag goes back to false.
        assertFalse(state.metaData.referrerDataSent)
        // The connection is also ended, so later reads from the client throw RemoteException.
        assertThrows(android.os.RemoteException::class.java) { client.installReferrer }
    }

    private fun controller() = InAppController(app, CtCoreState.Config("acct"))

    private fun notification(json: String) = CTInAppNotification(JSONObject(json))

    @Test
    fun inAppQueuedWhileAnotherShowsAndFalseMovesOn() {
        CtMetaData.appForeground = true
        val env = controller()
        InAppController.currentlyDisplaying = notification("{}")
        val queued = notification("""{"id":"q","type":"interstitial"}""")
        // While another notification is displaying, the new one is queued instead of shown.
        cb(env, queued, 1).onSuccess(true)
        assertSame(queued, InAppController.pendingNotifications.single())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        CtMetaData.setCurrentActivity(activity)
        InAppController.currentlyDisplaying = null
        // A false result, with a foreground activity and nothing displaying, shows the next queued
        // notification, not the one passed in.
        cb(env, notification("{}"), 1).onSuccess(false)
        assertSame(queued, InAppController.currentlyDisplaying)
        assertTrue(InAppController.pendingNotifications.isEmpty())
    }

    @Test
    fun headerHtmlAddsFragment() {
        CtMetaData.appForeground = true
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        CtMetaData.setCurrentActivity(activity)
        // A custom-html notification positioned as a header goes into a fragment, not an activity.
        val header = notification("""{"id":"h","type":"custom-html","position":"header"}""")
        cb(controller(), header, 1).onSuccess(true)
        val fragment = activity.supportFragmentManager.findFragmentByTag("custom-html")
        assertTrue(fragment is HtmlHeaderFragment)
        // The fragment is tagged "custom-html" and carries the notification under the "inApp"
        // argument.
        assertEquals("h", fragment!!.arguments!!.getParcelable<CTInAppNotification>("inApp")!!.id)
    }

    @Test
    fun builtInTemplatesOpenLinkOrLaunchReviewAndEnd() {
        CtMetaData.appForeground = true
        CtMetaData.setCurrentActivity(Robolectric.buildActivity(Activity::class.java).setup().get())
        val env = controller()
        val host = BuiltInPresenter.Host(app, env.logger, ReviewLibraryProbe(), PushPermissionPrompter())
        // Presenter kind 0 opens the link given under the Android entry of the template vars.
        env.templatesManager.templates["open-url"] = CustomTemplate("open-url", TemplateType.FUNCTION, BuiltInPresenter(0, host))
        cb(env, notification("""{"type":"custom-code","template":{"name":"open-url","vars":{"Android":"https://shop.test/x"}}}"""), 1).onSuccess(true)
        assertEquals(Uri.parse("https://shop.test/x"), shadowOf(app).nextStartedActivity.data)
        // After the function template runs, no template context is left active and no notification
        // counts as displayed.
        assertTrue(env.templatesManager.activeContexts.isEmpty())
        assertNull(InAppController.currentlyDisplaying)
        // Presenter kind 1 launches the review flow.
        env.templatesManager.templates["review"] = CustomTemplate("review", TemplateType.FUNCTION, BuiltInPresenter(1, host))
        cb(env, notification("""{"type":"custom-code","template":{"name":"review"}}"""), 1).onSuccess(true)
        // The review flow is launched with the current activity and the app's package name.
        assertEquals(CtMetaData.currentActivity() to app.packageName, com.google.android.play.core.review.ReviewManager.launched)
        assertTrue(env.templatesManager.activeContexts.isEmpty())
    }

    @Test
    fun authUpdateGoesToRenewCallback() {
        var got: List<Any?>? = null
        val token = Auth.TokenDetails("t")
        val error = ErrorInfo()
        cb(object : Auth.RenewAuthResult {
            override fun onCompletion(success: Boolean, tokenDetails: Auth.TokenDetails?, errorInfo: ErrorInfo?) {
                got = listOf(success, tokenDetails, errorInfo)
            }
        }, token).onUpdate(false, error)
        assertEquals(listOf(false, token, error), got)
    }

    @Test
    fun workerResultResolvedFromReference() {
        val worker = CodecWorker(mapOf("avc" to "c2.android.avc.decoder"))
        // run looks up the key held by the ObjectRef in the worker's map and completes
        // pendingResult with the value found.
        cb(worker, ObjectRef("avc")).run()
        assertEquals("c2.android.avc.decoder", worker.pendingResult.get())
    }
}
