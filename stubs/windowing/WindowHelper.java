// Stand-in for AndroidX's WindowCompat: written from the app's calls only.
package windowing;

import android.os.Build;
import android.view.View;
import android.view.Window;

public final class WindowHelper {
    private WindowHelper() {
    }

    /** Below API 30 the decor view's layout flags say whether content goes behind the system bars. */
    public static void setDecorFitsSystemWindows(Window window, boolean fits) {
        if (Build.VERSION.SDK_INT >= 30) {
            window.setDecorFitsSystemWindows(fits);
            return;
        }
        View decor = window.getDecorView();
        int behind = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(fits ? flags & ~behind : flags | behind);
    }
}
