/*
 * One untyped method that schedules pending contexts.
 */
package guard

interface GuardedWork {
    fun schedulePendingContexts(): Any?
}
