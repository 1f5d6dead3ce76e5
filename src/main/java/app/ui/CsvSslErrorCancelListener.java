/*
 * Cancel listener that holds a CSV web view client and finishes that client's activity when the
 * dialog is cancelled.
 */
package app.ui;

import android.content.DialogInterface;

import com.dratavik.iidxviewer.CsvActivity;

public final class CsvSslErrorCancelListener implements DialogInterface.OnCancelListener {
    public final CsvActivity.CsvWebViewClient handler;

    public CsvSslErrorCancelListener(CsvActivity.CsvWebViewClient handler) {
        this.handler = handler;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // The dialog argument is unused; only the stored client matters.
        this.handler.activity.finish();
    }
}
