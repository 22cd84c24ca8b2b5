// Stand-in for the app's shrunk process lifecycle owner, which no registry serves under this name.
package androidx.lifecycle

/**
 * Process lifecycle owner: two counters, two flags and its registry [f].
 */
class F_2 {
    var a = 0
    var b = 0
    var c = true
    var d = true
    val f = Registry()

    /** Lifecycle registry that records the events it handles, in order. */
    class Registry {
        val events = mutableListOf<m_2>()

        fun e(event: m_2) {
            events.add(event)
        }
    }
}
