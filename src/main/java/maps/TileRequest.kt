package maps

/**
 * Request for a tile at [zoom]; holds the [tile] answered, or the [error].
 */
class TileRequest(val tileProvider: TileProvider, val zoom: Int) {
    /**
     * TileReply sets this for a one-element reply, and sets error for any other reply.
     */
    var tile: Any? = null
    var error: Exception? = null
}
