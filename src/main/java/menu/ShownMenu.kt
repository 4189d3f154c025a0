/*
 * Wraps a MenuModel as one entry of CascadingPopup's shown list.
 */
package menu

class ShownMenu(val menu: MenuModel)
