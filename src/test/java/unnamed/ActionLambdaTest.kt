/*
 * Exercises ActionLambda, a single callable class whose behaviour is picked by a trailing kind
 * byte or by the constructor used, one test per kind. Each test builds the lambda from small fakes
 * such as SnapshotState, FloatBox, RouteGraphBuilder or LazyContentScope. It then invokes it with
 * the argument that kind expects, such as a frame scope, an activity result, a graph builder, a
 * nanosecond timestamp or null. Finally it asserts on what the fakes hold afterwards. Robolectric
 * supplies the Application context needed for file URIs and routes. A scope on
 * Dispatchers.Unconfined lets launched work run in place, so effects can be checked as soon as
 * invoke returns.
 */
package unnamed

import android.app.Activity
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import io.intercom.android.sdk.m5.navigation.IntercomRootActivityArgs
import io.intercom.android.sdk.m5.navigation.transitions.TransitionArgs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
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
import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ActionLambdaTest {
    /**
     * Application context from Robolectric, passed to the kinds that need a Context.
     */
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Unconfined starts launched coroutines on the calling thread and runs them up to their first
     * suspension, so their effects are visible right after invoke.
     */
    private val scope = CoroutineScope(Dispatchers.Unconfined)

    @Test fun kind0ClampsAnimationFrame() {
        // Starts at 0; the clamping checks below show the last two arguments acting as the range
        // 0..10.
        val animatable = AnimatedValue(0f, 0f, 10f)
        val end = AnimationValueState(SnapshotState(0f))
        val clamped = BooleanBox()
        val seen = ArrayList<Any?>()
        val lambda = ActionLambda(animatable, end, { a: Any? -> seen.add((a as AnimatedValue).internalState.valueState.value) }, clamped, 0.toByte())
        val inside = AnimationFrameScope(4f)
        // A frame value of 4 lies inside the range, so it is recorded, the frame keeps running and
        // the clamped flag stays false.
        lambda(inside)
        assertTrue(inside.isRunning)
        assertFalse(clamped.value)
        val outside = AnimationFrameScope(12f)
        // A frame value of 12 lies past the upper bound, so the value is pinned to 10, the end
        // state takes 10, the frame is stopped and the clamped flag is set.
        lambda(outside)
        assertEquals(listOf(4f, 10f), seen)
        assertEquals(10f, end.valueState.value)
        assertFalse(outside.isRunning)
        assertTrue(clamped.value)
    }

    @Test fun kind1SubmitsTaskOnOwnersExecutor() {
        val done = CountDownLatch(1)
        var result: Any? = null
        var thread: Thread? = null
        // The listener records the merged value and the thread it ran on, then releases the latch.
        val listener = TaskListener { value, _ -> result = value; thread = Thread.currentThread(); done.countDown() }
        val executor = Executors.newSingleThreadExecutor()
        val owner = ExecutorOwner(executor)
        // The two settings maps are merged, and the identity TaskRequest returns the merged map.
        // The task runs on the owner's executor, so the listener sees {a=1, b=2} off the test
        // thread.
        ActionLambda(owner, TaskSettings(mapOf("a" to 1)), TaskSettings(mapOf("b" to 2)), listener, 1.toByte()).invoke(TaskRequest { it })
        // The wait is bounded so that a task that never runs fails the test instead of hanging it.
        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertEquals(mapOf("a" to 1, "b" to 2), result)
        assertNotSame(Thread.currentThread(), thread)
        executor.shutdown()
    }

    @Test fun kind2TakesActivityResult() {
        var uri: Any? = null
        val pending = SnapshotState("/data/photo.jpg")
        val lambda = ActionLambda({ u: Any? -> uri = u }, context, "com.sol.pay.files", pending)
        // RESULT_OK turns the pending path into a URI under the given authority, hands it to the
        // callback and resets the pending path to an empty string.
        lambda(ActivityResult(Activity.RESULT_OK, null))
        assertEquals(FileUris.uriFor(context, "/data/photo.jpg", "com.sol.pay.files"), uri)
        assertEquals("", pending.value)
        // uri is reset so the next check can tell whether the callback ran at all.
        uri = null
        pending.value = "/data/other.jpg"
        // A cancelled result skips the callback but still resets the pending path.
        lambda(ActivityResult(Activity.RESULT_CANCELED, null))
        assertNull(uri)
        assertEquals("", pending.value)
    }

    @Test fun kind3RegistersCallbackWhenReady() {
        val center = RegistrationCenter()
        val key = RegistrationKey()
        val owner = EffectOwner(scope, Dispatchers.Unconfined, null, true)
        // The owner is ready, so invoking stores one registration as the center's current value
        // and also under the key in the registrar, and returns a DisposeResult.
        assertTrue(ActionLambda(owner, center, key, RegistrationOptions(), 3.toByte()).invoke(null) is DisposeResult)
        assertSame(center.current.get(), owner.registration)
        assertSame(owner.registration, center.registrar.callbacks[key]!!.registration.value)
        // A not-ready owner still gets a DisposeResult, but nothing is registered anywhere.
        val idle = EffectOwner(scope, Dispatchers.Unconfined, null, false)
        val idleCenter = RegistrationCenter()
        assertTrue(ActionLambda(idle, idleCenter, key, RegistrationOptions(), 3.toByte()).invoke(null) is DisposeResult)
        assertNull(idle.registration)
        assertTrue(idleCenter.registrar.callbacks.isEmpty())
    }

    @Test fun kind4BuildsCollectionsRoutes() {
        val graph = RouteGraphBuilder()
        ActionLambda(CollectionsScreenState(), listOf<Any>(), NavigationController(), context, 4.toByte()).invoke(graph)
        assertEquals(listOf("COLLECTIONS", "COLLECTION_DETAILS/{id}?startDestination={startDestination}", "COLLECTION_DETAILS"), graph.destinations.map { it.route })
        // When the query is absent, startDestination defaults to false; the path id stays the
        // string "7".
        assertEquals(mapOf("id" to "7", "startDestination" to false), graph.match("COLLECTION_DETAILS/7")!!.arguments)
        // A startDestination given in the query is parsed as a boolean.
        assertEquals(true, graph.match("COLLECTION_DETAILS/7?startDestination=true")!!.arguments["startDestination"])
    }

    @Test fun kind5FillsListByScreenState() {
        val pager = ContentState.Pager(SnapshotState(ItemSnapshot(listOf(1, 2, 3))))
        // Runs kind 5 on a fresh scope for the given state and returns how many list entries it
        // added.
        fun fill(state: ScreenUiState) = LazyContentScope().also { ActionLambda(state, ItemActions(), {}, {}, 5.toByte()).invoke(it) }.entries.size
        // The footer and the true flag together add two entries on top of the pager's three items,
        // giving 5.
        assertEquals(5, fill(ContentState(pager, null, "footer", true)))
        // With no footer and a false flag, only the three pager items remain.
        assertEquals(3, fill(ContentState(pager, null, null, false)))
        // Each non-content state fills the list with exactly one entry.
        listOf(ErrorState(), MessageState(), LoadingState(), IdleState()).forEach { assertEquals(1, fill(it)) }
    }

    @Test fun kind6AdvancesInfiniteTransition() {
        val transition = InfiniteAnimation()
        // The tween runs from 0 to 10 over 1_000_000_000 ns, which is one second.
        val child = ChildAnimation(transition, ChildAnimation.Tween(0f, 10f, 1_000_000_000L))
        // DurationScale 2 doubles the tween's effective duration to two seconds.
        val host = CoroutineHost(CoroutineScope(AnimationSupport.DurationScale(2f)))
        val lambda = ActionLambda(SnapshotState(null), transition, FloatBox(1f), host, 6.toByte())
        // The first frame only marks the transition as running; later frames are measured from
        // this time.
        lambda(1_000L)
        assertEquals(true, transition.runningState.value)
        // One second after the start, the tween is half way through its two scaled seconds: 0 + 10
        // × 0.5 = 5.
        lambda(1_000_001_000L)
        assertEquals(5f, child.valueState.value)
        // Two seconds after the start, the tween has reached 10 and the transition stops running.
        lambda(2_000_001_000L)
        assertEquals(10f, child.valueState.value)
        assertEquals(false, transition.runningState.value)

        val off = InfiniteAnimation()
        val snapped = ChildAnimation(off, ChildAnimation.Tween(0f, 3f, 1_000_000_000L))
        // A duration scale of 0 makes a single frame snap the child straight to its end value, 3.
        ActionLambda(SnapshotState(null), off, FloatBox(1f), CoroutineHost(CoroutineScope(AnimationSupport.DurationScale(0f))), 6.toByte()).invoke(5L)
        assertEquals(3f, snapped.valueState.value)
    }

    @Test fun kind7BuildsRootRoutes() {
        val graph = RouteGraphBuilder()
        ActionLambda(NavigationController(), ComponentActivity(), CoroutineHost(scope), IntercomRootActivityArgs(), 7.toByte()).invoke(graph)
        // Routes are compared without their query part. TICKET_DETAIL is listed twice, once bare
        // and once with a ticket_id path argument.
        assertEquals(
            listOf("HOME", "MESSAGES", "HELP_CENTER", "TICKET_DETAIL", "TICKET_DETAIL/{ticket_id}", "CONVERSATION", "TICKETS", "CREATE_TICKET/{ticket_type_id}"),
            graph.destinations.map { it.route.substringBefore('?') },
        )
        // The TransitionArgs value that the transitionArgs argument defaults to when it is not
        // given.
        val defaults = TransitionArgs(null, null, 15)
        // Arguments that are not given fall back to their defaults: from becomes
        // from_tickets_space, transitionArgs becomes the value above and
        // isLaunchedProgrammatically becomes false.
        assertEquals(mapOf("ticket_id" to "42", "from" to "from_tickets_space", "transitionArgs" to defaults, "isLaunchedProgrammatically" to false), graph.match("TICKET_DETAIL/42")!!.arguments)
        // A JSON object in the transitionArgs query is decoded into TransitionArgs.
        assertEquals(TransitionArgs("SLIDE_UP", null), graph.match("MESSAGES?transitionArgs={\"enterTransition\":\"SLIDE_UP\"}")!!.arguments["transitionArgs"])
        // The bare TICKET_DETAIL route matches only when its query is supplied; with no query
        // nothing matches.
        assertNull(graph.match("TICKET_DETAIL"))
        assertEquals(true, graph.match("TICKET_DETAIL?show_submission_card=true")!!.arguments["show_submission_card"])
        val create = graph.match("CREATE_TICKET/3?from=home")!!.arguments
        // ticket_type_id is parsed to the Int 3, and conversation_id is null because it is absent.
        assertEquals(listOf(3, null), listOf(create["ticket_type_id"], create["conversation_id"]))
        // The CONVERSATION destination carries four non-null transitions.
        assertEquals(4, graph.match("CONVERSATION")!!.destination.transitions.count { it != null })
    }

    @Test fun kind8SumsMeasuredSizes() {
        val sizes = ArrayList<Int>()
        val counter = IntBox(1)
        // Each Long packs two 32-bit halves: the first holds 5 high and 20 low, the second 7 high
        // and 30 low.
        val layout = MeasuredLayout(MeasuredLayout.Sizes((5L shl 32) or 20L, (7L shl 32) or 30L))
        // Vertical sums the low halves, 20 + 30 = 50.
        ActionLambda(sizes, counter, listOf(1, 2), 0, ListLayoutConfig(LayoutOrientation.Vertical)).invoke(layout)
        // Horizontal sums the high halves, 5 + 7 = 12.
        ActionLambda(sizes, counter, listOf(1, 2), 0, ListLayoutConfig(LayoutOrientation.Horizontal)).invoke(layout)
        // A layout with no sizes adds 0.
        ActionLambda(sizes, counter, listOf(1, 2), 0, ListLayoutConfig(LayoutOrientation.Vertical)).invoke(MeasuredLayout(null))
        assertEquals(listOf(50, 12, 0), sizes)
        // Over the three calls the shared counter moves by exactly one, from 1 to 2.
        assertEquals(2, counter.value)
    }

    @Test fun kind9BindsProvider() {
        val holder = EffectHolder()
        // Invoking sets the holder's current value; disposing the returned callbacks clears it
        // again.
        val callbacks = ActionLambda(holder, ValueProvider(), ProviderState(), ProviderOwner(), 9.toByte()).invoke(null) as DisposeCallbacks
        assertTrue(holder.current != null)
        callbacks.dispose()
        assertNull(holder.current)
    }

    @Test fun kind10LaysOutKeyedItems() {
        val scope = LazyContentScope()
        val action: (Any?) -> Any? = { it }
        // With identity actions, each item becomes an entry keyed by the item itself, with the
        // item's Java class as its content type.
        ActionLambda(listOf("a", 1), action, action, action, 10.toByte()).invoke(scope)
        assertEquals(listOf("a", 1), scope.entries.map { it.key })
        assertEquals(listOf(String::class.java, Integer::class.java), scope.entries.map { it.contentType })
    }

    @Test fun kind11ScrollsByAnimationFrame() {
        val scrolled = FloatBox()
        // The scroll starts at 0 with 100 as its limit.
        val scroller = ScrollScope(0f, 100f)
        val lambda = ActionLambda(scrolled, ScrollHandler(), scroller, StopCondition { it >= 60f }, 11.toByte())
        val first = AnimationFrameScope(40f)
        // Frame values are cumulative distances: 40 then 70 leaves the position at 70, not 110.
        // The first frame stays below the stop threshold of 60, so it keeps running.
        lambda(first)
        val second = AnimationFrameScope(70f)
        // The value 70 meets the stop condition, so this frame is stopped after scrolling.
        lambda(second)
        assertEquals(listOf(70f, 70f, true, false), listOf(scroller.position, scrolled.value, first.isRunning, second.isRunning))
        val edge = ScrollScope(90f, 100f)
        val blocked = AnimationFrameScope(40f)
        // Starting at 90, adding 40 would overshoot the limit, so the position is pinned at 100.
        // The frame stops even though the stop condition never holds.
        ActionLambda(FloatBox(), ScrollHandler(), edge, StopCondition { false }, 11.toByte()).invoke(blocked)
        assertEquals(100f, edge.position)
        assertFalse(blocked.isRunning)
    }

    @Test fun kind12Navigates() {
        val core = NavigationCore()
        val navigated = BooleanBox()
        val destination = Destination("HOME")
        val entry = BackStackEntry(destination, mapOf("id" to "9"))
        // The bundle carries the same id as the entry's arguments. Navigating sets the flag and
        // pushes the entry as the last item of the back stack.
        ActionLambda(navigated, core, destination, Bundle().apply { putString("id", "9") }).invoke(entry)
        assertTrue(navigated.value)
        assertSame(entry, core.backStack.last())
    }

    @Test fun kind13CommitsTextInput() {
        val texts = ArrayList<Any?>()
        val keyboard = KeyboardControlImpl(true)
        val focus = FocusControl(true)
        // With no IME action, the text is committed but the keyboard and focus are left as they
        // were.
        ActionLambda(InputSession("typed", null), { t: Any? -> texts.add(t) }, keyboard, focus, 13.toByte()).invoke(null)
        assertTrue(keyboard.visible && focus.focused)
        // With DoneAction, the text is committed and both the keyboard and focus are released.
        ActionLambda(InputSession("hi", DoneAction), { t: Any? -> texts.add(t) }, keyboard, focus, 13.toByte()).invoke(null)
        assertEquals(listOf("typed", "hi"), texts)
        assertFalse(keyboard.visible || focus.focused)
    }

    @Test fun kind14SubmitsText() {
        val focus = FocusControl(true)
        val visible = SnapshotState(true)
        var submitted: Any? = null
        // The callback snapshots focus and visibility when it runs, so the assertion shows both
        // were cleared before the text was submitted as SubmittedText.
        ActionLambda(focus, visible, { s: Any? -> submitted = listOf(s, focus.focused, visible.value) }, "hello", 14.toByte()).invoke(null)
        assertEquals(listOf(SubmittedText("hello"), false, false), submitted)
    }

    @Test fun kind15CompletesRequest() {
        val coordinator = RequestCoordinator(CoroutineHost(scope))
        val spec = RequestSpec { "again" }
        // Each call gets a fresh PendingRequest, so every error case is checked against a deferred
        // that has not been completed yet.
        fun complete(error: Throwable?) = PendingRequest().also { ActionLambda(coordinator, ResultSource("ok"), it, spec, 15.toByte()).invoke(error) }.deferred
        // With no error, the deferred completes with the source's result.
        assertEquals("ok", complete(null).getCompleted())
        // A RequestFailure with code 3 completes the deferred with the spec's fallback value
        // instead.
        assertEquals("again", complete(RequestFailure(3, "busy")).getCompleted())
        val failure = RequestFailure(4, "bad")
        // A RequestFailure with code 4 completes the deferred exceptionally with that same
        // failure.
        assertSame(failure, complete(failure).getCompletionExceptionOrNull())
        // A CancellationException cancels the deferred.
        assertTrue(complete(CancellationException("stop")).isCancelled)
    }

    @Test fun kind16EasesProgressValue() {
        val lastFrame = LongBox()
        val position = MutableFloatValue(0f)
        val lambda = ActionLambda(lastFrame, FloatBox(), SnapshotState(100), position, 16.toByte())
        // The first frame only records its time, so the value stays at 0.
        lambda(1_000_000_000L)
        assertEquals(0f, position.readValue())
        // Half a second later, the value has eased to about 8.33 toward the target of 100.
        lambda(1_500_000_000L)
        assertEquals(8.333f, position.readValue(), 0.01f)
        val near = MutableFloatValue(99.9f)
        // From 99.9, the next frame lands exactly on the target of 100 without passing it.
        ActionLambda(LongBox(1L), FloatBox(2000f), SnapshotState(100), near, 17.toByte()).invoke(100_000_001L)
        assertEquals(100f, near.readValue())
    }
}
