/*
 * Holds a nullable Runnable; the tests expect it cleared once it has run.
 */
package compat

class DelayedAction(var action: Runnable?)
