// Stand-in for the view-compat accessibility helpers: a node handle, a provider that asks the
// adapter for the nodes of virtual views, and the command run on an accessibility action.
package accessibility

import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.view.accessibility.AccessibilityNodeProvider
import app.adapters.MultiAdapter

class NodeInfo(@JvmField val info: AccessibilityNodeInfo)

class NodeProvider(@JvmField val adapter: MultiAdapter) : AccessibilityNodeProvider() {
    override fun createAccessibilityNodeInfo(virtualViewId: Int): AccessibilityNodeInfo? =
        adapter.getHandlerAt(virtualViewId)?.info
}

fun interface ViewCommand {
    fun perform(view: View): Boolean
}
