// Stand-in for the fragment library's menu provider entry: `a.o()` offers a selected menu item to it.
package androidx.fragment.app

class c0_2(@JvmField val a: Selection) {
    fun interface Selection {
        fun o(): Boolean
    }
}
