package app.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;

public final class SinglePlayReloadClickListener implements DialogInterface.OnClickListener {
    public final CsvImportTask playTask;

    public SinglePlayReloadClickListener(CsvImportTask playTask) {
        this.playTask = playTask;
    }

    /**
     * Reimports the same CSV text with the side forced to SP, in a fresh task since an AsyncTask
     * runs only once.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CsvImportTask task = this.playTask;

        String[] args = new String[] {task.csvText, "SP"};

        CsvImportTask importTask = new CsvImportTask(task.context);
        importTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
    }
}
