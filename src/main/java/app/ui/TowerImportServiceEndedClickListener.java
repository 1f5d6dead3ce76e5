/*
 * Finishes the activity of the TowerViewClient given at construction when any dialog button is
 * pressed; the which value is never read.
 */
package app.ui;

import android.content.DialogInterface;

import com.dratavik.iidxviewer.TowerImportActivity;

public final class TowerImportServiceEndedClickListener implements DialogInterface.OnClickListener {
    public final TowerImportActivity.TowerViewClient handler;

    public TowerImportServiceEndedClickListener(TowerImportActivity.TowerViewClient handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.handler.activity.finish();
    }
}
