/*
 * Pairs a presenter's menu with a callback that may be null and can be replaced.
 */
package widget

import menu.MenuModel
import menu.PresenterCallback

class ActionPresenter(val menu: MenuModel, var callback: PresenterCallback?)
