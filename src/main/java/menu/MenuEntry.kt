/*
 * A menu entry; its subMenu is set by SubMenuModel's init when one wraps it.
 */
package menu

class MenuEntry(val isEnabled: Boolean) {
    var subMenu: SubMenuModel? = null
}
