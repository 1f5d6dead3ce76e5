package app.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.dratavik.iidxviewer.SettingsActivity;

public final class SettingsDialogClickListener implements DialogInterface.OnClickListener {

	/**
	 * One shared instance. The listener has no fields, so it can be reused across dialogs.
	 */
	public static final SettingsDialogClickListener INSTANCE = new SettingsDialogClickListener();

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}

}
