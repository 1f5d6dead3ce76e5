/*
 * When the dialog is cancelled, for example by Back or a tap outside, this finishes the activity
 * held by the owning CsvWebViewClient, closing that screen.
 */
package app.ui;

import android.content.DialogInterface;

import com.dratavik.iidxviewer.CsvActivity;

public final class CsvNetworkErrorCancelListener implements DialogInterface.OnCancelListener {
    public final CsvActivity.CsvWebViewClient owner;

    public CsvNetworkErrorCancelListener(CsvActivity.CsvWebViewClient owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.owner.activity.finish();
    }
}
