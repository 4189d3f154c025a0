/*
 * Tracks whether close has been called; only close sets isClosed, and nothing resets it.
 */
package camera

class CameraResource {
    var isClosed = false
        private set

    fun close() {
        isClosed = true
    }
}
