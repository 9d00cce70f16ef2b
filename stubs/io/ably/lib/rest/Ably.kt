// Stand-in for Ably's REST auth (io.ably.lib.rest): the outcome of an auth renewal.
package io.ably.lib.rest

import io.ably.lib.types.ErrorInfo

class Auth {
    /** A token. */
    class TokenDetails(@JvmField val token: String)

    /** Told how the auth update ended. */
    interface AuthUpdateResult {
        fun onUpdate(success: Boolean, reason: ErrorInfo?)
    }

    /** Told how a renewal ended, with the token it renewed. */
    interface RenewAuthResult {
        fun onCompletion(success: Boolean, tokenDetails: TokenDetails?, errorInfo: ErrorInfo?)
    }

    companion object {
        /** Ends a renewal of [tokenDetails]: [callback] learns the update's outcome. */
        @JvmStatic
        fun completeRenewal(callback: RenewAuthResult?, tokenDetails: TokenDetails?, success: Boolean, reason: ErrorInfo?) {
            callback?.onCompletion(success, tokenDetails, if (success) null else reason)
        }
    }
}
