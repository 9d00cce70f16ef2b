// Stand-in for Flutter's method channel result and the Intercom SDK's error. The Dart side is not
// rebuilt: the result keeps what it is given.
package unnamed

/** The answer to a method call from Dart. */
class MethodChannelResult {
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

/** An Intercom error: its code and message. */
class IntercomError(@JvmField val errorCode: Int, @JvmField val errorMessage: String?)

/** The answer to a method call from Dart. */
interface PictureLoadResult {
    fun success(value: Any?)
}
