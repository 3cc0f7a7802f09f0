// Stand-in for app-compat widget parts: the action menu presenter, menu listeners, the toolbar's
// menu handler with its menu host, and the saved-state registry (providers kept by key).
package widget

import android.view.MenuItem
import androidx.fragment.app.FragmentMenuProvider
import menu.MenuBuilder
import menu.MenuItemImpl
import menu.PresenterCallback
import savedstate.StateProvider
import java.util.concurrent.CopyOnWriteArrayList

class ActionMenuPresenter(@JvmField val menu: MenuBuilder?) {
    @JvmField var callback: PresenterCallback? = null
}

interface MenuItemClickListener

interface MenuItemHoverListener {
    fun onItemHoverEnter(menu: MenuBuilder, item: MenuItemImpl)
    fun onItemHoverExit(menu: MenuBuilder, item: MenuItem)
}

fun interface StateListener {
    fun onStateChanged(state: Int)
}

class MenuHost {
    @JvmField val providers = CopyOnWriteArrayList<FragmentMenuProvider>()
}

class MenuHostOwner(@JvmField val menuHost: MenuHost = MenuHost())

class ToolbarMenuHandler(@JvmField val owner: MenuHostOwner) : MenuItemClickListener {
    // The toolbar keeps no menu mode of its own.
    fun onMenuModeChange(menu: MenuBuilder) {}
}

class StateRegistry {
    @JvmField val providers = LinkedHashMap<String, StateProvider>()

    fun registerProvider(key: String, provider: StateProvider) {
        require(providers.putIfAbsent(key, provider) == null) { "A provider is already registered under $key" }
    }
}
