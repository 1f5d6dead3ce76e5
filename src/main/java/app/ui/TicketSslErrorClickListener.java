/*
 * Finishes the activity of the given TicketActivity web view client once any button of a dialog
 * using this listener is pressed.
 */
package app.ui;

import android.content.DialogInterface;

import com.dratavik.iidxviewer.TicketActivity;

public final class TicketSslErrorClickListener implements DialogInterface.OnClickListener {

    public final TicketActivity.TicketWebViewClient task;

    public TicketSslErrorClickListener(TicketActivity.TicketWebViewClient ticketTask) {
        this.task = ticketTask;
    }

    /**
     * The button index goes unused, so every button finishes the screen.
     */
    @Override
    public final void onClick(DialogInterface dialog, int value) {
        this.task.activity.finish();
    }
}
