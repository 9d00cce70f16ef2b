// Stand-in for AppGallery Connect's analytics bridge (com.huawei.agconnect.common.api). The
// analytics server is not rebuilt: the bridge keeps the events it is given.
package com.huawei.agconnect.common.api

import android.os.Bundle
import com.huawei.hmf.tasks.Task

/** Told whether a sync went through. */
interface HaSyncCallBack {
    fun onResult(success: Boolean)
}

/** The analytics instance: the events it has logged and how often it synced. */
class HaBridge {
    @JvmField val events = ArrayList<Pair<String?, Bundle?>>()
    @JvmField var syncs = 0

    companion object {
        /** Once [task] has made the analytics instance, logs the event [name] with [bundle]. */
        @JvmStatic
        fun logEvent(name: String?, bundle: Bundle?, task: Task<Any>?) {
            if (task != null && task.isSuccessful) (task.result as HaBridge).events.add(name to bundle)
        }

        /** Once [task] has finished, syncs [bridge] and tells [callback] whether it went through. */
        @JvmStatic
        fun sync(bridge: HaBridge?, callback: HaSyncCallBack?, task: Task<Any>?) {
            val ok = task != null && task.isSuccessful && bridge != null
            if (ok) bridge!!.syncs++
            callback?.onResult(ok)
        }
    }
}
