// Stand-in for Material's swipe-to-dismiss behavior: its swipe direction (swipeDirection: 0 start
// to end, 1 end to start, 2 any) and whether a view may be swiped away (canSwipeDismissView).
package com.google.android.material.behavior

import android.view.View

class SwipeDismissBehavior<V : View> {
    @JvmField var swipeDirection = 2

    fun canSwipeDismissView(view: View): Boolean = view.isEnabled
}
