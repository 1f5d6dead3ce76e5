package app.ui;

import android.content.DialogInterface;

import com.dratavik.iidxviewer.CsvActivity;

/**
 * Finishes the handler's activity whichever dialog button was pressed.
 */
public final class FinishOnClickListener implements DialogInterface.OnClickListener {
    public final CsvActivity.CsvDialogHandler handler;

    @Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		this.handler.activity.finish();
    }

    public FinishOnClickListener(CsvActivity.CsvDialogHandler csvDialogHandler) {
        this.handler = csvDialogHandler;
    }
}
