// Stand-in for Firebase Messaging (com.google.firebase.messaging): the service base that handles
// intents; it keeps the intents it has handled.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class EnhancedIntentService : Service() {
    @JvmField val handled = ArrayList<Intent?>()

    /** Handles [intent] once its task has completed. */
    fun finishTask(intent: Intent?) {
        synchronized(handled) { handled.add(intent) }
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
