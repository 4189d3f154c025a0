/*
 * A callback that is told only about cancellation.
 */
package events

interface CompletionListener {
    fun onCancel()
}
