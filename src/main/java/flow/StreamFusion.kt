package flow

import channels.OverflowPolicy
import coroutines.ExecutionContext
import coroutines.Resumable
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

object StreamFusion {
    /** Kotlin's internal Channel.OPTIONAL_CHANNEL: no buffer of its own is asked for. */
    private const val OPTIONAL_CHANNEL = -3

    /** An unbuffered request with SUSPEND is the stream itself; any other is buffered as asked. */
    fun fuse(stream: Stream, context: ExecutionContext, capacity: Int, overflow: OverflowPolicy): Stream {
        if ((capacity == Channel.RENDEZVOUS || capacity == OPTIONAL_CHANNEL) && overflow == OverflowPolicy.SUSPEND) {
            return stream
        }
        val buffered = flow<Any?> { suspendCoroutineUninterceptedOrReturn<Any?> { stream.emit(this, it) } }
            .buffer(if (capacity == OPTIONAL_CHANNEL) Channel.BUFFERED else capacity, overflow)
            .flowOn(context)
        return object : Stream {
            override fun emit(collector: StreamCollector, continuation: Resumable): Any? =
                suspend { buffered.collect(collector) }.startCoroutineUninterceptedOrReturn(continuation)
        }
    }
}
