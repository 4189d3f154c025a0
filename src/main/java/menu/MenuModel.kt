/*
 * A menu with an open flag; rootMenu is the menu itself unless a subclass overrides it, and close
 * clears isOpen.
 */
package menu

open class MenuModel {
    var isOpen = false

    open fun rootMenu(): MenuModel = this

    fun close(closeAll: Boolean) {
        isOpen = false
    }
}
