/*
 * Forwards a debug-level message under a tag to Android's Log.d.
 */
package logging

import android.util.Log

object DebugLog {
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }
}
