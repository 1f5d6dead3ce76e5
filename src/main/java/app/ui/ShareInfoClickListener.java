/*
 * A single shared instance serves as a dialog click listener that ignores every click.
 */
package app.ui;

import android.content.DialogInterface;

public final class ShareInfoClickListener implements DialogInterface.OnClickListener {

    public static final ShareInfoClickListener INSTANCE = new ShareInfoClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
