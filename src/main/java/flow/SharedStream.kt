package flow

import coroutines.Resumable
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.SharedFlow

class SharedStream(val flow: SharedFlow<Any?>) : Stream {
    override fun emit(collector: StreamCollector, continuation: Resumable): Any? =
        suspend { flow.collect(collector) }.startCoroutineUninterceptedOrReturn(continuation)
}
