/*
 * Imports a play-data CSV text into the local music database on a background thread, then reports
 * the outcome. onPreExecute shows a progress bar and starts a timer. doInBackground checks the
 * header, settles the play style and version, and rereads the text inside one SQLite transaction
 * to store chart rows; it returns an integer result code. onProgressUpdate moves the bar, and
 * onPostExecute turns the code into a Toast, a prompt or a jump to ListActivity, then logs
 * analytics. The fields carry state from one phase to the next, and the preferences supply the
 * target play version and play style.
 */
package app.ui;

import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertController;

import c.b.c.f;

import com.dratavik.iidxviewer.ListActivity;
import com.dratavik.iidxviewer.MyApp;
import com.dratavik.iidxviewer.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Used as a raw AsyncTask: the parameters are strings and the result is an Integer code. 0 is
 * success, 1 a read failure, 2 a bad header or no rows, 3 a version mismatch, 4 a lower score than
 * the stored one, 5 to 8 invalid cells or columns, 9 an undecidable style and 10 an unknown
 * version.
 */
public class CsvImportTask extends AsyncTask {
    /**
     * Parsed with dateFormat in Tokyo time. Element k belongs to version 27 + k in the detection
     * loop of doInBackground: the CSV is raised to that version when its oldest row date is at or
     * after that moment.
     */
    public final static String[] VERSION_DATES = {
            "2019-10-16 00:00", "2020-10-28 07:00",
            "2021-10-13 07:00", "2022-10-19 08:00",
            "2023-10-18 08:00", "2024-10-09 08:00"
    };
    /**
     * The first line of the CSV must equal one of these two strings exactly, with no trimming.
     * They differ only in the wording of the five score column labels, so both describe the same
     * 41-column layout.
     */
    public final static String[] HEADER_COLUMNS = new String[] {
            "\u30d0\u30fc\u30b8\u30e7\u30f3,\u30bf\u30a4\u30c8\u30eb,\u30b8\u30e3\u30f3\u30eb,\u30a2\u30fc\u30c6\u30a3\u30b9\u30c8," +
            "\u30d7\u30ec\u30fc\u56de\u6570,BEGINNER \u96e3\u6613\u5ea6,BEGINNER EX\u30b9\u30b3\u30a2," +
            "BEGINNER PGreat,BEGINNER Great,BEGINNER \u30df\u30b9\u30ab\u30a6\u30f3\u30c8,BEGINNER \u30af\u30ea\u30a2\u30bf\u30a4\u30d7,BEGINNER DJ LEVEL," +
            "NORMAL \u96e3\u6613\u5ea6,NORMAL EX\u30b9\u30b3\u30a2,NORMAL PGreat,NORMAL Great,NORMAL \u30df\u30b9\u30ab\u30a6\u30f3\u30c8,NORMAL \u30af\u30ea\u30a2\u30bf\u30a4\u30d7,NORMAL DJ LEVEL," +
            "HYPER \u96e3\u6613\u5ea6,HYPER EX\u30b9\u30b3\u30a2,HYPER PGreat,HYPER Great,HYPER \u30df\u30b9\u30ab\u30a6\u30f3\u30c8,HYPER \u30af\u30ea\u30a2\u30bf\u30a4\u30d7,HYPER DJ LEVEL," +
            "ANOTHER \u96e3\u6613\u5ea6,ANOTHER EX\u30b9\u30b3\u30a2,ANOTHER PGreat,ANOTHER Great,ANOTHER \u30df\u30b9\u30ab\u30a6\u30f3\u30c8,ANOTHER \u30af\u30ea\u30a2\u30bf\u30a4\u30d7,ANOTHER DJ LEVEL," +
            "LEGGENDARIA \u96e3\u6613\u5ea6,LEGGENDARIA EX\u30b9\u30b3\u30a2,LEGGENDARIA PGreat,LEGGENDARIA Great,LEGGENDARIA \u30df\u30b9\u30ab\u30a6\u30f3\u30c8,LEGGENDARIA \u30af\u30ea\u30a2\u30bf\u30a4\u30d7,LEGGENDARIA DJ LEVEL," +
            "\u6700\u7d42\u30d7\u30ec\u30fc\u65e5\u6642",
            "\u30d0\u30fc\u30b8\u30e7\u30f3,\u30bf\u30a4\u30c8\u30eb,\u30b8\u30e3\u30f3\u30eb,\u30a2\u30fc\u30c6\u30a3\u30b9\u30c8," +
            "\u30d7\u30ec\u30fc\u56de\u6570,BEGINNER \u96e3\u6613\u5ea6,BEGINNER \u30b9\u30b3\u30a2," +
            "BEGINNER PGreat,BEGINNER Great,BEGINNER \u30df\u30b9\u30ab\u30a6\u30f3\u30c8,BEGINNER \u30af\u30ea\u30a2\u30bf\u30a4\u30d7,BEGINNER DJ LEVEL," +
            "NORMAL \u96e3\u6613\u5ea6,NORMAL \u30b9\u30b3\u30a2,NORMAL PGreat,NORMAL Great,NORMAL \u30df\u30b9\u30ab\u30a6\u30f3\u30c8,NORMAL \u30af\u30ea\u30a2\u30bf\u30a4\u30d7,NORMAL DJ LEVEL," +
            "HYPER \u96e3\u6613\u5ea6,HYPER \u30b9\u30b3\u30a2,HYPER PGreat,HYPER Great,HYPER \u30df\u30b9\u30ab\u30a6\u30f3\u30c8,HYPER \u30af\u30ea\u30a2\u30bf\u30a4\u30d7,HYPER DJ LEVEL," +
            "ANOTHER \u96e3\u6613\u5ea6,ANOTHER \u30b9\u30b3\u30a2,ANOTHER PGreat,ANOTHER Great,ANOTHER \u30df\u30b9\u30ab\u30a6\u30f3\u30c8,ANOTHER \u30af\u30ea\u30a2\u30bf\u30a4\u30d7,ANOTHER DJ LEVEL," +
            "LEGGENDARIA \u96e3\u6613\u5ea6,LEGGENDARIA \u30b9\u30b3\u30a2,LEGGENDARIA PGreat,LEGGENDARIA Great,LEGGENDARIA \u30df\u30b9\u30ab\u30a6\u30f3\u30c8,LEGGENDARIA \u30af\u30ea\u30a2\u30bf\u30a4\u30d7,LEGGENDARIA DJ LEVEL," +
            "\u6700\u7d42\u30d7\u30ec\u30fc\u65e5\u6642"
    };

