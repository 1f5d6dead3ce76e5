/*
 * Finishes the activity held by a TowerImportActivity view client when a dialog carrying this
 * listener is cancelled, such as by the back key or a touch outside a cancelable dialog.
 */
package app.ui;

import android.content.DialogInterface;

import com.dratavik.iidxviewer.TowerImportActivity;

public final class TowerImportNetworkErrorCancelListener implements DialogInterface.OnCancelListener {
    public final TowerImportActivity.TowerViewClient client;

    @Override
	public final void onCancel(DialogInterface dialogInterface) {
		this.client.activity.finish();
    }

    public TowerImportNetworkErrorCancelListener(TowerImportActivity.TowerViewClient towerViewClient) {
        this.client = towerViewClient;
    }
}
