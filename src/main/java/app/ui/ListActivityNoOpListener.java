/*
 * A single shared, stateless dialog click listener whose onClick does nothing, so the click has no
 * effect of its own.
 */
package app.ui;

import android.content.DialogInterface;

public final class ListActivityNoOpListener implements DialogInterface.OnClickListener {
    public static final ListActivityNoOpListener INSTANCE = new ListActivityNoOpListener();

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
