package app.links;

import app.adapters.MultiAdapter;
import app.billing.CheckLoginCompleteListener;
import app.billing.ExternalLinkDialogListener;
import app.dialogs.AlertDialogBuilder;

import com.lanvedor.app.MainActivity;
import com.lanvedor.app.R;

/**
 * The login check answered ALTERSITE: shows the server's message. OK opens url outside the app,
 * the other button only closes; both end the activity.
 */
public final class LinkPrompt implements Runnable {
    /** The MultiAdapter (kind 21) that read the answer. */
    public final MultiAdapter adapter;
    public final String message;
    public final String url;

    public LinkPrompt(MultiAdapter adapter, String message, String url) {
        this.adapter = adapter;
        this.message = message;
        this.url = url;
    }

    @Override
    public final void run() {
        MainActivity activity = (MainActivity) ((CheckLoginCompleteListener) adapter.target).device.host;
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.params.message = message;
        builder.setPositiveButton(R.string.btn_ok, new ExternalLinkDialogListener(this, 1));
        builder.params.negativeButtonText = activity.getText(R.string.btn_end);
        builder.params.negativeButtonListener = new ExternalLinkDialogListener(this, 0);
        builder.show();
    }
}
