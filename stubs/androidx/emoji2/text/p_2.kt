// Stand-in for an emoji2 kind-coded helper built on a context (MultiAdapter(context) keeps one, kind 4).
package androidx.emoji2.text

import android.content.Context

class p_2(@JvmField val a: Context, @JvmField val b: Int, unused: Boolean)
