/*
 * Pairs a Messenger with the suffix added to its channel names.
 */
package pigeon

import messaging.Messenger

class CallbackApi(val messenger: Messenger, val channelSuffix: String)
