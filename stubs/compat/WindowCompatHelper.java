// Stand-in for an AndroidX insets helper: written from the app's calls only. Hidden bars come back for
// a while on a swipe.
package compat;

import android.view.WindowInsetsController;

public final class WindowCompatHelper {
    private WindowCompatHelper() {
    }

    public static void configure(WindowInsetsController controller) {
        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
