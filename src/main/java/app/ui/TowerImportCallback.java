/*
 * Imports tower data from a JSON string passed back by a WebView. Element 0 holds the totals and
 * element 1 holds one array per day: a "yyyy/MM/dd" date, then keys and scratches. If both are
 * non-empty, one tower row per day is REPLACEd in a single transaction, tagged with the activity's
 * playVersion, then the database is closed and the activity finished. Malformed JSON is caught and
 * the import is dropped.
 */
package app.ui;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.webkit.ValueCallback;

import com.dratavik.iidxviewer.MyApp;
import com.dratavik.iidxviewer.TowerImportActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;

public final class TowerImportCallback implements ValueCallback {
    public final TowerImportActivity.TowerViewClient client;

    @Override
	public final void onReceiveValue(Object obj) {
		long version;
		TowerImportActivity.TowerViewClient towerViewClient = this.client;
		String json = (String) obj;
		Objects.requireNonNull(towerViewClient);
		try {
			JSONArray root = new JSONArray(json);
			JSONArray totals = root.getJSONArray(0);
			JSONArray days = root.getJSONArray(1);
			// If either array is empty, nothing is written and the activity stays open.
			if (!(totals.length() == 0 || days.length() == 0)) {
				SQLiteDatabase writableDatabase = MyApp.getDbHelper().getWritableDatabase();
				writableDatabase.beginTransaction();
				try {
					int i = 0;
					while (i < days.length()) {
						SQLiteStatement statement = writableDatabase.compileStatement("REPLACE INTO tower (date, version, keys, scratches, total_keys, total_scratches) VALUES (?, ?, ?, ?, ?, ?)");
						JSONArray day = days.getJSONArray(i);
						try {
							// The date is stored as epoch milliseconds in the device time zone. A
							// bad date throws ParseException, which skips only that day.
							statement.bindLong(1, new SimpleDateFormat("yyyy/MM/dd", Locale.JAPANESE).parse(day.getString(0)).getTime());
							version = Long.parseLong(towerViewClient.activity.playVersion);
							statement.bindLong(2, version);
							statement.bindLong(3, day.getLong(1));
							statement.bindLong(4, day.getLong(2));
							// totals are stored on the first row only
							if (i == 0) {
								statement.bindLong(5, totals.getLong(0));
								statement.bindLong(6, totals.getLong(1));
							}
							statement.executeInsert();
						} catch (ParseException e) {
							e.printStackTrace();
						}
						i++;
					}
					// Reached only if no exception escapes the loop. Otherwise endTransaction
					// rolls back every day in this import.
					writableDatabase.setTransactionSuccessful();
				} finally {
					writableDatabase.endTransaction();
				}
				writableDatabase.close();
				towerViewClient.activity.finish();
			}
		} catch (JSONException ignored) {
		}
    }

    public TowerImportCallback(TowerImportActivity.TowerViewClient towerViewClient) {
        this.client = towerViewClient;
    }
}
