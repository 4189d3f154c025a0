package flow

import channels.OverflowPolicy
import coroutines.ExecutionContext

interface FusibleStream : Stream {
    fun newFlow(context: ExecutionContext, capacity: Int, overflow: OverflowPolicy): Stream
}
