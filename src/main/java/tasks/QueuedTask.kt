/*
 * Wraps the Runnable that QueryEngine keeps in its pending task list.
 */
package tasks

class QueuedTask(val runnable: Runnable)
