// Stand-in for AndroidX's WindowInsetsControllerCompat: written from the app's calls only.
package compat;

import app.adapters.MultiAdapter;

public abstract class InsetsControllerBase {
    /** The content view's adapter, as the caller made it. */
    protected final MultiAdapter adapter;

    protected InsetsControllerBase(MultiAdapter adapter) {
        this.adapter = adapter;
    }

    /** Hides the status bar. */
    public abstract void hideBars();

    /** Lets hidden bars show for a while on a swipe. */
    public abstract void applyBarsBehavior();
}
