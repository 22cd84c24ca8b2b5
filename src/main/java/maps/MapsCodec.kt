/*
 * Serializes a message with Java object streams into a byte array and reads it back; decode gives
 * null for a null array. With the constructor private, INSTANCE is the way to obtain a codec.
 */
package maps

import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * Codec of the maps channel messages.
 */
class MapsCodec private constructor() {
    fun encode(message: Any?): ByteArray {
        val bytes = ByteArrayOutputStream()
        ObjectOutputStream(bytes).use { it.writeObject(message) }
        return bytes.toByteArray()
    }

    fun decode(message: ByteArray?) = message?.let { ObjectInputStream(it.inputStream()).use { stream -> stream.readObject() } }

    companion object {
        val INSTANCE = MapsCodec()
    }
}
