/*
 * Told when an entry of a menu is hovered and when a platform MenuItem is chosen.
 */
package widget

import android.view.MenuItem
import menu.MenuEntry
import menu.MenuModel

interface MenuHoverListener {
    fun onMenuItemSelected(menuBuilder: MenuModel, menuItem: MenuEntry)
    fun onMenuItemAction(menuBuilder: MenuModel, menuItem: MenuItem)
}
