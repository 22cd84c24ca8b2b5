/*
 * Holds a mutable list of listeners of any type, null included.
 */
package fragment

class FragmentState {
    val listeners = mutableListOf<Any?>()
}
