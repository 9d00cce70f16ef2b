// Stand-in for Media3 common (androidx.media3.common): the media format.
package androidx.media3.common

/** A media format: its sample MIME type, size and frame rate. */
class Format(@JvmField val sampleMimeType: String?, @JvmField val width: Int = -1, @JvmField val height: Int = -1, @JvmField val frameRate: Float = -1f)
