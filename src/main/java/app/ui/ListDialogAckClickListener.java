/*
 * Shared singleton dialog click listener whose onClick does nothing, whatever dialog or button is
 * clicked.
 */
package app.ui;

import android.content.DialogInterface;

public final class ListDialogAckClickListener implements DialogInterface.OnClickListener {

	public static final ListDialogAckClickListener INSTANCE = new ListDialogAckClickListener();

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}

}
