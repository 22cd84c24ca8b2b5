package app.dispatch

import inject.ValueProvider

/**
 * Provider whose [delegate] is handed in once, by task 0 of [TaskRunnable].
 */
class DeferredProvider(var handler: Any?) {
    @Volatile
    var delegate: ValueProvider = EMPTY

    companion object {
        val EMPTY = ValueProvider { null }
    }
}
