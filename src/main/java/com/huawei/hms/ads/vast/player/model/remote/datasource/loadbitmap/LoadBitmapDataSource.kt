package com.huawei.hms.ads.vast.player.model.remote.datasource.loadbitmap

import android.graphics.Bitmap
import com.huawei.hms.ads.vast.player.BitmapLoadResult

/** A creative's image to load. */
class CreativeRequestParam(@JvmField val url: String)

/** Loads creative bitmaps and keeps each loaded one by its URL. */
class LoadBitmapDataSource {
    @JvmField val loaded = HashMap<String, Bitmap?>()

    companion object {
        /** Keeps the bitmap that the load for [request] gave, null when it failed. */
        @JvmStatic
        fun onBitmapLoaded(source: LoadBitmapDataSource?, request: CreativeRequestParam?, result: BitmapLoadResult?) {
            source!!.loaded[request!!.url] = result?.bitmap
        }
    }
}
