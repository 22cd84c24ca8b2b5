/*
 * Tile coordinates, Serializable so that MapsCodec's object streams can encode them.
 */
package maps

import java.io.Serializable

data class TilePoint(val x: Int, val y: Int) : Serializable
