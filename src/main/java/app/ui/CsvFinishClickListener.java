package app.ui;

import android.content.DialogInterface;

import com.dratavik.iidxviewer.CsvActivity;

public final class CsvFinishClickListener implements DialogInterface.OnClickListener {
    public final CsvActivity.CsvDialogHandler handler;

    public CsvFinishClickListener(CsvActivity.CsvDialogHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.handler.activity.finish();
    }
}
