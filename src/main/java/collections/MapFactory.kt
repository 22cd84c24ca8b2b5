package collections

import tuples.KeyValuePair

/**
 * With duplicate keys the last value wins, kept at the first key's position.
 */
object MapFactory {
    /** A map of [pairs], in their order. */
    fun mapOf(pairs: Array<KeyValuePair>) = pairs.associate { it.key to it.value }
}
