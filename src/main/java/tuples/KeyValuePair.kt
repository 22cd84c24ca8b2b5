/*
 * String key with a value of any type; MapFactory turns arrays of these into maps.
 */
package tuples

class KeyValuePair(val key: String, val value: Any?)
