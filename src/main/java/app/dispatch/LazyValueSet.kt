package app.dispatch

import inject.ValueProvider

/**
 * Set whose providers are queued until [values] is initialized.
 */
class LazyValueSet {
    /**
     * While this is null, task 1 queues providers in pendingProviders; once it is set, task 1 adds
     * their values here.
     */
    var values: MutableSet<Any?>? = null
    val pendingProviders = mutableSetOf<ValueProvider>()
}
