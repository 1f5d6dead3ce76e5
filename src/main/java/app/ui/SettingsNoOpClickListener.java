/*
 * A settings dialog click listener that does nothing, so pressing its button only closes the
 * dialog.
 */
package app.ui;

import android.content.DialogInterface;

public final class SettingsNoOpClickListener implements DialogInterface.OnClickListener {
    public static final SettingsNoOpClickListener INSTANCE = new SettingsNoOpClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
