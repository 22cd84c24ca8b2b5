package compat

/**
 * Runnable that applies [CompatSettings.defaultMode] to [delegate].
 */
class DispatchRunnable(val delegate: DelegateImpl, val target: Any?) : Runnable {
    override fun run() {
        // The setting is read at run time, so changes made before the run apply.
        delegate.mode = CompatSettings.defaultMode
    }
}
