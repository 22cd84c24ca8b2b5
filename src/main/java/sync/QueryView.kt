package sync

import holder.ResultHolder

/**
 * View of a query; [holder] holds its engine.
 */
class QueryView(val prepare: Runnable, val holder: ResultHolder?, private val key: Any?) {
    fun key() = key
}
