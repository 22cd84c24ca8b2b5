package messaging

/**
 * Sends messages to the app's other side, which hands it in.
 */
fun interface Messenger {
    /**
     * reply receives null when the other side gives no answer.
     */
    fun send(channel: String, message: ByteArray, reply: (ByteArray?) -> Unit)
}
