package shared

import maps.TileRequest

/**
 * Reply to a tile request: a one-element list is the tile, anything else an error.
 */
class TileReply(val request: TileRequest, val channelName: String) : (Any?) -> Unit {
    override fun invoke(reply: Any?) {
        // Anything else is an error: null, an empty list or a longer list.
        if (reply is List<*> && reply.size == 1) {
            request.tile = reply[0]
        } else {
            // The channel name in the message identifies which channel gave no tile.
            request.error = IllegalStateException("No tile answered on channel $channelName")
        }
    }
}
