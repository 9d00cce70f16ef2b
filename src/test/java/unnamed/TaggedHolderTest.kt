/*
 * Covers TaggedHolder payloads that wrap callbacks and small values. These include a byte-tag
 * constructor picking a value, arc rows built from sampled data, result and error callbacks, and
 * server call outcomes posted to the main looper. Also covered are link opening, leak logging,
 * install-referrer storage and a settings continuation. Robolectric supplies the application
 * context, main looper, shared preferences and captured logs that the assertions read.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.media.MediaCodec
import android.os.Looper
import android.util.Log
import android.view.View
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.ReferrerDetails
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.IOException
import java.nio.channels.Pipe
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableStateFlow

@RunWith(RobolectricTestRunner::class)
class TaggedHolderTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun byteConstructorPicksThePayload() {
        // Per tag: 0x0c gives a MutableStateFlow starting at UNINITIALIZED, and 0x0d gives the
        // shared SharedInstance. 0x16 gives a new AtomicBoolean set to false on each construction,
        // and 0x01 gives the preferences opened under the name used below.
        assertSame(StoreStates.UNINITIALIZED, (TaggedHolder(0x0c.toByte()).value as MutableStateFlow<*>).value)
        assertSame(SharedInstance.INSTANCE, TaggedHolder(0x0d.toByte()).value)
        val flag = TaggedHolder(0x16.toByte()).value as AtomicBoolean
        assertFalse(flag.get())
        assertNotSame(flag, TaggedHolder(0x16.toByte()).value)
        val prefs = app.getSharedPreferences("com.facebook.AccessTokenManager.SharedPreferences", Context.MODE_PRIVATE)
        assertSame(prefs, TaggedHolder(0x01.toByte()).value)
    }

    @Test
    fun arcConstructorBuildsOneRowPerInterval() {
        val y = Array(5) { i -> floatArrayOf(i.toFloat(), i + 0.5f, i * 2f, i * 3f) }
        // Five sample times give four intervals and so four rows, with one mode entry per
        // interval. Mode 1 comes out as 1, while the three 3 entries come out as 2, 1 and 2.
        val rows = TaggedHolder(intArrayOf(3, 3, 1, 3), floatArrayOf(0f, 1f, 2f, 3f, 4f), y).value as Array<Array<Arc>>
        assertEquals(listOf(2, 1, 1, 2), rows.map { it[0].mode })
        // Arc k of row i spans times i to i+1 and uses columns 2k and 2k+1 of y. So row 1, arc 1
        // takes (2, 3) from y[1] and (4, 6) from y[2].
        val arc = rows[1][1]
        assertEquals(listOf(1f, 2f, 2f, 3f, 4f, 6f), listOf(arc.t1, arc.t2, arc.x1, arc.y1, arc.x2, arc.y2))
    }

    @Test
    fun statusCallbackAnswersThePendingResult() {
        val result = MethodChannelResult()
        TaggedHolder(result, 0x01).onSuccess()
        assertEquals("User updated", result.result)
        // A failure answers with the numeric code as a string, the message, and details built by
        // the plugin's errorDetails helper.
        TaggedHolder(result, 0x01).onFailure(IntercomError(404, "missing"))
        assertEquals(listOf("404", "missing"), listOf(result.errorCode, result.errorMessage))
        assertEquals(io.maido.intercom.IntercomFlutterPlugin.errorDetails(404, "missing"), result.errorDetails)
    }

    private fun response(code: Int) = ServerResponse(
        Response.Builder().request(Request.Builder().url("http://localhost/").build())
            .protocol(Protocol.HTTP_1_1).code(code).message("m").build()
    )

    @Test
    fun callOutcomesArePostedToTheMainLooper() {
        val callback = CallResultReceiver()
        val holder = TaggedHolder(callback, 0x01)
        holder.onResponse(ServerCall(), response(200))
        // Nothing reaches the callback until the main looper runs its posted work.
        assertEquals(-1, callback.status)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, callback.status)
        val failed = response(500)
        // A 500 response and then an IOException are both posted. After idling, the recorded
        // failure still carries the 500 response and the status is 1.
        holder.onResponse(ServerCall(), failed)
        holder.onFailure(ServerCall(), IOException())
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(failed, callback.failure!!.response)
        assertEquals(1, callback.status)
    }

    @Test
    fun linkOpensWithTheViewsContext() {
        // Starts an ACTION_VIEW activity for the URL through the view's context.
        TaggedHolder(ActivityStarter(), 0x01).openLink(View(app), "https://example.com/a")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://example.com/a", intent.dataString)
    }

    @Test
    fun leakIsLoggedWithTypeAndStack() {
        TaggedHolder(null, 0x01).reportLeak(SharedReference("x"), Exception("boom"))
        // A null value logs <value is null> as its type, and a null throwable is accepted.
        TaggedHolder(null, 0x01).reportLeak(SharedReference(null), null)
        val logs = ShadowLog.getLogsForTag("Fresco").map { it.msg }
        assertTrue(logs[0].startsWith("Finalized without closing: ") && "(type = java.lang.String)" in logs[0] && "boom" in logs[0])
        assertTrue("(type = <value is null>)" in logs[1])
    }

    @Test
    fun getWrapsTheTargetAnew() {
        val target = SuppliedTarget()
        val holder = TaggedHolder(HeldTarget(target), 0x01)
        val first = holder.get() as TargetWrapper
        assertSame(target, first.target)
        // Each get builds a new wrapper around the same target.
        assertNotSame(first, holder.get())
    }

    @Test
    fun errorsAndResultsRouteByKind() {
        val result = MethodChannelResult()
        TaggedHolder(PluginHandler(PendingCall(result)), 0x01).onError(IllegalStateException("bad"))
        assertEquals("bad", result.errorMessage)
        result.result = "pending"
        // With tag 0x13, onSuccess answers with null rather than its argument, replacing
        // "pending".
        TaggedHolder(PluginHandler(PendingCall(result)), 0x13).onSuccess("x")
        assertNull(result.result)

        val replies = ArrayList<Result<Long?>>()
        val reply = TaggedHolder({ r: Result<Long?> -> replies.add(r) }, 0x07)
        // Tag 0x07 widens 5 to Long and turns a CancellationException into success(null). Any
        // other exception becomes a failure carrying that exception.
        reply.onSuccess(5)
        reply.onFailure(CancellationException())
        val e = IOException()
        reply.onFailure(e)
        assertEquals(listOf(Result.success(5L), Result.success(null), Result.failure<Long?>(e)), replies)

        val codec = CodecErrorReporter()
        val holder = TaggedHolder(ErrorReporterHolder(codec), 0x10)
        val ctor = MediaCodec.CodecException::class.java.getDeclaredConstructor(Int::class.java, Int::class.java, String::class.java)
        ctor.isAccessible = true
        // The codec exception built with codes 1 and 1 records 1; the IOException that follows
        // records 0.
        holder.onFailure(ctor.newInstance(1, 1, "codec"))
        assertEquals(1, codec.code)
        holder.onFailure(e)
        assertEquals(0, codec.code)

        val sink = Pipe.open().sink()
        // A failure closes the wrapped channel sink.
        TaggedHolder(sink, 0x01).onFailure(e)
        assertFalse(sink.isOpen)
    }

    @Test
    fun installReferrerIsStoredAndMarked() {
        val prefs = app.getSharedPreferences("com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE)
        val client = InstallReferrerClient(ReferrerDetails("utm_source=facebook", 0, 0))
        // On OK, the referrer string and the updated flag are written, and reading installReferrer
        // afterwards fails.
        TaggedHolder(client, 0x01).onInstallReferrerSetupFinished(InstallReferrerClient.InstallReferrerResponse.OK)
        assertEquals("utm_source=facebook", prefs.getString("install_referrer", null))
        assertTrue(prefs.getBoolean("is_referrer_updated", false))
        assertTrue(runCatching { client.installReferrer }.isFailure)

        prefs.edit().clear().commit()
        val other = TaggedHolder(InstallReferrerClient(ReferrerDetails("organic", 0, 0)), 0x01)
        // Once this holder is listed in crashingObjects, its callback writes nothing.
        WeakCrashShield.crashingObjects.add(other)
        other.onInstallReferrerSetupFinished(InstallReferrerClient.InstallReferrerResponse.OK)
        assertFalse(prefs.contains("is_referrer_updated"))
        // FEATURE_NOT_SUPPORTED still marks the referrer as updated but stores no string.
        TaggedHolder(InstallReferrerClient(null), 0x01)
            .onInstallReferrerSetupFinished(InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED)
        assertTrue(prefs.getBoolean("is_referrer_updated", false))
        assertNull(prefs.getString("install_referrer", null))
    }

    @Test
    fun thenRunsTheControllerStepsOnlyWithSettings() {
        val controller = CrashReportController()
        val holder = TaggedHolder(SettingsDataProvider(controller), 0x01)
        // Null settings give a completed task with a null result, leave the controller untouched
        // and log a warning.
        val none = holder.then(null)!!
        assertTrue(none.isComplete && none.result == null && controller.steps.isEmpty())
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").any { it.type == Log.WARN })
        val task = holder.then(CrashlyticsSettings())!!
        // With settings present, the three controller steps run in this order.
        assertEquals(listOf("logAppExceptionEvents", "reportSender.sendReports", "unsentReportsHandled.complete"), controller.steps)
        assertTrue(task.isComplete && task.result == null)
    }

    @Test
    fun featureGroupPrintsItsFeatures() {
        assertEquals("ResolvedFeatureGroup(features=[a, b])", TaggedHolder(linkedSetOf("a", "b"), 0).toString())
    }
}
