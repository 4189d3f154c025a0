/*
 * Told when a menu closes and asked whether it handles a submenu selection.
 */
package menu

interface PresenterCallback {
    fun onMenuClosed(menuBuilder: MenuModel, closeAll: Boolean)
    fun onSubMenuSelected(subMenu: MenuModel): Boolean
}
