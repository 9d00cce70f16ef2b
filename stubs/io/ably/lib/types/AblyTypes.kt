// Stand-in for Ably's types (io.ably.lib.types): the error of a failed request.
package io.ably.lib.types

class ErrorInfo
