package coroutines

typealias ExecutionContext = kotlin.coroutines.CoroutineContext
typealias Resumable = kotlin.coroutines.Continuation<Any?>
