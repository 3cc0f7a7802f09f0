// Stand-in for an AndroidX insets helper: written from the app's calls only. It hides the status bar.
package insets;

import android.view.WindowInsets;
import android.view.WindowInsetsController;

public final class InsetsUtil {
    private InsetsUtil() {
    }

    public static void apply(WindowInsetsController controller) {
        controller.hide(WindowInsets.Type.statusBars());
    }
}
