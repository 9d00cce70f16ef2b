// Stand-in for the compose-style animation library: animatables with bounds, animation frames,
// infinite transitions with tween children, and the motion duration scale of a coroutine context.
package unnamed

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class AnimationValueState(@JvmField val valueState: SnapshotState)

class AnimatedValue(initial: Float, private val lowerBound: Float, private val upperBound: Float) {
    @JvmField val internalState = AnimationValueState(SnapshotState(initial))

    fun clampToBounds(value: Any?): Any? = (value as Float).coerceIn(lowerBound, upperBound)
}

/** One frame of a running animation; its value state holds the frame's value. */
class AnimationFrameScope(value: Any?) {
    @JvmField val valueState = SnapshotState(value)
    @JvmField var isRunning = true

    fun cancelAnimation() {
        isRunning = false
    }
}

object AnimationSupport {
    /** The motion duration scale element of a coroutine context; 1 when absent. */
    class DurationScale(@JvmField val factor: Float) : AbstractCoroutineContextElement(Key) {
        companion object Key : CoroutineContext.Key<DurationScale>
    }

    @JvmStatic fun updateState(frame: AnimationFrameScope, state: AnimationValueState) {
        state.valueState.value = frame.valueState.value
    }

    @JvmStatic fun durationScale(context: CoroutineContext): Float = context[DurationScale]?.factor ?: 1f
}

class InfiniteAnimation {
    class Children {
        @JvmField val content = ArrayList<ChildAnimation>()
        val size: Int get() = content.size
    }

    @JvmField var startTimeNanos = Long.MIN_VALUE
    @JvmField val animations = Children()
    @JvmField val runningState = SnapshotState(false)
    @JvmField val refreshState = SnapshotState(false)
}

class ChildAnimation(@JvmField val parent: InfiniteAnimation, @JvmField val animation: Tween) {
    /** A linear tween from initial to target over the given nanoseconds. */
    class Tween(private val initial: Float, @JvmField val targetValue: Float, private val durationNanos: Long) {
        fun valueAtNanos(time: Long): Float =
            if (isFinishedAtNanos(time)) targetValue else initial + (targetValue - initial) * time / durationNanos

        fun isFinishedAtNanos(time: Long): Boolean = time >= durationNanos
    }

    @JvmField var restartOnNextFrame = true
    @JvmField val valueState = SnapshotState(animation.valueAtNanos(0))
    @JvmField var finished = false
    @JvmField var playTimeOffsetNanos = 0L

    init {
        parent.animations.content.add(this)
    }
}
