/*
 * Schedules one transport context with an attempt count and a force flag.
 */
package support

import transport.EventContext

interface EventScheduler {
    fun schedule(context: EventContext, attempt: Int, force: Boolean)
}