    /**
     * Shared helper from MyApp. doInBackground opens a writable database from it and closes it,
     * and detectPlayStyle opens a readable one.
     */
    public DatabaseHelper dbHelper;
    public ProgressDialog progressDialog;  // 読み込み中のダイアログ
    public SharedPreferences prefs;
    /**
     * After doInBackground it is "SP" or "DP" if the style check passed. It is still null when the
     * import returned code 2 before any style was chosen.
     */
    public String playStyle;
    /**
     * 0 asks doInBackground to detect the version; -1 marks a first-column value that is not in
     * LaneData.STYLE_NAMES_ALT.
     */
    public int csvVersion;
    public int playVersion;
    public String csvText;
    /**
     * One pattern serves the date column at index 40, the VERSION_DATES entries and the log
     * output, so all three must share this format.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.JAPANESE);
    public Context context;
    /**
     * Holds the uptime at start until onPostExecute replaces it with the elapsed milliseconds.
     */
    public long importTime;
    /**
     * Earliest date among the rows that this import stored as improvements. It stays
     * Long.MAX_VALUE when none qualify, and that value is what gets saved.
     */
    public long playDate;
    /**
     * Filled on the background thread and drained in onPostExecute, which runs after
     * doInBackground has finished.
     */
    public LinkedList<String> unknownTitles;

