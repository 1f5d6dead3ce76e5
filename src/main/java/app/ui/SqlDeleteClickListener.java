/*
 * On a dialog click, this calls rebuildSearchSql on the helper and shows a short 削除しました。 (deleted)
 * toast, using the static SettingsActivity.activity as its context.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.dratavik.iidxviewer.SettingsActivity;

public final class SqlDeleteClickListener implements DialogInterface.OnClickListener {
    public final DatabaseHelper helper;

    public SqlDeleteClickListener(DatabaseHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        helper.rebuildSearchSql();

        String message = "削除しました。";
        Toast.makeText(
            SettingsActivity.activity, message, Toast.LENGTH_SHORT).show();
    }
}
