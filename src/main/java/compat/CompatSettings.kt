/*
 * Process-wide mode, starting at 0, that DispatchRunnable copies into a DelegateImpl.
 */
package compat

object CompatSettings {
    var defaultMode = 0
}
