// Stand-in for app-compat's ActionMenuView: a row of menu actions with its item-click listener
// (onMenuItemClickListener) and its menu-builder callback, the toolbar's menu handler (menuBuilderCallback).
package androidx.appcompat.widget

import android.content.Context
import android.widget.LinearLayout
import widget.MenuItemClickListener
import widget.ToolbarMenuHandler

class ActionMenuView(context: Context) : LinearLayout(context) {
    @JvmField var onMenuItemClickListener: MenuItemClickListener? = null

    @JvmField var menuBuilderCallback: ToolbarMenuHandler? = null
}
