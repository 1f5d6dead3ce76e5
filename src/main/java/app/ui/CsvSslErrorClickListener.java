/*
 * Click listener that finishes the stored CSV web view client's activity whichever button of its
 * dialog is pressed.
 */
package app.ui;

import android.content.DialogInterface;

import com.dratavik.iidxviewer.CsvActivity;

public final class CsvSslErrorClickListener implements DialogInterface.OnClickListener {
    public final CsvActivity.CsvWebViewClient handler;

    public CsvSslErrorClickListener(CsvActivity.CsvWebViewClient handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The button index is ignored, so positive, negative and neutral buttons act alike.
        this.handler.activity.finish();
    }
}
