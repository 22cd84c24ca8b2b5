package app.dispatch

import inject.ValueProvider

/**
 * Provider whose [delegate] is handed in once, by task 0 of [TaskRunnable], which then hands it to
 * the waiting [handler].
 */
class DeferredProvider(var handler: Handler?) {
    /**
     * Volatile, so a delegate set by task 0 on one thread is seen by readers on other threads.
     */
    @Volatile
    var delegate: ValueProvider = EMPTY

    companion object {
        val EMPTY = ValueProvider { null }
    }

    fun interface Handler {
        fun handle(provider: ValueProvider)
    }
}
