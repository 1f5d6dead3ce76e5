/*
 * Exports play records from the database to a CSV stream on a background thread, and reports how
 * it went. onPreExecute shows a spinner that cannot be cancelled and records the start time.
 * doInBackground expects the output stream and a table-name prefix as its two arguments, passes
 * them to writeCsv and turns any exception into result 1 (success is 0). onPostExecute closes the
 * dialog, turns startTime into the elapsed time, then logs it, shows a toast and sends an
 * analytics event with the result.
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

import com.dratavik.iidxviewer.MyApp;
import com.opencsv.CSVWriter;
import com.opencsv.ICSVWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class CsvExportTask extends AsyncTask<Object, Void, Integer> {
    /**
     * Holds the uptime at onPreExecute until onPostExecute replaces it with the elapsed
     * milliseconds.
     */
    public long startTime;
    public final Context context;
    public ProgressDialog progressDialog;

    public CsvExportTask(Context context) {
        this.context = context;
    }

    /**
     * The prefix goes in front of every play_data and chart table name, so it chooses which pair
     * of tables is read; the music table has no prefix. Rows come out ordered by music id,
     * revision, difficulty and date. The given stream is closed before this returns, whether or
     * not writing succeeds.
     */
    public final void writeCsv(OutputStream out, String prefix) throws IOException {

        // Both joins are LEFT OUTER, so each play_data row is kept even when no music or chart row
        // matches its music id and revision, and those columns are then null.
        Cursor cursor = MyApp.getDbHelper().getReadableDatabase().rawQuery("" +
                        "SELECT version, title, genre, artist, " + prefix + "play_data.difficulty, " +
                        "level, notes, ex_score, pgreat, great, miss_count, clear_type, play_version, play_count, date " +
                        "FROM " + prefix + "play_data LEFT OUTER JOIN music " +
                        "ON _id = " + prefix + "play_data.music_id AND music.revision = " + prefix + "play_data.revision " +
                        "LEFT OUTER JOIN " + prefix + "chart " +
                        "ON " + prefix + "play_data.music_id = " + prefix + "chart.music_id AND " + prefix + "play_data.difficulty = " + prefix + "chart.difficulty " +
                        "AND " + prefix + "play_data.revision = " + prefix + "chart.revision " +
                        "ORDER BY " + prefix + "play_data.music_id, " + prefix + "play_data.revision, " +
                        prefix + "play_data.difficulty, date",
                        null);

        // No charset is given, so the platform default charset encodes the text.
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(out);
        try {
            // The quote and escape characters are both '"', so a quote inside a field is written
            // doubled, and each line ends in "\n". Closing the writer at the end of this block
            // flushes buffered rows.
            try (ICSVWriter writer = new CSVWriter(outputStreamWriter, ',', '"', '"', "\n")) {
                // Passing false quotes header cells only where needed; the data rows below pass
                // true, so all their fields are quoted.
                writer.writeNext(new String[]{
                        "バージョン",
                        "タイトル",
                        "難易度",
                        "レベル",
                        "ノーツ数",
                        "スコア",
                        "PGreat",
                        "Great",
                        "DJ LEVEL",
                        "スコアレート",
                        "ミスカウント",
                        "クリアタイプ",
                        "プレーバージョン",
                        "プレー回数",
                        "プレー日時"
                }, false);

                // difficulty % 10 picks the difficulty name, so a difficulty of 13 uses index 3. A
                // level or note count of 0 and an empty rank name are each written as "-".
                while (cursor.moveToNext()) {
                    try {
                        // A row that throws while it is built or formatted is left out, and the
                        // loop goes on to the next row.
                        LaneData laneData = new LaneData(cursor);
                        writer.writeNext(new String[]{
                                LaneData.STYLE_NAMES[laneData.version],
                                laneData.title,
                                LaneData.DIFFICULTY_NAMES[laneData.difficulty % 10],
                                laneData.level == 0 ? "-" : String.valueOf(laneData.level),
                                laneData.notes == 0 ? "-" : String.valueOf(laneData.notes),
                                String.valueOf(laneData.exScore),
                                String.valueOf(laneData.pgreat),
                                String.valueOf(laneData.great),
                                LaneData.RANK_NAMES[laneData.getRank()].isEmpty() ? "-" : LaneData.RANK_NAMES[laneData.getRank()],
                                laneData.getScoreRateText(),
                                laneData.getMissCountText(),
                                LaneData.CLEAR_LABELS[laneData.clearType],
                                String.valueOf(laneData.playVersion),
                                String.valueOf(laneData.playCount),
                                laneData.getDateText()
                        }, true);
                    } catch(Exception exception) {
                    }
                }
            } catch (SQLiteException exception) {
                throw exception;
            }
        } finally {
            // The cursor and the output stream are closed here, even when writing fails.
            cursor.close();
            out.close();
        }
    }

    @Override
    public void onPreExecute() {
        // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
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
            writeCsv(((OutputStream)params[0]), (String)params[1]);
        } catch (Exception exception) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onPostExecute(Integer result) {
        progressDialog.dismiss();
        progressDialog = null;

        // For example, a start of 5000 and a current uptime of 7350 leave 2350 ms.
        startTime = SystemClock.uptimeMillis() - startTime;
        Log.i("IIDX_Log", "export time " + startTime + "ms");

        Toast.makeText(context, result == 0 ? "エクスポートが完了しました。" :
                        "エクスポートに失敗しました。", Toast.LENGTH_LONG)
                .show();

        Bundle bundle = new Bundle();
        bundle.putInt("result", result);
        bundle.putLong("export_time", startTime);
        MyApp.getAnalytics().logEvent("play_data_export", bundle);
    }
}
