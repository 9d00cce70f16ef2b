/*
 * Exercises TaggedTask, whose invoke works on its payload according to the tag byte given at
 * construction; run builds one and invokes it at once. Each test pairs a tag with the payload type
 * that tag expects and checks the returned value or side effect. These range from plain accessors
 * to request building, HTTP/2 frame writing, analytics events, update requests, flows, IPv6 text
 * and the fallback for an unlisted tag.
 */
package unnamed

import android.location.Location
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.InputMethodManager
import androidx.biometric.internal.ui.FingerprintDialogActivity
import com.amplifyframework.foundation.store.EncryptedKeyValueRepository
import com.amplifyframework.statemachine.codegen.data.IdToken
import io.intercom.android.sdk.m5.preview.data.IntercomPreviewArgs
import io.intercom.android.sdk.m5.preview.ui.IntercomPreviewActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import okhttp3.Request
import okio.Buffer
import okio.ForwardingSink
import okio.buffer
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
import org.robolectric.shadows.ShadowLog
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.time.Instant
import java.util.Base64
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class TaggedTaskTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun run(payload: Any?, tag: Int) = TaggedTask(payload, tag.toByte()).invoke()

    @Test
    fun plainTags() {
        val anchor = OffsetAnchor()
        assertEquals(AnchoredOffset(anchor, 0f), run(anchor, 0))
        var computed = 0
        // Tag 1 computes once and caches the result: the second run returns 1 again instead of 2.
        val holder = LazyValueHolder { ++computed }
        assertEquals(1, run(holder, 1))
        assertEquals(1, run(holder, 1))
        assertEquals("Canonical request:\nGET\n/\n", run(CanonicalRequest("GET\n/\n"), 2))
        val transport = Transport()
        val client = run(ClientSettings(transport, "opts"), 3) as SettingsClient
        assertSame(transport, client.transport)
        assertEquals("opts", client.options)
        // Tag 4 returns the table entry under key 34, not the one under 3.
        assertEquals("tok", run(TokenOwner(TokenOwner.Table(mapOf(34 to "tok", 3 to "other"))), 4))
        var closed = false
        // Tag 5 closes the resource and returns Unit.
        assertSame(Unit, run(ClosableResource(Closeable { closed = true }), 5))
        assertTrue(closed)
        val payload = Any()
        assertSame(payload, run(payload, 6))
        val cached = CachedInstance()
        assertSame(cached, run(cached, 18))
    }

    @Test
    fun credentialsExpiration() {
        val prefix = "obtained credentials from container metadata service; expiration="
        val expiring = BasicCredentials(Timestamp(Instant.parse("2026-01-02T03:04:05Z")))
        assertEquals(prefix + "2026-01-02T03:04:05Z", run(expiring, 7))
        assertEquals(prefix + "null", run(BasicCredentials(null), 7))
    }

    @Test
    fun amplifyAccessors() {
        val repository = EncryptedKeyValueRepository(context, "store")
        // Tag 8 returns the preferences file named after the repository, opened in mode 0.
        assertSame(context.getSharedPreferences("store", 0), run(repository, 8))
        val payload = Base64.getUrlEncoder().withoutPadding().encodeToString("""{"sub":"u1"}""".toByteArray())
        // Tag 19 decodes the middle dot-separated part of the token as unpadded URL-safe Base64
        // JSON and returns its claims as a map.
        assertEquals("u1", (run(IdToken("h.$payload.s"), 19) as Map<*, *>)["sub"])
    }

    @Test
    fun actionRunsThroughBothConstructors() {
        var runs = 0
        val action = Action { runs++ }
        // Tag 9 and the ActionTag constructor each run the action once and return true.
        assertEquals(true, run(action, 9))
        assertEquals(true, TaggedTask(action, ActionTag).invoke())
        assertEquals(2, runs)
    }

    @Test
    fun fileLeavesOpenPaths() {
        val file = File("some.txt")
        ActiveFiles.openPaths.add(file.absolutePath)
        // Tag 10 removes the file's absolute path from openPaths.
        run(file, 10)
        assertFalse(file.absolutePath in ActiveFiles.openPaths)
    }

    @Test
    fun waitsForStartupGate() {
        val gate = StartupGate()
        Thread { Thread.sleep(50); gate.latch.countDown() }.start()
        // Tag 12 blocks on the latch until the other thread counts it down, then returns Unit.
        assertSame(Unit, run(gate, 12))
        assertEquals(0, gate.latch.count)
        // With the interrupt flag already set, the wait throws InterruptedException at once.
        Thread.currentThread().interrupt()
        assertThrows(InterruptedException::class.java) { run(StartupGate(), 12) }
    }

    @Test
    fun wrongPayloadFails() {
        assertThrows(ClassCastException::class.java) { run("text", 0) }
    }

    @Test
    fun webViewListenerCleared() {
        val callback = WebViewCallback().apply { listener = Any() }
        // Tag 13 clears the callback's listener.
        run(WebViewBridge(callback), 13)
        assertNull(callback.listener)
    }

    @Test
    fun cameraFeatureIndexes() {
        // Each feature maps to its position in entries.
        assertEquals(listOf(0, 1, 2, 3, 4), CameraFeature.entries.map { run(FeatureHolder(it), 15) })
    }

    @Test
    fun requestForParams() {
        // Tag 16 builds a POST to the given URL with the second string as its body.
        val request = run(RequestParams("https://example.test/items", "{}"), 16) as Request
        assertEquals("POST", request.method)
        assertEquals("https://example.test/items", request.url.toString())
        assertEquals("{}", Buffer().also { request.body!!.writeTo(it) }.readUtf8())
    }

    @Test
    fun http2Ping() {
        val output = Buffer()
        val session = Http2Session(output)
        run(session, 17)
        assertEquals("000008" + "06" + "00" + "00000000" + "00000002" + "00000000", output.readByteString().hex())
        // A successful write leaves closedWith null.
        assertNull(session.closedWith)
        // This sink's write throws. The IOException does not escape: run returns Unit, and the
        // session is closed with PROTOCOL_ERROR.
        val failing = Http2Session((object : ForwardingSink(Buffer()) {
            override fun write(source: Buffer, byteCount: Long) = throw IOException("down")
        }).buffer())
        assertSame(Unit, run(failing, 17))
        assertEquals(StreamErrorCode.PROTOCOL_ERROR, failing.closedWith)
    }

    @Test
    fun appLaunchedEvent() {
        // The router's first set sends the event to local batches, and the second sends it to
        // remote batches with flag true. The event carries the package name and the tracker's last
        // location.
        val session = AnalyticsSession(context, EventRouter(setOf("App Launched"), emptySet()))
        val location = Location("gps")
        session.locationTracker.lastLocation = location
        run(session, 20)
        val event = session.localBatches.single().single() as AnalyticsEvent
        assertEquals("App Launched", event.name)
        assertEquals(context.packageName, event.properties["App Package"])
        assertSame(location, event.location)
        assertTrue(session.remoteBatches.isEmpty())
        val remote = AnalyticsSession(context, EventRouter(emptySet(), setOf("App Launched")))
        run(remote, 20)
        assertEquals(true, remote.remoteBatches.single().second)
        assertTrue(remote.localBatches.isEmpty())
    }

    @Test
    fun completeUpdate() {
        val binding = ServiceBinding(Handler(Looper.getMainLooper()))
        // The update request is posted to the binding's handler, so it is recorded only after the
        // looper idles.
        run(UpdateController(UpdateManager(context, UpdateService(binding))), 21)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(context.packageName), binding.completeUpdateRequests)
        // Without a binding, an onError(-9) line is logged under PlayCore.
        run(UpdateController(UpdateManager(context, UpdateService(null))), 21)
        assertTrue(ShadowLog.getLogsForTag("PlayCore").any { it.msg == "AppUpdateService : onError(-9)" })
        // With no manager, run just returns Unit.
        assertSame(Unit, run(UpdateController(null), 21))
    }

    @Test
    fun scopedFlowOverHolder() {
        val job = Job()
        val state = StateStore(2)
        // Tag 22 maps the store's values through the lambda into a flow. The Unconfined dispatcher
        // applies each change before the next line, so 2 gives 20 and 3 gives 30.
        val flow = run(FlowHolder(TaskScope(Dispatchers.Unconfined + job), state) { (it as Int) * 10 }, 22) as ScopedFlow
        assertEquals(20, flow.flow.value)
        state.values.value = 3
        assertEquals(30, flow.flow.value)
        job.cancel()
    }

    @Test
    fun immutableItemsCopy() {
        val items = mutableListOf<Any?>(1, 2)
        @Suppress("UNCHECKED_CAST")
        val copy = run(ItemProvider(items), 23) as MutableList<Any?>
        items.add(3)
        assertEquals(listOf(1, 2), copy)
        assertThrows(UnsupportedOperationException::class.java) { copy.add(4) }
    }

    @Test
    fun viewServices() {
        val view = View(context)
        // Tag 24 yields the input method service, and tag 28 yields an input connection.
        assertTrue(run(ViewReference(view), 24) is InputMethodManager)
        assertTrue(run(InputHost(view), 28) is BaseInputConnection)
    }

    @Test
    fun viewModels() {
        val fingerprint = Robolectric.buildActivity(FingerprintDialogActivity::class.java).setup().get()
        // Tag 11 returns the activity's default view model factory.
        assertSame(fingerprint.defaultViewModelProviderFactory, run(fingerprint, 11))
        val uri = Uri.parse("content://files/1")
        val intent = android.content.Intent(context, IntercomPreviewActivity::class.java)
            .putParcelableArrayListExtra(IntercomPreviewArgs.EXTRA, arrayListOf(uri))
        val preview = Robolectric.buildActivity(IntercomPreviewActivity::class.java, intent).setup().get()
        // Tag 25 gets or creates a PreviewViewModel from the store, with the URIs taken from the
        // intent extra; later runs return that same instance.
        val model = run(preview, 25) as PreviewViewModel
        assertEquals(listOf(uri), model.args.uris)
        assertSame(model, run(preview, 25))
        assertSame(model, preview.viewModelStore["androidx.lifecycle.ViewModelProvider.DefaultKey:unnamed.PreviewViewModel"])
    }

    /**
     * Segment n fills bytes 2n and 2n+1, high half first: 0xc0a8 becomes 0xc0 then 0xa8, since
     * toByte keeps the low eight bits.
     */
    private fun ipv6(vararg segments: Int, scopeId: String? = null) =
        Ipv6Address(ByteArray(16) { (segments[it / 2] shr (if (it % 2 == 0) 8 else 0)).toByte() }, scopeId)

    @Test
    fun ipv6Text() {
        // Tag 26 compresses the longest run of zero segments. In 1:0:0:2::3 the run of three wins
        // over the run of two. With two equal runs, as in fe80, the first is compressed, and a
        // single zero is left as is. An ffff prefix prints the tail as dotted IPv4, and a scope ID
        // follows %.
        assertEquals("::", run(Ipv6Address.ANY, 26))
        assertEquals("::1", run(Ipv6Address.LOOPBACK, 26))
        assertEquals("::1%eth0", run(ipv6(0, 0, 0, 0, 0, 0, 0, 1, scopeId = "eth0"), 26))
        assertEquals("::ffff:192.168.1.2", run(ipv6(0, 0, 0, 0, 0, 0xffff, 0xc0a8, 0x0102), 26))
        assertEquals("1:0:0:2::3", run(ipv6(1, 0, 0, 2, 0, 0, 0, 3), 26))
        assertEquals("fe80::2:0:0:3:4", run(ipv6(0xfe80, 0, 0, 2, 0, 0, 3, 4), 26))
        assertEquals("1:0:2:3:4:5:6:7", run(ipv6(1, 0, 2, 3, 4, 5, 6, 7), 26))
    }

    @Test
    fun cancelsPendingTask() {
        val job = Job()
        // Tag 27 cancels the pending task's job; with no pending task it returns Unit.
        run(TaskHost().apply { pendingTask = PendingTask(job) }, 27)
        assertTrue(job.isCancelled)
        assertSame(Unit, run(TaskHost(), 27))
    }

    @Test
    fun otherTagsMakeBackgroundService() {
        val executor = Executors.newSingleThreadExecutor()
        val handler = Handler(Looper.getMainLooper())
        // An unlisted tag builds a BackgroundService holding the triple's three values.
        val service = run(ObjectTriple(context, executor, handler), -1) as BackgroundService
        assertSame(context, service.context)
        assertSame(executor, service.executor)
        assertSame(handler, service.handler)
        executor.shutdown()
    }
}
