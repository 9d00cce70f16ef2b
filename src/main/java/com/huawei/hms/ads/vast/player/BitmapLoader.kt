package com.huawei.hms.ads.vast.player

import android.graphics.Bitmap

/** The bitmap loader of the player. */
class BitmapLoader {
    /** Told the result of a bitmap load. */
    interface Callback {
        fun onResult(result: BitmapLoadResult?)
    }
}

/** The result of a bitmap load: the bitmap, or null when it failed. */
class BitmapLoadResult(@JvmField val bitmap: Bitmap?)
