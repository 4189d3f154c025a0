/*
 * Holds a volatile state that the shared updater can compare-and-set without locks; @JvmField
 * keeps it a plain field, which newUpdater needs to find it by name.
 */
package concurrent

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

class StateCell(@JvmField @Volatile var state: Any?) {
    companion object {
        @JvmField
        val STATE_UPDATER: AtomicReferenceFieldUpdater<StateCell, Any> =
            AtomicReferenceFieldUpdater.newUpdater(StateCell::class.java, Any::class.java, "state")
    }
}
