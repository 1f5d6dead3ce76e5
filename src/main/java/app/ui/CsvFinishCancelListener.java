package app.ui;

import android.content.DialogInterface;

import com.dratavik.iidxviewer.CsvActivity;

public final class CsvFinishCancelListener implements DialogInterface.OnCancelListener {
    public final CsvActivity.CsvDialogHandler handler;

    public CsvFinishCancelListener(CsvActivity.CsvDialogHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.handler.activity.finish();
    }
}
