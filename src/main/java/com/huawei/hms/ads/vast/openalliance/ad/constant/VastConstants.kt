package com.huawei.hms.ads.vast.openalliance.ad.constant

enum class EventType(private val value: String) {
    SHOW("imp"),
    CLICK("click");

    fun value() = value
}

object Constants {
    /** Documents are read without namespace processing. */
    @JvmField
    val NAMESPACE: String? = null
}
