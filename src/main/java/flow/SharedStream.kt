/*
 * Adapts a SharedFlow to Stream: emit starts collecting in the caller's continuation and returns
 * COROUTINE_SUSPENDED or a result; a SharedFlow never completes, so collecting ends only by
 * cancellation.
 */
package flow

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharedFlow

class SharedStream(val flow: SharedFlow<Any?>) : Stream {
    override fun emit(collector: FlowCollector<Any?>, continuation: Continuation<Any?>): Any? =
        suspend { flow.collect(collector) }.startCoroutineUninterceptedOrReturn(continuation)
}
