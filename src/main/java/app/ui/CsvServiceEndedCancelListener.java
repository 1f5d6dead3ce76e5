/*
 * Cancelling the dialog, by Back or a tap outside, finishes the activity that the owning
 * CsvWebViewClient holds, so the screen closes instead of staying open.
 */
package app.ui;

import android.content.DialogInterface;

import com.dratavik.iidxviewer.CsvActivity;

public final class CsvServiceEndedCancelListener implements DialogInterface.OnCancelListener {
    public final CsvActivity.CsvWebViewClient owner;

    public CsvServiceEndedCancelListener(CsvActivity.CsvWebViewClient owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.owner.activity.finish();
    }
}
