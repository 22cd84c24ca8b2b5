/*
 * Query spec with an update callback and an optional installed view.
 */
package sync

class QuerySpec(val onUpdate: Runnable) {
    var view: QueryView? = null
}
