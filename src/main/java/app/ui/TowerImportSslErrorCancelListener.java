/*
 * Closes the tower import screen on cancel: the activity held by the given TowerImportActivity
 * view client is finished once the dialog is cancelled.
 */
package app.ui;

import android.content.DialogInterface;

import com.dratavik.iidxviewer.TowerImportActivity;

public final class TowerImportSslErrorCancelListener implements DialogInterface.OnCancelListener {
    public final TowerImportActivity.TowerViewClient owner;

    public TowerImportSslErrorCancelListener(TowerImportActivity.TowerViewClient owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.owner.activity.finish();
    }
}
