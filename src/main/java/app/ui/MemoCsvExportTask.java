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

/**
 * Exports memo rows for one play style to CSV off the UI thread. A non-cancelable progress dialog
 * blocks the screen meanwhile.
 */
public class MemoCsvExportTask extends AsyncTask<Object, Void, Integer> {

    public final Context context;
    public ProgressDialog progressDialog;
    public long startTime;

    @Override
    public void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(0);
        progressDialog.setMax(1);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("エクスポート中");
        progressDialog.show();
        startTime = SystemClock.uptimeMillis();
    }

    @Override
    public Integer doInBackground(Object... objArr) {
        try {
            writeCsv((OutputStream) objArr[0], (String) objArr[1]);
            return 0;
        } catch (Exception e) {
            return 1;
        }
    }

    @Override
    public void onPostExecute(Integer num) {
        Context context;
        String str;
        progressDialog.dismiss();
        progressDialog = null;
        // From here on, startTime holds the elapsed milliseconds, not the start.
        this.startTime = SystemClock.uptimeMillis() - this.startTime;
        StringBuilder builder = new StringBuilder("export time ");
        builder.append(this.startTime);
        builder.append("ms");
        Log.i("IIDX_Log", builder.toString());
        if (num.intValue() == 0) {
            context = this.context;
            str = "エクスポートが完了しました。";
        } else {
            context = this.context;
            str = "エクスポートに失敗しました。";
        }
        Toast.makeText(context, str, 1).show();
        Bundle bundle = new Bundle();
        bundle.putInt("result", num.intValue());
        bundle.putLong("export_time", this.startTime);
        MyApp.getAnalytics().logEvent("memo_data_export", bundle);
    }

    public MemoCsvExportTask(Context context) {
        this.context = context;
    }

    public void writeCsv(OutputStream outputStream, String playStyle) throws IOException {
        // playStyle is joined into the table name, so it must be a valid prefix. Only rows with a
        // non-empty memo or a non-zero option are exported, with the title of the latest revision.
        Cursor rawQuery = MyApp.getDbHelper().getReadableDatabase().rawQuery("SELECT title, difficulty, memo, option FROM " + playStyle + "play_memo LEFT OUTER JOIN (SELECT _id, title, MAX(revision) FROM music GROUP BY _id) ON music_id = _id WHERE memo != '' OR option != 0", null);
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
        Character ch = ',';
        Character ch2 = '\"';
        try {
            try (CsvWriter csvWriter = new CsvQuotedWriter(outputStreamWriter, ch, ch2, ch2, "\n")) {
                String[] strArr = {"タイトル", "難易度", "メモ", "オプション"};
                Boolean bool = Boolean.FALSE;
                csvWriter.writeNext(strArr, bool);
                while (rawQuery.moveToNext()) {
                    try {
                        // DP example: 321 gives ARRANGE_NAMES[3] + "/" + ARRANGE_NAMES[2] + "," +
                        // ASSIST_NAMES[1].
                        int i = rawQuery.getInt(3);
                        // DP options pack left side, right side and the extra option into one number
                        String str = playStyle.equals("SP") ? LaneData.ARRANGE_NAMES[i]
                                : LaneData.ARRANGE_NAMES[i / 100] + "/" + LaneData.ARRANGE_NAMES[(i % 100) / 10] + "," + LaneData.ASSIST_NAMES[i % 10];
                        // difficulty % 10 picks the label, so a stored 13 uses index 3. A failing
                        // row, such as an out-of-range index, is skipped and the rest continue.
                        csvWriter.writeNext(new String[]{rawQuery.getString(0), LaneData.DIFFICULTY_NAMES[rawQuery.getInt(1) % 10], rawQuery.getString(2), str}, bool);
                    } catch (Exception e) {
                        String message = "exportCsv: " + e;
                    }
                }
            } catch (SQLiteException e) {
                String message = "exportCsv: " + e;
                throw e;
            }
        } finally {
            // The cursor and the stream are closed even when writing throws.
            rawQuery.close();
            outputStream.close();
        }
    }
}
