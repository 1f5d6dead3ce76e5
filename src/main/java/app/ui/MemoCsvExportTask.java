/*
 * Exports the play memos of one play style to CSV on a background thread. The caller runs execute
 * with the output stream first and the play style prefix second. onPreExecute shows a
 * non-cancelable spinner and notes the start time, and doInBackground writes through writeCsv and
 * maps the outcome to 0 or 1. onPostExecute closes the dialog, logs the elapsed time, shows a
 * result toast and sends an analytics event. startTime is shared by these callbacks and holds
 * first the start time and then the duration.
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

import app.csv.CsvQuotedWriter;
import app.csv.CsvWriter;

import com.dratavik.iidxviewer.MyApp;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class MemoCsvExportTask extends AsyncTask<Object, Void, Integer> {

    public final Context context;
    public ProgressDialog progressDialog;
    public long startTime;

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
    public Integer doInBackground(Object... params) {
        try {
            writeCsv((OutputStream) params[0], (String) params[1]);
            return 0;
        } catch (Exception e) {
            // Any exception, including one thrown while closing the stream, is reported as 1 and
            // its detail is dropped.
            return 1;
        }
    }

    @Override
    public void onPostExecute(Integer result) {
        String str;
        progressDialog.dismiss();
        progressDialog = null;
        // For a start at uptime 5000 and an end at 5350, this stores 350 ms.
        this.startTime = SystemClock.uptimeMillis() - this.startTime;
        StringBuilder builder = new StringBuilder("export time ");
        builder.append(this.startTime);
        builder.append("ms");
        Log.i("IIDX_Log", builder.toString());
        if (result.intValue() == 0) {
            str = "エクスポートが完了しました。";
        } else {
            str = "エクスポートに失敗しました。";
        }
        Toast.makeText(context, str, Toast.LENGTH_LONG).show();
        Bundle bundle = new Bundle();
        bundle.putInt("result", result.intValue());
        bundle.putLong("export_time", this.startTime);
        MyApp.getAnalytics().logEvent("memo_data_export", bundle);
    }

    public MemoCsvExportTask(Context context) {
        this.context = context;
    }

    public void writeCsv(OutputStream outputStream, String playStyle) throws IOException {
        // playStyle is joined into the table name, so it must be a valid prefix. Only rows with a
        // non-empty memo or a non-zero option are exported, with the title of the latest revision.
        Cursor cursor = MyApp.getDbHelper().getReadableDatabase().rawQuery("SELECT title, difficulty, memo, option FROM " + playStyle + "play_memo LEFT OUTER JOIN (SELECT _id, title, MAX(revision) FROM music GROUP BY _id) ON music_id = _id WHERE memo != '' OR option != 0", null);
        // Without a charset argument, the writer uses the platform default encoding.
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
        try {
            // Try-with-resources closes the CSV writer before the finally block closes the cursor
            // and the raw stream.
            try (CsvWriter csvWriter = new CsvQuotedWriter(outputStreamWriter, ',', '"', '"', "\n")) {
                csvWriter.writeNext(new String[]{"タイトル", "難易度", "メモ", "オプション"}, false);
                while (cursor.moveToNext()) {
                    try {
                        // DP example: 321 gives ARRANGE_NAMES[3] + "/" + ARRANGE_NAMES[2] + "," +
                        // ASSIST_NAMES[1].
                        int option = cursor.getInt(3);
                        // DP options pack left side, right side and the extra option into one number
                        String optionText = playStyle.equals("SP") ? LaneData.ARRANGE_NAMES[option]
                                : LaneData.ARRANGE_NAMES[option / 100] + "/" + LaneData.ARRANGE_NAMES[(option % 100) / 10] + "," + LaneData.ASSIST_NAMES[option % 10];
                        // The last digit of difficulty indexes DIFFICULTY_NAMES, so 12 yields
                        // entry 2. A row whose option or difficulty falls outside the name tables
                        // throws and is skipped, and later rows are still written.
                        csvWriter.writeNext(new String[]{cursor.getString(0), LaneData.DIFFICULTY_NAMES[cursor.getInt(1) % 10], cursor.getString(2), optionText}, false);
                    } catch (Exception e) {
                    }
                }
            } catch (SQLiteException e) {
                throw e;
            }
        } finally {
            // The cursor and the stream are closed even when writing throws.
            cursor.close();
            outputStream.close();
        }
    }
}
