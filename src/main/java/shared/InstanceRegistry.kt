package shared

/**
 * Registry of listeners, with the cached instances that all registries share.
 */
class InstanceRegistry {
    val listeners = mutableListOf<Any>()

    /**
     * Clears only this registry's listeners. Task 4 also clears the shared instances.
     */
    fun reset() = listeners.clear()

    companion object {
        // Shared by every registry.
        val instances = HashMap<String, Any>()
    }
}
