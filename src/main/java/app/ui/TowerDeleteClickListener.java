/*
 * Rebuilds the tower table when the confirm button is pressed: it opens a writable database, has
 * the helper run createTowerTable on it, closes it, and then shows a short toast.
 */
package app.ui;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.dratavik.iidxviewer.SettingsActivity;

public final class TowerDeleteClickListener implements DialogInterface.OnClickListener {
    public final DatabaseHelper helper;

    public TowerDeleteClickListener(DatabaseHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The database is closed before the toast, so the toast appears only when createTowerTable
        // returns without throwing.
        SQLiteDatabase database = helper.getWritableDatabase();
        helper.createTowerTable(database);
        database.close();

        // The context comes from the static SettingsActivity.activity field, not the dialog, so
        // that field must already point at the settings screen.
        Toast.makeText(SettingsActivity.activity, "削除しました。", Toast.LENGTH_SHORT).show();
    }
}
