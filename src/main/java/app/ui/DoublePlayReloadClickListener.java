/*
 * On a dialog click, imports the earlier task's CSV text again with the side forced to DP, in a
 * new CsvImportTask on the thread pool.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;

public final class DoublePlayReloadClickListener implements DialogInterface.OnClickListener {
    public final CsvImportTask playTask;

    public DoublePlayReloadClickListener(CsvImportTask playTask) {
        this.playTask = playTask;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CsvImportTask task = this.playTask;

        String[] args = new String[] {task.csvText, "DP"};

        // A new task is needed because an AsyncTask instance can run only once.
        CsvImportTask importTask = new CsvImportTask(task.context);
        importTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
    }
}
