/*
 * A child menu whose rootMenu follows parentMenu links up to the top; its init also links the item
 * back to it.
 */
package menu

class SubMenuModel(val parentMenu: MenuModel, val item: MenuEntry) : MenuModel() {
    init {
        item.subMenu = this
    }

    override fun rootMenu(): MenuModel = parentMenu.rootMenu()
}
