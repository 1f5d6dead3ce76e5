package app.ui;

import android.content.DialogInterface;

import com.dratavik.iidxviewer.DetailsActivity;

public final class DetailsSelectClickListener implements DialogInterface.OnClickListener {
    public final DetailsActivity activity;

    public DetailsSelectClickListener(DetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DetailsActivity activity = this.activity;

        // Dialog positions start at 0 while revision starts at 1. The selection is applied
        // before the refresh.
        activity.revision = which + 1;
        activity.loadRecord();
        activity.showFragment();

        dialog.dismiss();
    }
}
