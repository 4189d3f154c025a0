/*
 * A flow source in raw continuation style: emit returns COROUTINE_SUSPENDED or a result.
 */
package flow

import kotlin.coroutines.Continuation
import kotlinx.coroutines.flow.FlowCollector

interface Stream {
    fun emit(collector: FlowCollector<Any?>, continuation: Continuation<Any?>): Any?
}
