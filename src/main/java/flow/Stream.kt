package flow

import coroutines.Resumable

interface Stream {
    fun emit(collector: StreamCollector, continuation: Resumable): Any?
}
