package compat

class ActivityHelper {
    val pendingWork = mutableListOf<Runnable>()

    companion object {
        /** Runs and removes the helper's pending work, in order. */
        fun runPendingWork(helper: ActivityHelper) {
            // Work is taken from the front each time, so work added while running also runs, in
            // order.
            while (helper.pendingWork.isNotEmpty()) {
                helper.pendingWork.removeAt(0).run()
            }
        }
    }
}
