// Stand-in for Google Play's Install Referrer library (com.android.installreferrer). The Play Store
// service behind it is not rebuilt: a client answers with the referrer details it is given.
package com.android.installreferrer.api

import android.os.RemoteException

/** Called back when the connection to the referrer service is set up or lost. */
interface InstallReferrerStateListener {
    fun onInstallReferrerSetupFinished(setupResultCode: Int)

    fun onInstallReferrerServiceDisconnected()
}

/** The referrer of the app's install, with its click and install-begin times in seconds. */
class ReferrerDetails(
    val installReferrer: String?,
    val referrerClickTimestampSeconds: Long,
    val installBeginTimestampSeconds: Long
)

/** A connection to the referrer service; it holds the details the store reports for this app. */
open class InstallReferrerClient(private val details: ReferrerDetails?) {
    private var connected = true

    /** The response codes of the referrer service. */
    object InstallReferrerResponse {
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val SERVICE_UNAVAILABLE = 1
        const val FEATURE_NOT_SUPPORTED = 2
        const val DEVELOPER_ERROR = 3
    }

    /** The install referrer; fails once the connection has ended or when the store holds none. */
    open val installReferrer: ReferrerDetails
        get() {
            if (!connected || details == null) {
                throw RemoteException("Install referrer service is not connected")
            }
            return details
        }

    open fun endConnection() {
        connected = false
    }
}
