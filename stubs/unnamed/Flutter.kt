// Stand-in for Flutter's method channel result and the Intercom SDK's error, under the short names the
// code uses in `unnamed`. The Dart side is not rebuilt: the result keeps what it is given.
package unnamed

/** The answer to a method call from Dart. */
class is6 {
    @JvmField @Volatile var result: Any? = null
    @JvmField @Volatile var errorCode: String? = null
    @JvmField @Volatile var errorMessage: String? = null
    @JvmField @Volatile var errorDetails: Any? = null

    fun success(result: Any?) {
        this.result = result
    }

    fun error(code: String, message: String?, details: Any?) {
        errorCode = code
        errorMessage = message
        errorDetails = details
    }
}

typealias u65 = is6

/** An Intercom error: its code and message. */
class wr6(@JvmField val a: Int, @JvmField val b: String?)

/** The answer to a method call from Dart. */
interface PictureLoadResult {
    fun success(value: Any?)
}
