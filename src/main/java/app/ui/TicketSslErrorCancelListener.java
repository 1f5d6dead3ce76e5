/*
 * Keeps the web view client passed at construction; onCancel reaches its activity field and
 * finishes it, matching TicketSslErrorClickListener, which finishes the same activity for any
 * button.
 */
package app.ui;

import android.content.DialogInterface;

import com.dratavik.iidxviewer.TicketActivity;

/**
 * Cancelling this dialog finishes the ticket activity as well.
 */
public final class TicketSslErrorCancelListener implements DialogInterface.OnCancelListener {
    public final TicketActivity.TicketWebViewClient owner;

    public TicketSslErrorCancelListener(TicketActivity.TicketWebViewClient owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.activity.finish();
    }
}
