// Stand-in for the library callbacks MultiAdapter posts or calls: a function over an array of
// values, and the kind-coded runnable of the cascading menu (kind 9: the hover has settled).
package callbacks

import menu.CascadingMenuInfo
import menu.MenuBuilder
import menu.MenuItemImpl

fun interface ArrayFunction {
    fun apply(values: Array<Any?>): Any?
}

class FourArgRunnable(
    @JvmField val owner: Any?, @JvmField val next: Any?, @JvmField val item: Any?,
    @JvmField val menu: Any?, @JvmField val kind: Int,
) : Runnable {
    // Kind 9: closes the menu shown after the hovered one, then opens the item's submenu if it has one.
    override fun run() {
        (next as CascadingMenuInfo?)?.menu?.close(false)
        val sub = (item as MenuItemImpl).subMenu ?: return
        (menu as MenuBuilder).callback?.onOpenSubMenu(sub)
    }
}
