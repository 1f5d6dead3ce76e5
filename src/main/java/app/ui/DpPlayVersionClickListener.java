/*
 * On a dialog click, saves the earlier task's CSV version as the play_version preference and then
 * imports the same CSV text again in a new CsvImportTask.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;

public final class DpPlayVersionClickListener implements DialogInterface.OnClickListener {
    public final CsvImportTask playTask;

    public DpPlayVersionClickListener(CsvImportTask playTask) {
        this.playTask = playTask;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CsvImportTask task = this.playTask;
        String version = String.valueOf(task.csvVersion);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the new value is in place before the new task starts.
        task.prefs.edit().putString("play_version", version).apply();

        // Only the CSV text is passed, with no side or version.
        String[] args = new String[] {task.csvText};
        CsvImportTask importTask = new CsvImportTask(task.context);
        importTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
    }
}
