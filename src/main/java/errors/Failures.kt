/*
 * Both helpers always throw IllegalStateException, with or without a message, and never return.
 */
package errors

object Failures {
    fun raise(message: String): Nothing = throw IllegalStateException(message)

    fun abort(): Nothing = throw IllegalStateException()
}
