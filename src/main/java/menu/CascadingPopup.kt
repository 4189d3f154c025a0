/*
 * Holds a main-looper Handler for delayed menu messages and the list of shown menus in order.
 */
package menu

import android.os.Handler
import android.os.Looper

class CascadingPopup {
    val handler = Handler(Looper.getMainLooper())
    val shownMenus = ArrayList<ShownMenu>()
}
