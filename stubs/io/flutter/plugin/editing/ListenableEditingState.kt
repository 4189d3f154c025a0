// Stand-in for a UI engine's editing state, which is not served here: it keeps its value and
// its listeners.
package io.flutter.plugin.editing

import android.view.View
import input.EditingValue

class ListenableEditingState(var value: EditingValue?, val view: View) {
    val listeners = ArrayList<Any>()

    fun a(listener: Any) {
        listeners.add(listener)
    }

    fun e(listener: Any) {
        listeners.remove(listener)
    }

    fun f(value: EditingValue) {
        this.value = value
    }
}
