/*
 * Finishes the activity of the given TowerImportActivity view client when any button of a dialog
 * carrying this listener is pressed.
 */
package app.ui;

import android.content.DialogInterface;

import com.dratavik.iidxviewer.TowerImportActivity;

public final class TowerImportSslErrorClickListener implements DialogInterface.OnClickListener {
    public final TowerImportActivity.TowerViewClient owner;

    public TowerImportSslErrorClickListener(TowerImportActivity.TowerViewClient owner) {
        this.owner = owner;
    }

    /**
     * The button index is ignored, so every button leaves the screen.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.owner.activity.finish();
    }
}
