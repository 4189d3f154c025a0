package flow

typealias StreamCollector = kotlinx.coroutines.flow.FlowCollector<Any?>
