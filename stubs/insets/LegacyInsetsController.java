// Stand-in for AndroidX's insets controller below API 30: written from the app's calls only. It works
// with the window's flags and the decor view's system UI flags.
package insets;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.adapters.MultiAdapter;
import compat.InsetsControllerBase;

public final class LegacyInsetsController extends InsetsControllerBase {
    private final Window window;

    public LegacyInsetsController(Window window, MultiAdapter adapter) {
        this.window = window;
    }

    @Override
    public void hideBars() {
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void applyBarsBehavior() {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_IMMERSIVE;
        decor.setSystemUiVisibility(flags | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
