/*
 * Keeps the TowerViewClient given at construction and calls finish on its activity from onClick,
 * ignoring the button index; dismissing without a button is handled by
 * TowerImportNetworkErrorCancelListener instead.
 */
package app.ui;

import android.content.DialogInterface;

import com.dratavik.iidxviewer.TowerImportActivity;

/**
 * Closes the owner's activity whichever button dismisses the network error dialog.
 */
public final class TowerImportNetworkErrorClickListener implements DialogInterface.OnClickListener {

    public final TowerImportActivity.TowerViewClient owner;

    public TowerImportNetworkErrorClickListener(TowerImportActivity.TowerViewClient owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.activity.finish();
    }

}
