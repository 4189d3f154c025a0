/*
 * A Source whose get always returns the Context it was built with.
 */
package detection

import android.content.Context
import provider.Source

class ContextSource(private val context: Context) : Source {
    override fun get(): Any? = context
}
