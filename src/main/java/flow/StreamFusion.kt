/*
 * Decides whether a Stream needs a new buffer. A request that adds nothing returns the stream
 * unchanged. Any other request wraps the stream in a kotlinx flow whose buffer and context follow
 * the request, and exposes that flow as a Stream again.
 */
package flow

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

object StreamFusion {
    /** Kotlin's internal Channel.OPTIONAL_CHANNEL: no buffer of its own is asked for. */
    private const val OPTIONAL_CHANNEL = -3

    /** An unbuffered request with SUSPEND is the stream itself; any other is buffered as asked. */
    fun fuse(stream: Stream, context: CoroutineContext, capacity: Int, overflow: BufferOverflow): Stream {
        // Capacity 0 or -3 with SUSPEND returns the stream unchanged; capacity 0 with DROP_OLDEST
        // is still wrapped.
        if ((capacity == Channel.RENDEZVOUS || capacity == OPTIONAL_CHANNEL) && overflow == BufferOverflow.SUSPEND) {
            return stream
        }
        // suspendCoroutineUninterceptedOrReturn hands the flow's continuation to stream.emit, so
        // the stream's COROUTINE_SUSPENDED or its result passes straight through. OPTIONAL_CHANNEL
        // becomes Channel.BUFFERED because buffer does not accept -3. flowOn moves only this
        // upstream emit to context.
        val buffered = flow<Any?> { suspendCoroutineUninterceptedOrReturn<Any?> { stream.emit(this, it) } }
            .buffer(if (capacity == OPTIONAL_CHANNEL) Channel.BUFFERED else capacity, overflow)
            .flowOn(context)
        // The wrapper collects the buffered flow in the caller's continuation, in the same way as
        // SharedStream.
        return object : Stream {
            override fun emit(collector: FlowCollector<Any?>, continuation: Continuation<Any?>): Any? =
                suspend { buffered.collect(collector) }.startCoroutineUninterceptedOrReturn(continuation)
        }
    }
}
