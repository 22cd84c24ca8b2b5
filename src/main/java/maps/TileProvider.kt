package maps

import pigeon.CallbackApi

/**
 * Tile overlay whose tiles are asked of the app's other side through [callbackApi].
 */
class TileProvider(val tileOverlayId: String, val callbackApi: CallbackApi)
