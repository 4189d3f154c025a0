/*
 * A Binding that always returns the instance given to wrap; wrap is the only way to build one.
 */
package values

import inject.Binding

class InstanceHolder private constructor(private val instance: Any?) : Binding {
    override fun get(): Any? = instance

    companion object {
        fun wrap(instance: Any?) = InstanceHolder(instance)
    }
}
