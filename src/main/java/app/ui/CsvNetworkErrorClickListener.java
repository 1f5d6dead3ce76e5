/*
 * Dialog click listener holding one CSV web view client and closing that client's activity;
 * neither the dialog nor the button index is read.
 */
package app.ui;

import android.content.DialogInterface;

import com.dratavik.iidxviewer.CsvActivity;

/**
 * Finishes the handler's activity whichever dialog button was pressed.
 */
public final class CsvNetworkErrorClickListener implements DialogInterface.OnClickListener {
    /**
     * Read only when a button is clicked, so its activity field must be non-null by then.
     */
    public final CsvActivity.CsvWebViewClient handler;

    @Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		this.handler.activity.finish();
    }

    public CsvNetworkErrorClickListener(CsvActivity.CsvWebViewClient handler) {
        this.handler = handler;
    }
}
