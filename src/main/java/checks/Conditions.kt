/*
 * Throws IllegalStateException carrying message when condition is false, through Kotlin's check.
 */
package checks

object Conditions {
    fun checkState(message: String, condition: Boolean) {
        check(condition) { message }
    }
}
