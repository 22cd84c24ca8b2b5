/*
 * Single-method observer that receives a value, which may be null.
 */
package fragment

fun interface StateObserver {
    fun onChanged(value: Any?)
}
