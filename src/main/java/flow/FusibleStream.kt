/*
 * A Stream that can be remade under a new context, buffer capacity and overflow policy.
 */
package flow

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.channels.BufferOverflow

interface FusibleStream : Stream {
    fun newFlow(context: CoroutineContext, capacity: Int, overflow: BufferOverflow): Stream
}
