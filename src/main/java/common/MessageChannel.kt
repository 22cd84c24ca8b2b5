package common

import maps.MapsCodec

import messaging.Messenger

/**
 * Channel named [name] on [messenger]; the task queue and flags are accepted but not kept.
 */
class MessageChannel(
    val messenger: Messenger,
    val name: String,
    val codec: MapsCodec,
    taskQueue: Any?,
    flags: Int
) {
    fun send(message: Any?, reply: (Any?) -> Unit) {
        // Replies are decoded with the same codec, and a null reply stays null.
        messenger.send(name, codec.encode(message)) { reply(codec.decode(it)) }
    }
}
