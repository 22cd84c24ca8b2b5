/*
 * Holds one value, info, of any type, set at construction.
 */
package fragment

class TransitionEffect(val info: Any?)
