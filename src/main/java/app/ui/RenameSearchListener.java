/*
 * Dialog button handler that sets the name of one search_sql row to the text in the EditText,
 * closes the database and then reloads the activity's list.
 */
package app.ui;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.widget.EditText;

import com.dratavik.iidxviewer.MainActivity;

import java.util.Objects;

public final class RenameSearchListener implements DialogInterface.OnClickListener {
	public final MainActivity activity;
	public final SQLiteDatabase database;
	public final EditText nameInput;
	public final int searchId;

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		MainActivity mainActivity = this.activity;
		SQLiteDatabase db = this.database;
		EditText editText = this.nameInput;
		int id = this.searchId;
		// Throws before any database work if no activity was supplied.
		Objects.requireNonNull(mainActivity);
		try {
			SQLiteStatement statement = db.compileStatement("UPDATE search_sql SET name = ? WHERE _id = ?");
			statement.bindString(1, editText.getText().toString());
			// If no row has this _id, the update changes nothing and no error is raised.
			statement.bindLong(2, (long) id);
			statement.executeUpdateDelete();
		} finally {
			// The database is closed even if the update throws, so a listener can do only one
			// update. The list refresh below runs only when no exception was thrown.
			db.close();
		}
		mainActivity.refreshSqlList();
	}

	public RenameSearchListener(MainActivity mainActivity, SQLiteDatabase db, EditText editText, int id) {
		this.activity = mainActivity;
		this.database = db;
		this.nameInput = editText;
		this.searchId = id;
	}
}
