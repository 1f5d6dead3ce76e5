/*
 * Finishes the activity of the TowerViewClient given at construction when the dialog is cancelled.
 */
package app.ui;

import android.content.DialogInterface;

import com.dratavik.iidxviewer.TowerImportActivity;

public final class TowerImportServiceEndedCancelListener implements DialogInterface.OnCancelListener {
    public final TowerImportActivity.TowerViewClient handler;

    public TowerImportServiceEndedCancelListener(TowerImportActivity.TowerViewClient handler) {
        this.handler = handler;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Back press or an outside touch closes the import screen too.
        this.handler.activity.finish();
    }
}
