package fragment

class EffectsController {
    val pendingOperations = mutableListOf<Runnable>()

    /** Runs and removes [operation], or every pending operation when it is null. */
    fun applyOperation(operation: Runnable?) {
        // A copy is iterated, so removing items inside the loop cannot break iteration. A given
        // operation runs even when it is not pending.
        for (pending in if (operation == null) pendingOperations.toList() else listOf(operation)) {
            pending.run()
            pendingOperations.remove(pending)
        }
    }
}
