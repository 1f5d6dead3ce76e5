/*
 * Click listener for a dialog raised by an UpdateMasterDataTask; it reads that task's preferences
 * and context and ignores the button index.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;

public final class MasterDataErrorClickListener implements DialogInterface.OnClickListener {
    public final UpdateMasterDataTask host;

    public MasterDataErrorClickListener(UpdateMasterDataTask updateMasterDataTask) {
        this.host = updateMasterDataTask;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The context is cast to Activity, so a task holding any other kind of Context throws
        // ClassCastException when the finish branch runs.
        UpdateMasterDataTask updateMasterDataTask = this.host;
        // With no stored master_data_hash the activity is closed. Otherwise this click does
        // nothing.
        if (updateMasterDataTask.preferences.getString("master_data_hash", "").equals("")) {
            ((Activity) updateMasterDataTask.context).finish();
        }
    }
}
