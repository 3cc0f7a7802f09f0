package app.savedstate;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the app's activities. It is its own back-press dispatcher: a registered callback takes
 * every back press, without one the framework's default runs.
 */
public class StateHolder extends Activity {
    public BackCallback backCallback;

    public StateHolder getOnBackPressedDispatcher() {
        return this;
    }

    /**
     * A later callback replaces the earlier one. owner is the activity itself.
     */
    public void addCallback(Object owner, BackCallback callback) {
        this.backCallback = callback;
    }

    @Override
    public void onBackPressed() {
        if (backCallback != null) {
            backCallback.handleOnBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The activity's own saved instance state.
     */
    public Bundle getState() {
        Bundle bundle = new Bundle();
        onSaveInstanceState(bundle);
        return bundle;
    }
}
