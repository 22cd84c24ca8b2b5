package sync

import tasks.QueuedTask

/**
 * Engine whose queued tasks run while no transaction is active.
 */
class QueryEngine {
    val pendingTasks = mutableListOf<QueuedTask>()
    /**
     * Task 9 stops when this becomes non-null and leaves the later tasks queued.
     */
    var activeTransaction: Any? = null
    var closed = false

    fun isClosed() = closed
}
