// Stand-in for HMS Map Kit's model (com.huawei.hms.maps.model): map tiles and their providers.
package com.huawei.hms.maps.model

/** One map tile: its encoded image. */
class Tile(@JvmField val data: ByteArray?)

/** Gives the tile at a position and zoom, or null when there is none. */
interface TileProvider {
    fun getTile(x: Int, y: Int, zoom: Int): Tile?
}
