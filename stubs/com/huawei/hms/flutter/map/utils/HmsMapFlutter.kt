// Stand-in for the HMS Map Flutter plugin's converters (com.huawei.hms.flutter.map.utils).
package com.huawei.hms.flutter.map.utils

import com.huawei.hms.maps.model.Tile

object Convert {
    /**
     * The tile at x, y and zoom: from [tiles], whose entries are lists of x, y, zoom and image
     * bytes, else [fallback] when given.
     */
    @JvmStatic
    fun tileAt(tiles: List<*>?, fallback: ByteArray?, x: Int, y: Int, zoom: Int): Tile? {
        val entry = tiles?.firstOrNull { it is List<*> && it[0] == x && it[1] == y && it[2] == zoom } as List<*>?
        val data = entry?.get(3) as ByteArray? ?: fallback ?: return null
        return Tile(data)
    }
}
