// Stand-in for Ably's types (io.ably.lib.types): the error of a failed request.
package io.ably.lib.types

class ErrorInfo(@JvmField val message: String?, @JvmField val statusCode: Int, @JvmField val code: Int)
