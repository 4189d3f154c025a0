package input

import support.ValuePair

/** stateHolder's second is the EditingValue that the client starts with. */
class InputConfiguration(val stateHolder: ValuePair?)
