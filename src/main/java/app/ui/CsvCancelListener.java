package app.ui;

import android.content.DialogInterface;

import com.dratavik.iidxviewer.CsvActivity;

public final class CsvCancelListener implements DialogInterface.OnCancelListener {
    public final CsvActivity.CsvDialogHandler owner;

    public CsvCancelListener(CsvActivity.CsvDialogHandler owner) {
        this.owner = owner;
    }

    /**
     * Cancelling the CSV dialog finishes the activity that owns the handler.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        this.owner.activity.finish();
    }
}
