package holder

import futures.BaseFuture

/**
 * Holds the future, or the query engine, that a task works on.
 */
class ResultHolder(var target: Any?) {
    /**
     * Only valid when target holds a BaseFuture; any other target throws ClassCastException.
     */
    fun setException(cause: Throwable) = (target as BaseFuture).setException(cause)
}
