package app.ui;

import android.content.DialogInterface;

/**
 * Shared stateless listener whose click does nothing.
 */
public final class NoOpDialogListener implements DialogInterface.OnClickListener {

    public static final NoOpDialogListener INSTANCE = new NoOpDialogListener();

    @Override
    public final void onClick(DialogInterface dialog, int button) {
    }
}
