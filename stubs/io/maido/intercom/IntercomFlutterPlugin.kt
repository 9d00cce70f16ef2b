// Stand-in for the Intercom Flutter plug-in's error details helper.
package io.maido.intercom

class IntercomFlutterPlugin {
    companion object {
        /** The details of an Intercom error as Dart reads them. */
        @JvmStatic
        fun errorDetails(code: Int, message: String?): Map<String, Any?> = mapOf("errorCode" to code, "errorMessage" to message)
    }
}
