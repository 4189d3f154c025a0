/*
 * Supplies a value on demand through get, typed as Any?.
 */
package inject

interface Binding {
    fun get(): Any?
}
