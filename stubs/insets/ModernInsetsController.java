// Stand-in for AndroidX's insets controller from API 30: written from the app's calls only. It works
// through the platform's WindowInsetsController.
package insets;

import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import app.adapters.MultiAdapter;
import compat.InsetsControllerBase;

public final class ModernInsetsController extends InsetsControllerBase {
    public Window window;
    private final WindowInsetsController controller;

    public ModernInsetsController(WindowInsetsController controller, MultiAdapter adapter) {
        this.controller = controller;
    }

    @Override
    public void hideBars() {
        controller.hide(WindowInsets.Type.statusBars());
    }

    @Override
    public void applyBarsBehavior() {
        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
