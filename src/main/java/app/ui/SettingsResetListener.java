package app.ui;

import android.content.DialogInterface;

import com.dratavik.iidxviewer.SettingsActivity;

public final class SettingsResetListener implements DialogInterface.OnClickListener {

    /**
     * Holds no state, so one shared instance serves every dialog.
     */
    public static final SettingsResetListener INSTANCE = new SettingsResetListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int defaultIndex = SettingsActivity.PreferencesFragment.defaultIndex;
    }
}
