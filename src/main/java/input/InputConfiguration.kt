package input

/** stateHolder's second is the EditingValue that the client starts with. */
class InputConfiguration(val stateHolder: Pair<*, *>?)
