/*
 * Button handler for a LinkPrompt dialog. Kind 0 just finishes the activity; any other kind opens
 * link.url in whatever app handles an ACTION_VIEW intent and then finishes. The activity is
 * reached through link.adapter.target, which must be a CheckLoginCompleteListener whose device
 * host is a MainActivity.
 */
package app.billing;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.links.LinkPrompt;

import com.lanvedor.app.MainActivity;

public final class ExternalLinkDialogListener implements DialogInterface.OnClickListener {
    public final LinkPrompt link;
    public final int kind;

    public ExternalLinkDialogListener(LinkPrompt link, int kind) {
        this.kind = kind;
        this.link = link;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                ((MainActivity) ((CheckLoginCompleteListener) link.adapter.target).device.host).finish();
                return;
            default:
                String urlString = this.link.url;
                Uri uri = Uri.parse(urlString);
                // The intent is started before finish, so it launches from the still-running
                // activity. If no app handles the URI, startActivity throws
                // ActivityNotFoundException and finish is never reached.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                ((MainActivity) ((CheckLoginCompleteListener) link.adapter.target).device.host).startActivity(browserIntent);
                ((MainActivity) ((CheckLoginCompleteListener) link.adapter.target).device.host).finish();
        }
    }
}
