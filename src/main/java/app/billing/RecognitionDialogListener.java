/*
 * Dialog click listener that sets the userrecognition flag in the default shared preferences to
 * true and then finishes the MainActivity it was built with.
 */
package app.billing;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

import com.lanvedor.app.MainActivity;

public final class RecognitionDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int mode;

    public RecognitionDialogListener(MainActivity mainActivity, int i) {
        this.mode = i;
        this.activity = mainActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Both branches do the same, so neither mode nor the clicked button changes the result;
        // apply writes to disk in the background, so the write may finish after finish is called.
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = this.activity;
                PreferenceManager.getDefaultSharedPreferences(mainActivity.getBaseContext()).edit().putBoolean("userrecognition", true).apply();
                mainActivity.finish();
                return;
            default:
                MainActivity owner = this.activity;
                PreferenceManager.getDefaultSharedPreferences(owner.getBaseContext()).edit().putBoolean("userrecognition", true).apply();
                owner.finish();
                return;
        }
    }
}
