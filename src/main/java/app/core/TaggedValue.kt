/*
 * Pairs an integer tag with any value; the one-argument constructor uses tag 0.
 */
package app.core

class TaggedValue(val tag: Int, val value: Any?) {
    constructor(value: Any?) : this(0, value)
}
