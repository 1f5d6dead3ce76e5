/*
 * Closes the ticket screen when the service-ended dialog is dismissed without a button, such as by
 * back press; TicketServiceEndedClickListener covers button presses.
 */
package app.ui;

import android.content.DialogInterface;

import com.dratavik.iidxviewer.TicketActivity;

/**
 * Finishes the ticket activity when its dialog is cancelled.
 */
public final class TicketServiceEndedCancelListener implements DialogInterface.OnCancelListener {
    public final TicketActivity.TicketWebViewClient owner;

    public TicketServiceEndedCancelListener(TicketActivity.TicketWebViewClient owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.activity.finish();
    }
}
