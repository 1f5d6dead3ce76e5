package app.ui;

import android.content.DialogInterface;

import com.dratavik.iidxviewer.TicketActivity;

/**
 * A third cancel path that also finishes the ticket activity.
 */
public final class TicketCancelListener3 implements DialogInterface.OnCancelListener {
    public final TicketActivity.TicketWebViewClient owner;

    public TicketCancelListener3(TicketActivity.TicketWebViewClient owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.activity.finish();
    }
}
