/*
 * Dialog button handler that starts a master data update for the main activity and passes the
 * options menu so the reload item can be hidden. The callback is set before execute so that the
 * task can call startImport on this listener afterwards.
 */
package app.ui;

import android.content.DialogInterface;

import com.dratavik.iidxviewer.MainActivity;

public final class ReloadDialogClickListener implements DialogInterface.OnClickListener {
    public final MainActivity.MainMenuClickListener owner;

    public ReloadDialogClickListener(MainActivity.MainMenuClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        UpdateMasterDataTask task = new UpdateMasterDataTask(this.owner.activity, this.owner.activity.optionsMenu);
        task.callback = new ActivityHolder(this.owner);

        task.execute();
    }
}
