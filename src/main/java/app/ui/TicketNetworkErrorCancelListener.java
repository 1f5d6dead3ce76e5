package app.ui;

import android.content.DialogInterface;

import com.dratavik.iidxviewer.TicketActivity;

/**
 * Finishes the ticket activity when the network error dialog is cancelled.
 */
public final class TicketNetworkErrorCancelListener implements DialogInterface.OnCancelListener {
    public final TicketActivity.TicketWebViewClient owner;

    public TicketNetworkErrorCancelListener(TicketActivity.TicketWebViewClient owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.activity.finish();
    }
}
