/*
 * Gets a Cipher for a transformation, from the named provider when one is given and from the
 * default provider search when provider is null.
 */
package crypto

import javax.crypto.Cipher

class CipherEngine {
    fun create(transformation: String?, provider: String?): Cipher =
        if (provider == null) Cipher.getInstance(transformation) else Cipher.getInstance(transformation, provider)
}
