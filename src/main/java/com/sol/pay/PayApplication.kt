package com.sol.pay

import android.app.Application
import com.huawei.hms.ads.vast.adapter.SdkFactory

/** The app's start: hands the application to the ad SDK before any ad event is filtered. */
class PayApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        SdkFactory.init(this)
    }
}
