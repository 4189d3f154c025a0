package support

typealias ValuePair = Pair<Any?, Any?>
