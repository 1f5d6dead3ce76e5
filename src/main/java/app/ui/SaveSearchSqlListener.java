/*
 * Saves the list screen's current search as a named row in search_sql, then reports it with a
 * toast and a save_sql analytics event. The row's weight is one above the highest weight stored
 * for the current play style. Its sql column holds the query from its last WHERE onward, and six
 * sort strings are copied from sortColumns. The database is closed in a finally block, so a failed
 * insert still closes it but skips the toast and the event.
 */
package app.ui;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.dratavik.iidxviewer.ListActivity;
import com.dratavik.iidxviewer.MyApp;
import com.dratavik.iidxviewer.R;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SaveSearchSqlListener implements DialogInterface.OnClickListener {
    public final ListActivity activity;
    public final EditText nameInput;

    public SaveSearchSqlListener(ListActivity listActivity, EditText editText) {
        this.activity = listActivity;
        this.nameInput = editText;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        ListActivity listActivity = this.activity;
        EditText editText = this.nameInput;
        Objects.requireNonNull(listActivity);
        SQLiteDatabase writableDatabase = MyApp.getDbHelper().getWritableDatabase();
        Cursor rawQuery = writableDatabase.rawQuery((((("SELECT weight FROM search_sql" + " WHERE play_style = ") + listActivity.prefs.getInt("play_style", 1)) + " ") + "ORDER BY weight DESC") + " LIMIT 1 ", null);
        Bundle bundle = new Bundle();
        bundle.putString("play_style", listActivity.playStyle);
        // Example: stored weights 0, 1 and 4 for this play style give 5, and no rows for the style
        // give 0.
        int weight = rawQuery.moveToNext() ? rawQuery.getInt(0) + 1 : 0;
        rawQuery.close();
        try {
            SQLiteStatement compileStatement = writableDatabase.compileStatement(((("INSERT INTO search_sql (name, play_style, sql, sort0, ") + "sort1, sort2, sort3, sort4, sort5, weight) ") + "VALUES (?, ?, ?, ?, ?, ") + "?, ?, ?, ?, ?)");
            compileStatement.bindString(1, editText.getText().toString());
            bundle.putString("name", editText.getText().toString());
            compileStatement.bindLong(2, listActivity.prefs.getInt("play_style", 1));
            String str = listActivity.sqlQuery;
            // sqlQuery must contain WHERE, or lastIndexOf returns -1 and substring throws. Any
            // text before the last WHERE is not stored.
            String substring = str.substring(str.lastIndexOf("WHERE"));
            compileStatement.bindString(3, substring);
            // This ORDER BY text is used only for analytics. It pairs entry 0 with 1, 2 with 3 and
            // 4 with 5, separated by commas. The row itself stores the six entries in separate
            // columns.
            String str2 = "ORDER BY " + listActivity.sortColumns[0] + listActivity.sortColumns[1] + "," + listActivity.sortColumns[2] + listActivity.sortColumns[3] + "," + listActivity.sortColumns[4] + listActivity.sortColumns[5];
            compileStatement.bindString(4, listActivity.sortColumns[0]);
            compileStatement.bindString(5, listActivity.sortColumns[1]);
            compileStatement.bindString(6, listActivity.sortColumns[2]);
            compileStatement.bindString(7, listActivity.sortColumns[3]);
            compileStatement.bindString(8, listActivity.sortColumns[4]);
            compileStatement.bindString(9, listActivity.sortColumns[5]);
            compileStatement.bindLong(10, weight);
            compileStatement.executeInsert();
            // substring already begins at its last WHERE, so this cut starts at index 0. The lazy
            // pattern takes the shortest run from the first (( to the next )). For example, WHERE
            // ((a=1)) AND ((b=2)) gives ((a=1)), which is then capped at 100 characters.
            Matcher matcher = Pattern.compile("\\(\\(.+?\\)\\)").matcher(substring.substring(substring.lastIndexOf("WHERE")));
            if (matcher.find()) {
                String group = matcher.group();
                bundle.putString("SQL_text", group.substring(0, Math.min(group.length(), 100)));
            }
            // For each of these five columns, the first "column IN(...)" text found goes into the
            // bundle under SQL_ plus the column name. A column that is absent adds nothing.
            for (String str3 : new String[]{"difficulty", "level", "dj_level", "clear_type", "version"}) {
                Matcher matcher2 = Pattern.compile(str3 + " IN\\(.+?\\)").matcher(substring);
                if (matcher2.find()) {
                    bundle.putString("SQL_" + str3, matcher2.group());
                }
            }
            bundle.putString("SQL_sort", str2);
        } finally {
            writableDatabase.close();
        }
        // Reached only when the insert and the analytics matching did not throw.
        Toast.makeText(listActivity, R.string.sql_save_toast, Toast.LENGTH_LONG).show();
        MyApp.getAnalytics().logEvent("save_sql", bundle);
    }
}
