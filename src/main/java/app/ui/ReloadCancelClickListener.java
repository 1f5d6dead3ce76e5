/*
 * Provides one shared dialog click listener whose onClick does nothing, for buttons needing no
 * extra action.
 */
package app.ui;

import android.content.DialogInterface;

public final class ReloadCancelClickListener implements DialogInterface.OnClickListener {
    public static final ReloadCancelClickListener INSTANCE = new ReloadCancelClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
