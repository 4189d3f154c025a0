/*
 * Returns an untyped cipher object for a transformation string.
 */
package crypto

interface CipherFactory {
    fun getCipher(s: String?): Any?
}
