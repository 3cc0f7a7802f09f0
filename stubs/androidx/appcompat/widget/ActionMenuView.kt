// Stand-in for app-compat's ActionMenuView: a row of menu actions with its item-click listener (I)
// and the toolbar's menu handler (D).
package androidx.appcompat.widget

import android.content.Context
import android.widget.LinearLayout
import widget.MenuItemClickListener
import widget.ToolbarMenuHandler

class ActionMenuView(context: Context) : LinearLayout(context) {
    @JvmField var I: MenuItemClickListener? = null

    @JvmField var D: ToolbarMenuHandler? = null
}
