// Stand-in for Media3 (ExoPlayer) source events, analytics and codec selection.
package unnamed

import android.content.Context
import androidx.media3.common.Format

/** Loads data into a media period; [trackType] is 0 to 3 for default, audio, video and text. */
class LoadDataInfo(@JvmField val trackType: Int, @JvmField val trackFormat: Format?)

/** Told about loads of a media source. */
interface SourceEventListener {
    fun onLoadDataEvent(windowIndex: Int, mediaPeriodId: Any?, loadData: LoadDataInfo?)
}

/** Dispatches the events of one media period of one window. */
class MediaEventDispatcher(@JvmField val windowIndex: Int, @JvmField val mediaPeriodId: Any?)

/** When an event happened: in which timeline and media period. */
class EventTime(@JvmField val timeline: Any?, @JvmField val mediaPeriodId: Any?)

/** A set of event flags. */
class EventFlags(vararg flags: Int) {
    @JvmField val flags = flags.toSet()
}

/** The events of one iteration, with the time of each. */
class AnalyticsEvents(@JvmField val flags: EventFlags?, @JvmField val eventTimes: Map<Int, EventTime>)

/** Collects event times while the player's listeners run. */
class AnalyticsEventHub {
    @JvmField val eventTimes = HashMap<Int, EventTime>()
}

/** The player whose events are reported. */
class PlayerHandle

interface AnalyticsEventListener

/** A format waiting to be reported for a playback session. */
class PendingFormat(@JvmField val format: Format?, @JvmField val sessionId: String, private val kind: Byte)

/** Keeps playback metrics: the events it is given and the formats waiting to be reported. */
class PlaybackMetricsListener : AnalyticsEventListener {
    /** Gives each timeline and media period pair its session id. */
    class SessionManager {
        private val ids = HashMap<Pair<Any?, Any?>, String>()

        fun sessionIdFor(timeline: Any?, mediaPeriodId: Any?): String =
            ids.getOrPut(timeline to mediaPeriodId) { "session-" + (ids.size + 1) }
    }

    @JvmField val sessionManager = SessionManager()
    @JvmField var pendingVideoFormat: PendingFormat? = null
    @JvmField var pendingAudioFormat: PendingFormat? = null
    @JvmField var pendingTextFormat: PendingFormat? = null
    @JvmField val received = ArrayList<Pair<PlayerHandle?, AnalyticsEvents>>()

    fun onEvents(player: PlayerHandle?, events: AnalyticsEvents) {
        received.add(player to events)
    }
}

interface ListenerEvent {
    fun invoke(listener: Any?)
}

interface IterationFinishedEvent {
    fun writeTo(listener: Any?, flags: EventFlags?)
}

interface CodecScoreProvider {
    fun matches(codec: Any?): Int
}

/** A decoder: its MIME type and the largest size and frame rate it handles. */
class CodecInfo(@JvmField val mimeType: String, private val maxWidth: Int, private val maxHeight: Int, private val maxFrameRate: Float) {
    fun isFormatSupported(context: Context?, format: Format, fallback: Boolean): Boolean =
        format.width <= maxWidth && format.height <= maxHeight

    fun isFormatFunctional(format: Format): Boolean = format.frameRate <= maxFrameRate
}

object CodecUtil {
    /** The MIME type of a codec that can also decode [format], if any. */
    @JvmStatic
    fun alternativeMimeType(format: Format): String? = when (format.sampleMimeType) {
        "video/dolby-vision" -> "video/hevc"
        "audio/eac3-joc" -> "audio/eac3"
        else -> null
    }
}
