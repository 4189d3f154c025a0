/*
 * run closes the menu after the hovered one without closing all, then opens the entry's submenu
 * only if the entry is enabled; a null next menu or a missing submenu is simply skipped.
 */
package util

import app.core.Dispatcher
import menu.MenuEntry
import menu.MenuModel
import menu.ShownMenu

/** Posted when an entry is hovered: closes the menu shown after menu and opens the entry's submenu. */
class DelayedMenuAction(
    private val dispatcher: Dispatcher,
    private val next: ShownMenu?,
    private val entry: MenuEntry,
    private val menu: MenuModel
) : Runnable {
    override fun run() {
        next?.menu?.close(false)
        if (entry.isEnabled) entry.subMenu?.isOpen = true
    }
}
