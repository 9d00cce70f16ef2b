package com.huawei.hms.ads.vast.player

import android.graphics.Bitmap

/** The bitmap loader of the player. */
class q {
    /** Told the result of a bitmap load. */
    interface b {
        fun a(p0: o?)
    }
}

/** The result of a bitmap load: the bitmap, or null when it failed. */
class o(@JvmField val bitmap: Bitmap?)
