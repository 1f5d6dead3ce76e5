/*
 * A dialog click listener that does nothing, so the dialog simply closes on that button.
 */
package app.ui;

import android.content.DialogInterface;

public final class MainNoOpClickListener implements DialogInterface.OnClickListener {
    /**
     * It has no state, so one shared instance serves every dialog.
     */
    public static final MainNoOpClickListener INSTANCE = new MainNoOpClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
