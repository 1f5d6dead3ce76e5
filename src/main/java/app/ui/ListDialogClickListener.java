/*
 * Another shared, stateless dialog click listener; its onClick ignores the dialog and the clicked
 * index.
 */
package app.ui;

import android.content.DialogInterface;

public final class ListDialogClickListener implements DialogInterface.OnClickListener {

	public static final ListDialogClickListener INSTANCE = new ListDialogClickListener();

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}

}
