// Stand-in for the AWS SDK's signing and credentials types (canonical request, credentials,
// timestamps), addressed under short names in `unnamed`.
package unnamed

import java.time.Instant

class CanonicalRequest(@JvmField val requestString: String)

interface Credentials

class BasicCredentials(val accessKeyId: String, val secretAccessKey: String, @JvmField val expiration: Timestamp?) : Credentials

enum class TimestampFormat { ISO_8601 }

class Timestamp(private val instant: Instant) {
    fun format(format: TimestampFormat): String = when (format) {
        TimestampFormat.ISO_8601 -> instant.toString()
    }
}
