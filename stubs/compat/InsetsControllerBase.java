// Stand-in for AndroidX's WindowInsetsControllerCompat: written from the app's calls only.
package compat;

public abstract class InsetsControllerBase {
    /** Hides the status bar. */
    public abstract void hideBars();

    /** Lets hidden bars show for a while on a swipe. */
    public abstract void applyBarsBehavior();
}
