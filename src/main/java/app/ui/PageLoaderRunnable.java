/*
 * Loads the next listing page in the WebView. pageIndex is incremented before use, so from 2 it
 * loads urls[0] with "?page=3" and keeps 3.
 */
package app.ui;

public final class PageLoaderRunnable implements Runnable {
    public final TicketRefreshTask task;

    public PageLoaderRunnable(TicketRefreshTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.owner.activity.webView.loadUrl(task.owner.activity.urls[0] + "?page=" + ++task.owner.activity.pageIndex);
    }
}
