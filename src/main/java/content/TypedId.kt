/*
 * A pair of type and id that compares by value, as a data class.
 */
package content

data class TypedId(val type: Int, val id: Int)
