// Stand-in for Media3 common (androidx.media3.common): the media format, under its short name.
package androidx.media3.common

/** A media format: [p] is its sample MIME type. */
class b(@JvmField val p: String?, @JvmField val width: Int = -1, @JvmField val height: Int = -1, @JvmField val frameRate: Float = -1f)
