/*
 * Holds a single-method listener; tests expect its onDone to be called on success.
 */
package futures

class FutureState(val listener: Listener) {
    fun interface Listener {
        fun onDone()
    }
}
