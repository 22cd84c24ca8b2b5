package common

import android.app.Application

import recreation.RecreateCallbacks

/**
 * Runnable that performs one of several small tasks, chosen by [taskType], on [target] and [param].
 */
class SharedRunnable(
    val taskType: Int,
    val target: Any?,
    val param: Any?
) : Runnable {
    override fun run() {
        // Any type other than 9 or 10 does nothing.
        when (taskType) {
            // This stores the token that makes the callbacks stop their activity on its next
            // pause.
            9 -> {
                (target as RecreateCallbacks).token = param
            }
            10 -> {
                (target as Application).unregisterActivityLifecycleCallbacks(param as RecreateCallbacks)
            }
        }
    }
}
