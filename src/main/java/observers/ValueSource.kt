/*
 * Holds one mutable value of any type, null allowed.
 */
package observers

class ValueSource(var value: Any?)
