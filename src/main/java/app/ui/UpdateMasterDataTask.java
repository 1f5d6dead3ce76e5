/*
 * Downloads master data and rebuilds the music, SPchart and DPchart tables from it while a spinner
 * dialog is shown. doInBackground returns a code: 0 means rebuilt, 1 unchanged, 2 fetch failed, 4
 * load failed, and 5 means app_update is 4 or more. onPostExecute turns that code into a toast, an
 * error dialog or an app restart. resultCode holds the status from fetchMasterData, or 405, and
 * selects the error text. Results 0 and 1 start an import through an attached callback and hide
 * the reload item when a menu was given. Every run logs a tables_reload analytics event.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.widget.Toast;

import androidx.appcompat.app.AlertController;

import c.b.c.f_2;

import com.dratavik.iidxviewer.MainActivity;
import com.dratavik.iidxviewer.MyApp;
import com.dratavik.iidxviewer.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;

/*
 * 定義データを同期する非同期タスク
 */
public class UpdateMasterDataTask extends AsyncTask<Void, String, Integer> {
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.JAPANESE);
    public ProgressDialog progressDialog;
    /**
     * Holds the uptime taken in onPreExecute, and is replaced in onPostExecute by the elapsed time
     * in milliseconds.
     */
    public long startTime;
    public Context context;
    public SQLiteDatabase database;
    public MasterDataSync dataClient;
    public SharedPreferences preferences;
    /**
     * Set to the status from fetchMasterData, or to 405 after an invalid-version IOException. It
     * is read only to pick the error message and the logged status.
     */
    public int resultCode;
    /**
     * Set by the caller before execute. When it is not null it must be an ActivityHolder, because
     * onPostExecute casts it.
     */
    public ReloadCallback callback;

    /**
     * Null when the task is built with the one-argument constructor, in which case onPostExecute
     * skips hiding the reload item.
     */
    public Menu menu;

    static {
        // Dates formatted with DATE_FORMAT use Tokyo time whatever the device's zone is.
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
    }

    public UpdateMasterDataTask(Context con) {
        this.context = con;
    }

    public UpdateMasterDataTask(Context con, Menu menu) {
        this.context = con;
        this.menu = menu;
    }

    @Override
    public void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMax(1);
        // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("定義データダウンロード中");
        progressDialog.show();
        startTime = SystemClock.uptimeMillis();
    }

    @Override
    public Integer doInBackground(Void... params) {
        //定義更新の実行
        preferences = MyApp.getPreferences();
        // preferences is assigned here before any return. onPostExecute reads it for every result,
        // so this assignment must stay ahead of the early returns.
        int appUpdate = preferences.getInt("app_update", -1);
        if (appUpdate >= 4){
            return 5;
        }
        dataClient = new MasterDataSync();
        publishProgress("定義データダウンロード中");
        resultCode = dataClient.fetchMasterData();
        if (resultCode != 200) {
            //定義データ取得エラー
            return 2;
        }
        if (!dataClient.isMasterDataChanged()) {
            //定義データに更新なし
            return 1;
        }

        //定義データ差し替え作業
        publishProgress();
        // This database is closed in the finally block below on every path out of the try.
        database = MyApp.getDbHelper().getWritableDatabase();
        try {
            //とりあえず更新日だけ白紙にする
            preferences.edit().putString("master_data_hash", "").apply();
            // The hash was blanked before the transaction and is written again only on result 0,
            // so after a failed rebuild it stays empty.
            database.beginTransaction();
            try {
                // DROP throws SQLiteException when the table does not exist, as on a fresh
                // database. The exception is ignored so that CREATE still runs.
                database.execSQL("DROP TABLE music");
            } catch (SQLiteException ignore) {
            }
            database.execSQL("CREATE TABLE music (_id INTEGER,title TEXT,genre TEXT,artist TEXT,version INTEGER,bpm NUMERIC,textage TEXT,revision INTEGER,included_version INTEGER,deleted_version INTEGER,PRIMARY KEY(_id, revision))");
            try {
                database.execSQL("DROP TABLE SPchart");
            } catch (SQLiteException ignore) {
            }
            database.execSQL("CREATE TABLE SPchart (music_id INTEGER,difficulty INTEGER,level INTEGER,notes INTEGER,dif_bpm NUMERIC,revision INTEGER,PRIMARY KEY(music_id, difficulty, revision))");
            try {
                database.execSQL("DROP TABLE DPchart");
            } catch (SQLiteException ignore) {
            }
            database.execSQL("CREATE TABLE DPchart (music_id INTEGER,difficulty INTEGER,level INTEGER,notes INTEGER,dif_bpm NUMERIC,revision INTEGER,PRIMARY KEY(music_id, difficulty, revision))");

            //楽曲データをデータベースに格納
            publishProgress("楽曲データ読み込み中");
            dataClient.insertMusicData(database);

            //譜面データをデータベースに格納
            publishProgress("譜面データ読み込み中");
            dataClient.insertChartData(database);
            // Reached only when both inserts succeed. Without it, endTransaction rolls back the
            // drops and inserts, which leaves the earlier tables in place.
            database.setTransactionSuccessful();
            return 0;
        } catch (JSONException e) {
            // A JSON error escapes as an unchecked exception once the finally block has closed the
            // database, so onPostExecute does not run.
            throw new RuntimeException(e);
        } catch (IOException e) {
            // An IOException with the message "Invalid version" maps to 405, which selects the
            // message telling the user to update the app.
            if ("Invalid version".equals(e.getMessage())){
                resultCode = 405;
                return 4;
            }
        }finally {
            database.endTransaction();
            database.close();
        }

        //譜面データ読み込みエラー
        return 4;
    }

    @Override
    public void onProgressUpdate(String... messages) {
        // A call to publishProgress with no arguments leaves the message unchanged. Only a single
        // string replaces it.
        if (messages.length == 1) {
            progressDialog.setMessage(messages[0]);
        }
    }

    @Override
    public void onPostExecute(Integer result) {
        progressDialog.dismiss();
        progressDialog = null;
        // Turns the start uptime into a duration. A start of 12000 and a finish of 15500 gives
        // 3500 ms, which is logged and sent as update_time.
        startTime = SystemClock.uptimeMillis() - startTime;
        Log.i("IIDX_Log", "update time " + startTime + "ms");

        Bundle args = new Bundle();
        args.putInt("result", result);
        args.putString("old_date", preferences.getString("master_data_hash", ""));
        args.putLong("update_time", startTime);

        switch (result) {
            // Tables rebuilt. The new hash from MasterDataSync is stored only in this branch.
            case 0:
                //更新完了
                if (callback != null) {
                    ((ActivityHolder) callback).owner.startImport();
                }
                Toast.makeText(context, "更新が完了しました。", Toast.LENGTH_LONG).show();
                preferences.edit().putString("master_data_hash", (MasterDataSync.getMasterDataHash())).apply();
                if (menu != null) {
                    // Hides reload once the data is current; MasterDataCheckTask shows it again when a
                    // change is found.
                    menu.findItem(R.id.mainMenuReload).setVisible(false);
                }
                break;
            // No change. The import still runs and reload is hidden, but the stored hash is left
            // as it was.
            case 1:
                //定義データに更新なし
                if (callback != null) {
                    ((ActivityHolder) callback).owner.startImport();
                }
                Toast.makeText(context, "更新はありません。", Toast.LENGTH_LONG).show();
                if (menu != null) {
                    menu.findItem(R.id.mainMenuReload).setVisible(false);
                }
                break;
            // Error results share this branch. The dialog text is chosen by resultCode rather than
            // by result, and the numeric code is appended after it.
            case 2:
            case 3:
            case 4:
                //ダウンロード{or}更新失敗
                f_2.a builder = new f_2.a(context);
                AlertController.b_2 params = builder.a;
                params.g = "OK";
                params.h = new MasterDataErrorClickListener(this);
                StringBuilder message = new StringBuilder();
                // A code with no case of its own gets the unknown-error text. For example, another
                // IOException during loading gives result 4 with resultCode still 200.
                switch (resultCode) {
                    case 400:
                        message.append("リクエストエラー。");
                        break;
                    case 403:
                        message.append("しばらく経ってからもう一度お試しください。");
                        break;
                    case 404:
                        message.append("アプリのアップデートをしてください。");
                        break;
                    case 405:
                        message.append("新バージョンの定義データを検知しました。アプリのアップデートをしてください。");
                        break;
                    case 500:
                        message.append("サーバ内部エラー。");
                        break;
                    case 502:
                        message.append("不正なゲートウェイ。");
                        break;
                    case 503:
                        message.append("サーバが落ちています。しばらく経ってからもう一度お試しください。");
                        break;
                    case 900:
                        message.append("通信環境がありません。");
                        break;
                    case 901:
                        message.append("タイムアウトしました。もう一度お試しください。");
                        break;
                    case 902:
                        message.append("接続エラー。もう一度お試しください。");
                        break;
                    case 903:
                        message.append("SSLエラー。もう一度お試しください。");
                        break;
                    default:
                        message.append("不明なエラー。");
                        break;
                }
                message.append("\nコード:").append(resultCode);
                builder.a.f = message.toString();
                builder.f();
                // status is added to the event only for error results.
                args.putInt("status", resultCode);
                break;
            // Result 5 skips the download entirely and restarts the app.
            case 5:
                MainActivity.restartApp(context);
                break;
        }
        // new_date is read after the switch, so after result 0 it holds the hash that was just
        // stored.
        args.putString("new_date", preferences.getString("master_data_hash", ""));
        MyApp.getAnalytics().logEvent("tables_reload", args);
    }

    // 更新後に通知を受ける側の基底クラス
    public static class ReloadCallback {
    }
}
