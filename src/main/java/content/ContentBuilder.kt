/*
 * Collects extras, content URI and flags; build then returns the assembled payload.
 */
package content

import android.net.Uri
import android.os.Bundle

interface ContentBuilder {
    fun build(): ContentPayload
    fun setExtras(sd: Bundle)
    fun setContentUri(uri: Uri?)
    fun setFlags(flags: Int)
}
