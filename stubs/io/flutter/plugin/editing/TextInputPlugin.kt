// Stand-in for a UI engine's text input plugin, which is not served here: the fields Dispatcher
// uses, with a the view, b its InputMethodManager, e the client, f its configuration, h the
// editing state, i a pending restart, m the cursor rect and o the last editing value.
package io.flutter.plugin.editing

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.inputmethod.InputMethodManager
import content.TypedId
import input.EditingValue
import input.InputConfiguration

class TextInputPlugin(val a: View) {
    val b = a.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    var e = TypedId(0, 0)
    var f: InputConfiguration? = null
    var h = ListenableEditingState(null, a)
    var i = false
    var m: Rect? = null
    var o: EditingValue? = null
    var p = false

    /** Clears the client and its configuration. */
    fun c() {
        e = TypedId(0, 0)
        f = null
    }

    fun d(configuration: InputConfiguration) {
        f = configuration
    }
}
