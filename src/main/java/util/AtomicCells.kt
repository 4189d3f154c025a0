/*
 * Creates a StateCell that holds the given initial state.
 */
package util

import concurrent.StateCell

object AtomicCells {
    fun of(state: Any?) = StateCell(state)
}
