/*
 * Holds query specs as active, as pending or by key; refresh runs onUpdate.
 */
package sync

class LiveQuery {
    val activeSpecs = mutableSetOf<QuerySpec>()
    val pendingSpecs = mutableSetOf<QuerySpec>()
    val specsByKey = mutableMapOf<Any?, QuerySpec>()

    fun refresh(spec: QuerySpec) = spec.onUpdate.run()
}
