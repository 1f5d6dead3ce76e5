/*
 * Dialog click listener that starts the import on the main menu listener it was built with,
 * whichever button was pressed.
 */
package app.ui;

import android.content.DialogInterface;

import com.dratavik.iidxviewer.MainActivity;

public final class MainDialogListener implements DialogInterface.OnClickListener {

    public final MainActivity.MainMenuClickListener owner;

    public MainDialogListener(MainActivity.MainMenuClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int value) {
        this.owner.startImport();
    }
}
