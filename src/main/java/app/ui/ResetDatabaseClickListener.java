/*
 * On confirmation, has DatabaseHelper create the SP and DP memo and play-data tables, rebuild its
 * search SQL, sets both stored update dates to zero and shows a short toast.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.dratavik.iidxviewer.MyApp;
import com.dratavik.iidxviewer.SettingsActivity;

public final class ResetDatabaseClickListener implements DialogInterface.OnClickListener {
    public final DatabaseHelper helper;

    public ResetDatabaseClickListener(DatabaseHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Each create call runs on a fresh writable connection, which is closed before the next
        // one is opened.
        SQLiteDatabase db = helper.getWritableDatabase();
        helper.createSPplayMemoTable(db);
        db.close();

        db = helper.getWritableDatabase();
        helper.createDPplayMemoTable(db);
        db.close();

        db = helper.getWritableDatabase();
        helper.createSPplayDataTable(db);
        db.close();

        db = helper.getWritableDatabase();
        helper.createDPplayDataTable(db);
        db.close();

        helper.rebuildSearchSql();

        SharedPreferences prefs = MyApp.getPreferences();
        android.content.SharedPreferences.Editor editor = prefs.edit();

        // Zero means no update is recorded. ShareImageTask reads these same SP_update_date and
        // DP_update_date keys when it logs a share.
        editor.putLong("SP_update_date", 0);
        editor.putLong("DP_update_date", 0);
        editor.apply();

        // The toast text means the data was deleted. It uses the static SettingsActivity.activity
        // as its context, so that field must be set.
        String message = "削除しました。";
        Toast.makeText(
            SettingsActivity.activity, message, Toast.LENGTH_SHORT).show();
    }
}
