package fragment

/**
 * Target whose [dispatcher], handed in by the caller, runs the tasks dispatched to it.
 */
class DispatchTarget(val dispatcher: Dispatcher) {
    /**
     * Task 11 hands its DispatchRunnable here instead of running it.
     */
    fun interface Dispatcher {
        fun dispatch(task: Runnable)
    }
}
