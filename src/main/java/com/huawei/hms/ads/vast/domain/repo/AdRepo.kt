package com.huawei.hms.ads.vast.domain.repo

interface AdRepo {
    fun preCheck(intent: String?, packageName: String?): Boolean

    /** Null when the package is not installed. */
    fun getAppVersionCode(packageName: String?): Long?
}