    public CsvImportTask(Context cont) {
        super();
        context = cont;
        dbHelper = MyApp.getDbHelper();
        prefs = MyApp.getPreferences();
        // Setting the zone here makes CSV dates and VERSION_DATES compare as the same Tokyo
        // wall-clock times.
        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
    }

    @Override
    public void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("プレーデータ読み込み中");
        progressDialog.setCancelable(false);
        progressDialog.setProgress(0);
        // A max of 1 is a placeholder; the first progress update replaces it with the real row
        // count.
        progressDialog.setMax(1);
        progressDialog.show();
        importTime = SystemClock.uptimeMillis();
        unknownTitles = new LinkedList<>();
    }

    @Override
    public Object doInBackground(Object[] params) {
        // Callers pass a String[] or single strings, which arrive as an Object[].
        String[] str = Arrays.copyOf(params, params.length, String[].class);
        String line;
        int rowCount = 0;
        int totalRows = 0;
        String[] values = null;  // splittedCsvを一時的に入れる用

        // Reset on each run so that min() below starts from the largest value.
        playDate = Long.MAX_VALUE;
        csvText = str[0];
        playStyle = str.length > 1 ? str[1] : null;
        // A missing third argument leaves 0, which triggers version detection further down.
        csvVersion = str.length > 2 ? Integer.parseInt(str[2]) : 0;

        try {
            BufferedReader reader = new BufferedReader(new StringReader(csvText));
            // An empty text gives null here and ends with code 2, the same as an unknown header.
            if ((line = reader.readLine()) == null ||
                    !Arrays.asList(HEADER_COLUMNS).contains(line)) {
                return 2;
            } else {
                List<String> styleList = Arrays.asList("SP", "DP");
                // A style passed by the caller is used only if it is exactly "SP" or "DP".
                // Otherwise detectPlayStyle decides and its result is assigned in the condition;
                // null gives code 9.
                if (!styleList.contains(playStyle) && (playStyle = detectPlayStyle(csvText)) == null) {
                    return 9;
                }
            }

            // Difficulty codes run 11 to 15 for SP and 21 to 25 for DP, and diff % 10 turns either
            // range into the block number 1 to 5 used for columns.
            int level_index = playStyle.equals("SP") ? 11 : 21;
            long minDate = Long.MAX_VALUE;

            // The first pass only counts rows and finds the oldest date, so malformed text (code
            // 8) is rejected before the database is touched. A row with an unparseable date counts
            // as 0, which pulls minDate to 0.
            reader = new BufferedReader(new StringReader(csvText));
            reader.readLine();  // ヘッダ行スキップ
            while ((line = reader.readLine()) != null) {
                totalRows += 1;
                values = line.split(",");
                if (values.length != 41) {
                    return 8;
                }
                long rowDate;
                try {
                    rowDate = dateFormat.parse(values[40]).getTime();
                } catch (ParseException e1) {
                    Log.i("IIDX_Log", values[40] + " is invalid date");
                    rowDate = 0L;
                }
                minDate = Math.min(minDate, rowDate);
            }

            // Detection runs only when the caller gave no version.
            if (csvVersion == 0) {
                int index;

                // A CSV without data rows leaves values null, with no version to read.
                if (values == null) {
                    return 2;
                }

                // 定義されている最終バージョンから判別：CSV非対応時は10を返す
                index = Arrays.asList(LaneData.STYLE_NAMES_ALT).indexOf(values[0]);
                // values still holds the last data row from the counting pass, so that row's
                // column 0 decides this lookup. A name not in the list gives -1.
                csvVersion = index >= 0 ? index + 1 : -1;
                if ((csvVersion) == -1) {
                    return 10;
                }

                // 最終更新日時から判別
                index = Arrays.asList(LaneData.STYLE_NAMES_ALT).indexOf(values[0]);
                // Only index 0 maps to 0 here, so the loop starting point is max(index + 1, 27).
                // For example, index 3 gives 4, which is raised to 27.
                index = index > 0 ? index + 1 : 0;
                csvVersion = Math.max(index, 27);
                // Starting from 27, i = 28 checks VERSION_DATES[1]. If minDate is after entries 1
                // and 2 but before entry 3, the loop stops at i = 30 and csvVersion ends as 29. A
                // minDate of 0 breaks on the first check.
                for (int i = csvVersion + 1; i < VERSION_DATES.length + 27; i++) {
                    try {
                        if (dateFormat.parse(VERSION_DATES[i - 27]).getTime() > minDate) {
                            break;
                        }
                        csvVersion = i;
                    } catch (ParseException e) {
                        // 何もしない
                    }
                }
            }
            Log.i("IIDX_Log", "csv_version = " + csvVersion);
            Log.i("IIDX_Log", "min_date = " + dateFormat.format(minDate));
            // The target version comes from preferences, stored as a string, with "32" when the
            // key is unset.
            playVersion = Integer.parseInt(prefs.getString("play_version", "32"));
            if (csvVersion != playVersion) {
                return 3;
            }

            reader = new BufferedReader(new StringReader(csvText));
            reader.readLine();
            // Every return inside this try leaves the transaction without
            // setTransactionSuccessful, so endTransaction rolls back all rows written by this
            // import.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                Cursor cur = db.rawQuery("SELECT _id, title FROM music", null);
                HashMap<String, Integer> titleMap = new HashMap<String, Integer>();

                // Keyed by title, so a duplicate title in the table keeps the last id the cursor
                // returns.
                while (cur.moveToNext()) {  // DBの全曲名取得
                    titleMap.put(cur.getString(1), cur.getInt(0));
                }
                cur.close();
                // CSV上の表記をDB上のタイトルに対応付ける
                titleMap.put("BLOSSOM", titleMap.get("BLO§OM"));
                titleMap.put("POLKAMANIA", titleMap.get("POLKAMAИIA"));
                titleMap.put("共犯へヴンズコード", titleMap.get("共犯ヘヴンズコード"));
                titleMap.put("ZENITH", titleMap.get("ZEИITH"));
                titleMap.put("VOID", titleMap.get("VØID"));
                titleMap.put("L’amour et la libert?", titleMap.get("L'amour et la liberte"));
                titleMap.put("L'amour et la liberte", titleMap.get("L'amour et la liberte"));
                titleMap.put("灼熱 Lost Summer Dayz", titleMap.get("灼熱Lost Summer Dayz"));
                while ((line = reader.readLine()) != null) {
                    rowCount += 1;
                    // Passes an Integer[] whose first element is the current row and second is the
                    // total, which onProgressUpdate reads by position.
                    publishProgress(new Integer[]{rowCount, totalRows});
                    values = line.split(",");
                    if (values.length != 41) {
                        Log.i("IIDX_Log", "CSV length = " + values.length);
                        continue;
                    }
                    // Titles are trimmed only in this pass; detectPlayStyle looks them up
                    // untrimmed.
                    String title = values[1].trim();

                    if (titleMap.containsKey(title)) {
                        LaneData chart;
                        Integer music_id = titleMap.get(title);
                        long date;
                        try {
                            date = dateFormat.parse(values[40]).getTime();
                        } catch (ParseException e1) {
                            Log.i("IIDX_Log", values[40] + " is invalid date");
                            return 6;
                        }
                        // The music row counts only if included_version <= playVersion <
                        // deleted_version. If no row matches, rev stays 0 and the song is skipped
                        // for this version.
                        Cursor curRev = db.rawQuery("SELECT revision, included_version, deleted_version FROM music WHERE _id = ?", new String[]{String.valueOf(music_id)});
                        int rev = 0;
                        while (curRev.moveToNext()) {
                            if (curRev.getInt(1) <= playVersion && playVersion < curRev.getInt(2)) {
                                rev = curRev.getInt(0);
                                break;
                            }
                        }
                        curRev.close();
                        if (rev == 0) {
                            continue;
                        }
                        // Block n occupies columns 7(n-1)+5 to 7(n-1)+11. For example, diff 13 or
                        // 23 gives block 3, columns 19 to 25; cells 20 to 24 go to LaneData.
                        for (int diff = level_index; diff < level_index + 5; diff++) {
                            int index = diff % 10;
                            // A difficulty is skipped when the block's first cell is "0", or when
                            // its score cell is "0" and its clear-type cell is "NO PLAY".
                            if (values[7 * (index - 1) + 5].equals("0") ||
                                    values[7 * (index - 1) + 6].equals("0") && values[7 * (index - 1) + 10].equals("NO PLAY")) {
                                continue;
                            }
                            try {
                                chart = new LaneData(music_id, title,
                                        values[2],
                                        values[3],
                                        diff, rev,
                                        values[7 * (index - 1) + 6],
                                        values[7 * (index - 1) + 7],
                                        values[7 * (index - 1) + 8],
                                        values[7 * (index - 1) + 9],
                                        values[7 * (index - 1) + 10],
                                        values[4], date, playVersion);
                            } catch (NumberFormatException e1) {
                                // NumberFormatException is a subclass of IllegalArgumentException,
                                // so it must be caught first to keep code 5 separate from code 7.
                                return 5;
                            } catch (IllegalArgumentException e2) {
                                return 7;
                            }
                            if (!chart.isNewerThanPrevious()) {
                                // 無効なデータは登録しない（同じプレーは登録済み）
                            } else if (chart.hasNoPrevious(false)) {
                                // The break ends only the difficulty loop for this row. Dates
                                // equal to the oldest CSV date never reach a write in this branch.
                                if (chart.date <= minDate) {
                                    break;
                                } else if (chart.exScore > 0) {
                                    if (chart.getStored().exScore > chart.exScore) {
                                        // Aborting here also rolls back everything already
                                        // written, because the transaction is never marked
                                        // successful.
                                        return 4;
                                    }
                                    chart.insert(db);
                                    if (chart.isImproved(false)) {
                                        playDate = Math.min(playDate, chart.date);
                                    }
                                }
                            } else if (!chart.hasNoPrevious(true)) {
                                chart.saveOrUpdate(db);
                                playDate = Math.min(playDate, chart.date);
                            } else if (chart.date <= minDate) {
                                break;
                            } else if (chart.exScore > 0) {
                                chart.saveOrUpdate(db);
                                if (chart.isImproved(false)) {
                                    playDate = Math.min(playDate, chart.date);
                                }
                            }
                        }
                    } else {
                        unknownTitles.add(title);
                        Log.i("IIDX_Log", "Not find title of " + title);
                    }
                }
                // Reached only when every row went through without an early return, so the writes
                // are committed together.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                db.close();
            }
            reader.close();
            Log.i("IIDX_Log", "update_date = " + dateFormat.format(playDate));
            SharedPreferences.Editor editor = prefs.edit();
            // The date is stored per style, so an SP import never overwrites the DP date.
            editor.putLong(playStyle.equals("SP") ? "SP_update_date" : "DP_update_date", playDate);
            editor.apply();
            (new BackupManager(context)).dataChanged();
        } catch (IOException e2) {
            return 1;
        }

        return 0;
    }

    @Override
    public void onProgressUpdate(Object[] values) {
        // The cast holds because publishProgress was handed an Integer[], which arrives as the
        // varargs array itself.
        Integer[] i = (Integer[]) values;
        progressDialog.setProgress(i[0]);
        progressDialog.setMax(i[1]);
    }

    @Override
    public void onPostExecute(Object obj) {
        Integer integer = (Integer) obj;
        importTime = SystemClock.uptimeMillis() - importTime;
        Log.i("IIDX_Log", "import time : " + importTime + "ms");
        // The bar is dismissed and nulled before any message appears, on every result.
        super.onPostExecute(integer);
        progressDialog.dismiss();
        progressDialog = null;
        f.a builder;
        AlertController.b params;
        switch (integer) {
            case 0:
                // Preference play_style uses 1 for SP and 2 for DP. On success the stored mode is
                // switched to the imported style, with a Toast, before the list opens.
                if ((playStyle.equals("SP") ? 1 : 2) != prefs.getInt("play_style", 1)) {
                    String text;
                    SharedPreferences.Editor editor = prefs.edit();
                    if (prefs.getInt("play_style", 1) == 1) {
                        editor.putInt("play_style", 2);
                        text = "DPのCSVが入力された為\nDPモードに切換えました。";
                    } else {
                        editor.putInt("play_style", 1);
                        text = "SPのCSVが入力された為\nSPモードに切換えました。";
                    }
                    Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                    editor.apply();
                }
                Intent intent = new Intent(context, ListActivity.class);
                // The "update" extra tells ListActivity it was opened by an import.
                intent.putExtra("state", "update");
                context.startActivity(intent);
                break;
            case 1:    // io error
                Toast.makeText(context, "CSV読み込みに失敗しました。", Toast.LENGTH_LONG).show();
                break;

            case 2:    // ヘッダ行エラー
                builder = new f.a(context);
                builder.e(R.string.csv_none_dialog_title);
                builder.b(R.string.csv_none_dialog_message);
                params = builder.a;
                params.g = "OK";
                params.h = null;
                builder.f();
                break;

            case 3:    // CSV version & play version エラー
                builder = new f.a(context);
                // The title argument depends on whether the CSV version is above or below the
                // configured one.
                builder.a.d = context.getString(
                        R.string.csv_version_dialog_title,
                        playVersion < csvVersion ? "新" : "旧");
                String versionMessage = context.getString(
                        R.string.csv_version_dialog_message,
                        playVersion,
                        csvVersion != -1 ? csvVersion : "undefined"
                );
                params = builder.a;
                params.f = versionMessage;
                params.g = "OK";
                // The listener gets this task, so it can use its fields such as csvText and
                // csvVersion.
                params.h = new DpPlayVersionClickListener(this);
                params.i = "Cancel";
                params.j = null;
                builder.f();
                break;

            case 4:    // CSVのスコアが登録されているものより小さい
                builder = new f.a(context);
                builder.e(R.string.csv_score_rewind_title);
                builder.b(R.string.csv_score_rewind_message);
                params = builder.a;
                params.g = "OK";
                params.h = null;
                builder.f();
                break;
            case 5:
            case 6:
            case 7:
            case 8:
                builder = new f.a(context);
                builder.e(R.string.csv_score_invalid_title);
                // The code minus 5 picks the message. For example, code 6 (unparseable date) gives
                // index 1, the date message; code 8 gives the column-count message.
                builder.b(new int[]{
                        R.string.csv_score_invalid_message,
                        R.string.csv_date_invalid_message,
                        R.string.csv_clear_type_invalid_message,
                        R.string.csv_columns_invalid_message
                }[integer - 5]);
                params = builder.a;
                params.g = "OK";
                params.h = null;
                builder.f();
                break;
            case 9:    // プレースタイル判別不能
                builder = new f.a(context);
                builder.e(R.string.csv_play_style_unknown_title);
                builder.b(R.string.csv_play_style_unknown_message);
                params = builder.a;
                // Three choices: SP and DP each get a listener bound to this task, and Cancel gets
                // none.
                params.i = "SP";
                params.j = new SinglePlayReloadClickListener(this);
                params.g = "DP";
                params.h = new DoublePlayReloadClickListener(this);
                params.k = "Cancel";
                params.l = null;
                builder.f();
                break;
            case 10:    // 定義されていないCSVを読み出し失敗時
                builder = new f.a(context);
                builder.a.d = context.getString(
                        R.string.csv_version_dialog_title,
                        "未定義の");
                String undefinedMessage = context.getString(
                        R.string.csv_version_undefined_dialog_message,
                        "undefined"
                );
                params = builder.a;
                params.f = undefinedMessage;
                params.g = "OK";
                params.h = null;
                builder.f();
                break;

            default:
                break;
        }
        // The import event is logged for every result, failures included, so playStyle may be null
        // here.
        Bundle bundle = new Bundle();
        bundle.putInt("result", integer);
        bundle.putString("play_style", playStyle);
        bundle.putInt("play_version", playVersion);
        bundle.putString("import_type", prefs.getString("import_type", "none"));
        bundle.putLong("import_time", importTime);
        bundle.putString("play_date", dateFormat.format(playDate));
        MyApp.getAnalytics().logEvent("import_csv", bundle);
        // Polling empties the list, so each unknown title is sent once as its own event.
        while (!unknownTitles.isEmpty()) {
            Bundle b = new Bundle();
            b.putString("title", unknownTitles.poll());
            b.putString("data_version", prefs.getString("master_data_hash", ""));
            MyApp.getAnalytics().logEvent("undefined_title", b);
        }
    }

    /**
     * Guesses the play style of csvText and returns "SP", "DP" or null. Only the first decisive
     * row counts.
     */
    public final String detectPlayStyle(String csvText) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        BufferedReader reader = new BufferedReader(new StringReader(csvText));

        try {
            String line;
            // Unlike doInBackground, an empty text passes this check and leads to null from the
            // end of the method.
            if ((line = reader.readLine()) != null && !Arrays.asList(HEADER_COLUMNS).contains(line)) {
                return null;
            }
            while ((line = reader.readLine()) != null) {
                String title;
                int musicId;
                String[] values = line.split(",");
                if (values.length != 41) {
                    Log.i("IIDX_Log", "CSV length = " + values.length);
                    continue;
                } else if (!values[5].equals("0")) {
                    return "SP";
                }
                // Rows whose title is not in the music table are skipped rather than treated as
                // failures.
                title = values[1];
                Cursor cursor = db.rawQuery("SELECT _id FROM music WHERE title = ?", new String[]{title});
                if (cursor.moveToNext()) {
                    musicId = cursor.getInt(0);
                    cursor.close();
                } else {
                    Log.i("IIDX_Log", "Not find title of " + title);
                    cursor.close();
                    continue;
                }
                // Blocks 2 to 4 are compared with SP codes 12 to 14 and DP codes 22 to 24. A
                // missing chart reads as level 0.
                for (int level = 2; level < 5; level++) {
                    Cursor curSP = db.rawQuery("SELECT level FROM SPchart WHERE music_id = ? AND difficulty = ?", new String[]{String.valueOf(musicId), String.valueOf(level + 10)});
                    int levelSP = curSP.moveToNext() ? curSP.getInt(0) : 0;
                    curSP.close();
                    Cursor curDP = db.rawQuery("SELECT level FROM DPchart WHERE music_id = ? AND difficulty = ?", new String[]{String.valueOf(musicId), String.valueOf(level + 20)});
                    int levelDP = curDP.moveToNext() ? curDP.getInt(0) : 0;
                    curDP.close();
                    // Equal SP and DP levels cannot tell the styles apart, so the next block is
                    // tried.
                    if (levelSP == levelDP) {
                        continue;
                    }
                    // For example, level 3 reads column 19, the first cell of block 3. A
                    // non-numeric cell throws NumberFormatException, which this method does not
                    // catch.
                    int csvLevel = Integer.parseInt(values[7 * (level - 1) + 5]);
                    if (levelSP == csvLevel) {
                        return "SP";
                    } else if (levelDP == csvLevel) {
                        return "DP";
                    }
                }
            }
        } catch (IOException e) {
            // 何もしない
        }
        // Reached when no row decided the style, or when reading failed.
        return null;
    }
}
