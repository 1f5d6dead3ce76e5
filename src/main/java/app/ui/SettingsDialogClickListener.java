/*
 * Shared singleton dialog click listener; clicking reaches an empty onClick, so nothing further
 * happens here.
 */
package app.ui;

import android.content.DialogInterface;

public final class SettingsDialogClickListener implements DialogInterface.OnClickListener {

	public static final SettingsDialogClickListener INSTANCE = new SettingsDialogClickListener();

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}

}
