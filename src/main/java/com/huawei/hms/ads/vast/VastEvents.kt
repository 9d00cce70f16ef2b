package com.huawei.hms.ads.vast

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.huawei.hms.ads.vast.adapter.SdkFactory
import com.huawei.hms.ads.vast.domain.advertisement.CreativeExtension
import com.huawei.hms.ads.vast.domain.repo.AdRepo
import com.huawei.hms.ads.vast.openalliance.ad.db.bean.ContentRecord

/** Remembers each event key per ad type. */
class DuplicateEventChecker private constructor() {
    private val keys = HashMap<Int, MutableSet<String>>()

    /** True when the key was seen before for this ad type; the key is remembered either way. */
    @Synchronized
    fun isDuplicate(adType: Int, key: String) = !keys.getOrPut(adType) { HashSet() }.add(key)

    companion object {
        private val instance = DuplicateEventChecker()

        @JvmStatic
        fun getInstance(context: Context) = instance
    }
}

/** Asks the device's PackageManager. */
class AdRepoImpl : AdRepo {
    private val packageManager: PackageManager get() = SdkFactory.getAppContext().packageManager

    /** With an intent URI, true when it resolves to an activity of the package; else when the package is installed. */
    override fun preCheck(intent: String?, packageName: String?): Boolean {
        if (intent.isNullOrBlank()) return getAppVersionCode(packageName) != null
        val parsed = runCatching { Intent.parseUri(intent, 0) }.getOrNull() ?: return false
        return packageManager.resolveActivity(parsed.setPackage(packageName), 0) != null
    }

    override fun getAppVersionCode(packageName: String?): Long? {
        if (packageName.isNullOrBlank()) return null
        return try {
            packageManager.getPackageInfo(packageName, 0).longVersionCode
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }
}

object ContentRecordFactory {
    /** A new record for one creative: its id, and the slot id its "slotId" extension gives. */
    @JvmStatic
    fun create(sdkName: String?, context: Context?, extensions: Map<String?, CreativeExtension>, id: String?) =
        ContentRecord().apply {
            contentId = id
            slotId = extensions["slotId"]?.value
        }
}
