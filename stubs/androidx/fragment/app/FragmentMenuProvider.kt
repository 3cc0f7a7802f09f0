// Stand-in for the fragment library's menu provider, an entry of a menu host's providers: it offers
// a selected menu item to its FragmentManager, whose dispatchOptionsItemSelected says whether it was taken.
package androidx.fragment.app

class FragmentMenuProvider(@JvmField val fragmentManager: FragmentManager)

fun interface FragmentManager {
    fun dispatchOptionsItemSelected(): Boolean
}
