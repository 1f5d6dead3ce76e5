/*
 * Exports the tower table as CSV on a background thread. onPreExecute shows a non-cancelable
 * spinner and records the start time, doInBackground writes the CSV to the OutputStream given as
 * the first parameter and returns 0 on success or 1 on any exception, and onPostExecute dismisses
 * the dialog, shows a toast and logs an analytics event with the result and elapsed time.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.opencsv.CSVWriter;
import com.opencsv.ICSVWriter;

import com.dratavik.iidxviewer.MyApp;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TowerExportTask extends AsyncTask {

	public final Context context;
	public ProgressDialog progressDialog;
	/**
	 * Holds the uptime at start until onPostExecute replaces it with the elapsed milliseconds.
	 */
	public long startTime;

	public TowerExportTask(Context context) {
		this.context = context;
	}

	@Override
	public void onPreExecute() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMax(1);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("エクスポート中");
		progressDialog.show();

		startTime = SystemClock.uptimeMillis();
	}

	@Override
	public Object doInBackground(Object[] params) {
		try {
			exportCsv((OutputStream) params[0]);
		} catch (Exception e) {
			return 1;
		}
		return 0;
	}

	@Override
	public void onPostExecute(Object o) {
		Integer result = (Integer) o;
		progressDialog.dismiss();
		progressDialog = null;
		startTime = SystemClock.uptimeMillis() - startTime;
		Log.i("IIDX_Log", "export time " + startTime + "ms");
		String message = "エクスポートに失敗しました。";
		if (result == 0) {
			message = "エクスポートが完了しました。";
		}
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();

		Bundle bundle = new Bundle();
		bundle.putInt("result", result);
		bundle.putLong("export_time", startTime);
		MyApp.getAnalytics().logEvent("tower_data_export", bundle);
	}

	public final void exportCsv(OutputStream outputStream) throws IOException {

		// Per version in date order, total_keys and total_scratches fill gaps backwards from the
		// next known cumulative value: a row without one gets that value minus the counts of the
		// rows after it. With keys 10, 20, 30 on three days and a total of 100 only on the last,
		// the totals come out 50, 70, 100.
		Cursor cursor = MyApp.getDbHelper().getReadableDatabase().rawQuery("SELECT version, date, keys, scratches,\n" + "SUM(IFNULL(total_keys, -lead_keys)) \n" + "OVER(PARTITION BY version, k ORDER BY date ROWS BETWEEN CURRENT ROW AND UNBOUNDED FOLLOWING) AS total_keys, \n" + "SUM(IFNULL(total_scratches, -lead_scratches)) \n" + "OVER(PARTITION BY version, s ORDER BY date ROWS BETWEEN CURRENT ROW AND UNBOUNDED FOLLOWING) AS total_scratches \n" + "FROM(\n" + "SELECT *, \n" + "LEAD(keys) OVER(PARTITION BY version ORDER BY date) AS lead_keys, \n" + "LEAD(scratches) OVER(PARTITION BY version ORDER BY date) AS lead_scratches, \n" + "SUM(total_keys) OVER(PARTITION BY version ORDER BY date ROWS BETWEEN CURRENT ROW AND UNBOUNDED FOLLOWING ) AS k, \n" + "SUM(total_scratches) OVER(PARTITION BY version ORDER BY date ROWS BETWEEN CURRENT ROW AND UNBOUNDED FOLLOWING ) AS s \n" + "FROM tower\n" + ") ORDER BY version, date", null);

		try {
			// Comma separator, double quote as both quote and escape character, newline line ends;
			// writeNext with false quotes only fields that need it.
			try (ICSVWriter writer = new CSVWriter(new OutputStreamWriter(outputStream), ',', '"', '"', "\n")) {
				// Column 1 is read as epoch milliseconds and printed as year/month/day in the
				// default time zone.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());

				writer.writeNext(new String[]{"バージョン", "日付", "鍵盤", "スクラッチ", "累計鍵盤", "累計スクラッチ"}, false);

				while (cursor.moveToNext()) {
					// 現在の行のデータを文字列の配列として取得
					try {
						// A row that fails to read or format is skipped without stopping the
						// export.
						String[] row = {String.valueOf(cursor.getInt(0)), dateFormat.format(cursor.getLong(1)), String.valueOf(cursor.getInt(2)), String.valueOf(cursor.getInt(3)), String.valueOf(cursor.getInt(4)), String.valueOf(cursor.getInt(5))};

						// CSVファイルに書き込む
						writer.writeNext(row, false);
					} catch (Exception ex) {
					}
				}
			}
		} catch (SQLiteException e) {
			throw e;
		} finally {
			// The cursor and the stream are also closed when reading the query fails.
			cursor.close();
			outputStream.close();
		}
	}

}
