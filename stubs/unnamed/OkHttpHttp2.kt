// Stand-in adapter for an HTTP/2 session, in `unnamed`; its frames are written by OkHttp's own
// HTTP/2 writer.
package unnamed

import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Http2Writer
import okio.BufferedSink
import java.io.IOException

enum class StreamErrorCode(val code: ErrorCode) { PROTOCOL_ERROR(ErrorCode.PROTOCOL_ERROR) }

class Http2Session(sink: BufferedSink) {
    private val frames = Http2Writer(sink, true)
    @JvmField val writer = Writer(frames)

    /** The code the session was closed with, or null while open. */
    var closedWith: StreamErrorCode? = null
        private set

    /** Closes the session: a GOAWAY with the connection code when it can still be sent. */
    fun close(connectionCode: StreamErrorCode, @Suppress("UNUSED_PARAMETER") streamCode: StreamErrorCode, @Suppress("UNUSED_PARAMETER") cause: IOException?) {
        if (closedWith != null) return
        closedWith = connectionCode
        try {
            frames.goAway(0, connectionCode.code, ByteArray(0))
        } catch (_: IOException) {
        }
        try {
            frames.close()
        } catch (_: IOException) {
        }
    }

    class Writer(private val frames: Http2Writer) {
        @Throws(IOException::class)
        fun ping(payload1: Int, payload2: Int, ack: Boolean) = frames.ping(ack, payload1, payload2)
    }
}
