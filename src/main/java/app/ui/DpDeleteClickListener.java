/*
 * Calls the helper's double-play table methods when a dialog button is pressed, then shows a fixed
 * toast; the button index is not read.
 */
package app.ui;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.dratavik.iidxviewer.SettingsActivity;

public final class DpDeleteClickListener implements DialogInterface.OnClickListener {

    public final DatabaseHelper dbHelper;

    public DpDeleteClickListener(DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    @Override
    public final void onClick(DialogInterface dialog, int button) {
        // Each table call gets its own writable connection, closed before the next one opens. The
        // toast context is the static SettingsActivity.activity, which must be set by then.
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        dbHelper.createDPplayDataTable(writableDatabase);
        writableDatabase.close();
        SQLiteDatabase writableDatabase2 = dbHelper.getWritableDatabase();
        dbHelper.createDPplayMemoTable(writableDatabase2);
        writableDatabase2.close();
        Toast.makeText(SettingsActivity.activity, "削除しました。", Toast.LENGTH_SHORT).show();
    }
}
