// Stand-in for the app-compat menu model MultiAdapter's menu roles act on: menus with an
// optional parent, their items, the cascading popup's showing menus, and the callbacks.
package menu

import android.os.Handler
import android.view.MenuItem

interface PresenterCallback {
    fun onCloseMenu(menu: MenuBuilder, allMenusAreClosing: Boolean)
    fun onOpenSubMenu(menu: MenuBuilder): Boolean
}

interface MenuCallback {
    fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean
    fun onMenuModeChange(menu: MenuBuilder)
}

open class MenuBuilder {
    @JvmField var callback: PresenterCallback? = null

    open fun getRootMenu(): MenuBuilder = this

    fun close(allMenusAreClosing: Boolean) {
        callback?.onCloseMenu(this, allMenusAreClosing)
    }
}

class MenuItemImpl(@JvmField var subMenu: SubMenuBuilder? = null)

class SubMenuBuilder(@JvmField val parentMenu: MenuBuilder, @JvmField val item: MenuItemImpl) : MenuBuilder() {
    override fun getRootMenu(): MenuBuilder = parentMenu.getRootMenu()
}

class CascadingMenuInfo(@JvmField val menu: MenuBuilder)

class CascadingMenuPopup(@JvmField val handler: Handler) {
    @JvmField val showingMenus = ArrayList<CascadingMenuInfo>()
}
