/*
 * On a dialog click, this calls createSPplayDataTable and then createSPplayMemoTable on the
 * helper. Each call gets its own writable database, which is closed straight after. It then shows
 * a short 削除しました。 (deleted) toast.
 */
package app.ui;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.dratavik.iidxviewer.SettingsActivity;

public final class SpDeleteClickListener implements DialogInterface.OnClickListener {
    public final DatabaseHelper dbHelper;

    public SpDeleteClickListener(DatabaseHelper databaseHelper) {
        this.dbHelper = databaseHelper;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        DatabaseHelper databaseHelper = this.dbHelper;
        SQLiteDatabase writableDatabase = databaseHelper.getWritableDatabase();
        databaseHelper.createSPplayDataTable(writableDatabase);
        writableDatabase.close();
        SQLiteDatabase writableDatabase2 = databaseHelper.getWritableDatabase();
        databaseHelper.createSPplayMemoTable(writableDatabase2);
        writableDatabase2.close();
        // The toast uses the static SettingsActivity.activity as its context, so that field must
        // hold a live activity when this runs.
        Toast.makeText(SettingsActivity.activity, "削除しました。", Toast.LENGTH_SHORT).show();
    }
}
