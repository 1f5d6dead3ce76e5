/*
 * A timer task that, each time it runs, switches to the owning activity's UI thread and runs a
 * PageLoaderRunnable built around this task.
 */
package app.ui;

import com.dratavik.iidxviewer.TicketActivity;

import java.util.TimerTask;

public class TicketRefreshTask extends TimerTask {
    public final TicketActivity.TicketWebViewClient owner;

    public TicketRefreshTask(TicketActivity.TicketWebViewClient ticketWebViewClient) {
        this.owner = ticketWebViewClient;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public void run() {
        this.owner.activity.runOnUiThread(new PageLoaderRunnable(this));
    }
}
