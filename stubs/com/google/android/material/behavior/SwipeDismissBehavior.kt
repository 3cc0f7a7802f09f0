// Stand-in for Material's swipe-to-dismiss behavior: its swipe direction (d: 0 start to end,
// 1 end to start, 2 any) and whether a view may be swiped away (r).
package com.google.android.material.behavior

import android.view.View

class SwipeDismissBehavior<V : View> {
    @JvmField var d = 2

    fun r(view: View): Boolean = view.isEnabled
}
