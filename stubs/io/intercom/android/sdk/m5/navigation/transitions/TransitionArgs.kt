// Stand-in for the Intercom SDK's screen transition arguments (io.intercom.android.sdk.m5.navigation.transitions).
package io.intercom.android.sdk.m5.navigation.transitions

data class TransitionArgs(val enterTransition: String? = null, val exitTransition: String? = null) {
    /** Every argument defaulted (mask 15). */
    constructor(enter: Any?, exit: Any?, mask: Int) : this()
}
