/*
 * Yields a value through get, typed as Any?.
 */
package provider

interface Source {
    fun get(): Any?
}
