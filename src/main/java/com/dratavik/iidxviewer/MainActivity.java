/*
 * Runs the app's home screen. On creation it handles app-version changes, shows a notice unless
 * alertHiddenDate is still in the future, writes default preferences once, wires the six menu
 * buttons and lists the saved search-condition sets for the current play style. The list is backed
 * by sqlEntries, which refreshSqlList rebuilds from the search_sql table ordered by weight. The
 * item click, context menu and move, rename and delete handlers all index into that list, so it is
 * refreshed after each database change. Shared preferences (play_style, play_version, import_type,
 * app_update) choose the CSV URL, the import path, which widgets show and whether onResume
 * relaunches the screen.
 */
package com.dratavik.iidxviewer;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertController;

import c.b.c.f_2;
import c.s.j;

import d.c.a.d.a.a.h_2;
import d.c.a.d.a.a.r;
import app.ui.AppUpdateCheckListener;
import app.ui.RenameSearchListener;
import app.ui.AppUpdateClickListener;
import app.ui.MainNoOpClickListener;
import app.ui.MainAlertSnoozeListener;
import app.ui.CsvImportTask;
import app.ui.DatabaseHelper;
import app.ui.MasterDataSync;
import app.ui.MasterDataCheckTask;
import app.ui.MainLinkSpan;
import app.ui.WebExportSpan;
import app.ui.DataExportSpan;
import app.ui.ReloadCancelClickListener;
import app.ui.TwitterLinkSpan;
import app.ui.ReloadDialogClickListener;
import app.ui.MainDialogListener;
import app.ui.MasterDataInitListener;
import app.ui.MasterDataDownloadListener;
import app.ui.ThemedActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends ThemedActivity {
    /**
     * Stays null until onCreateOptionsMenu runs, which is why onResume checks it before use.
     */
    public Menu optionsMenu; // オプションメニューを後から変更するため保存
    public DatabaseHelper helper; // データベース作成と接続を補助するヘルパクラスの呼び出し
    public SharedPreferences pref; // 設定データ保存
    public ListView lvSql; // 検索条件セット表示リスト
    /**
     * Each map holds the row's id, name and weight. Because the list adapter is built on this same
     * list, a list position is also an index here.
     */
    public List<Map<String, Object>> sqlEntries; // 検索条件セットのリスト項目に必要なデータを保存するリスト
    /**
     * Snapshot taken at the end of onCreate; onResume compares it with the stored value to detect
     * a version change made elsewhere, such as in settings.
     */
    public String playVersion; // プレイしているゲームのバージョン
    public static final int INITIAL_VALUE = 0;

    // ユーザが起動すると毎回実行される
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        helper = MyApp.getDbHelper();
        helper.getReadableDatabase().close();
        pref = MyApp.getPreferences();

        // 楽曲データ更新の確認
        MyApp.remoteConfig.a().addOnCompleteListener(new MasterDataInitListener(this));

        // アプリ起動時の処理（アップデート時など）
        PackageManager pm = getPackageManager();
        // A missing key reads as 0, so a fresh install looks like an update from 0. If the package
        // lookup fails, curVersion also stays 0.
        int preVersion = pref.getInt("app_version", 0);
        int curVersion = 0;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(),0);
            curVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing
        }
        // Example for a fresh install of version 40: preVersion 0 and curVersion 40 differ. The
        // first check sets import_type to WebView because 0 <= 36 and 40 >= 37. The second is
        // skipped because preVersion is 0. Then 40 is saved.
        if (preVersion != curVersion) {
            Log.i("IIDX_Log", "application update " + preVersion + " -> " + curVersion);
            // Crossing from 36 or below to 37 or above overwrites whatever import method the user
            // had chosen.
            if (preVersion <= 36 && curVersion >= 37)
                pref.edit().putString("import_type", "WebView").apply();
            if (preVersion <= 39 && curVersion >= 40 && preVersion != 0) { // 新規インストールした人には不要
                // The notice appears only when a non-default play version is stored; a missing key
                // reads "32" and shows nothing.
                if (!pref.getString("play_version", "32").equals("32")) {
                    f_2.a builder = new f_2.a(this);
                    builder.a.d = "アプリがアップデートされました";
                    builder.a.f = "現在、選択中のバージョンは" + pref.getString("play_version", "32") + "です。\n"
                            + "BISTROVERのCSVを読み込む際は、右上の設定メニューから"
                            + "選択中のバージョンを変更してください。";
                    builder.a.g = "OK";
                    builder.a.h = null;
                    builder.a.m = false;
                    builder.f();
                }
            }
            // Saved last so these migration steps run once per version change rather than on every
            // launch.
            pref.edit().putInt("app_version", curVersion).apply();
        }

        Date today = new Date();
        // The comparison is in epoch milliseconds. With the default of 0, the notice shows on
        // every launch until a later time is stored.
        if (today.getTime() >= pref.getLong("alertHiddenDate", 0)) {
            SpannableString message = new SpannableString(
                    "日頃よりIIDX Viewerをご利用いただき、誠にありがとうございます。\n\n" +
                    "この度、サービス提供の最適化と今後の展開を見据え、Web版への移行を決定いたしました。" +
                    "それに伴い、誠に勝手ながら、2025年1月31日をもちまして、アプリ版IIDX Viewerのサポートを終了させていただくこととなりました。\n\n" +
                    "今後はWeb版にてサービスを提供いたしますので、引き続きご利用いただけますと幸いです。" +
                    "データの移行はこちらから可能です。" +
                    "また、Web版をご利用にならない方には、" +
                    "データエクスポート機能もご用意しております。\n\n" +
                    "ご不便をおかけいたしますが、何卒ご理解とご協力を賜りますようお願い申し上げます。\n\n" +
                    "最新情報につきましては、Twitterにて随時お知らせいたしますので、ご確認いただけますと幸いです。");
            // The span ranges are character offsets into the message above. Editing that text
            // means moving these ranges, or the links land on the wrong characters; a range past
            // the text length makes setSpan throw.
            message.setSpan(new MainLinkSpan(this), 64, 68, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            message.setSpan(new WebExportSpan(this), 204, 207, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            message.setSpan(new DataExportSpan(this), 234, 245, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            message.setSpan(new TwitterLinkSpan(this), 312, 319, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            TextView messageView = new TextView(this);
            messageView.setText(message);
            // Without LinkMovementMethod the clickable spans would not react to taps.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            FrameLayout parent = new FrameLayout(this);
            parent.addView(messageView);
            // This cast relies on addView having run first: the FrameLayout then attaches default
            // FrameLayout params, whereas before addView getLayoutParams would return null.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) messageView.getLayoutParams();
            // Margins are given in dp and converted to pixels so the padding looks the same across
            // screen densities.
            layoutParams.setMargins(MyApp.dpToPx(24), MyApp.dpToPx(16), MyApp.dpToPx(24), MyApp.dpToPx(16));
            messageView.setLayoutParams(layoutParams);

            f_2.a dialogBuilder = new f_2.a(this);
            AlertController.b_2 params = dialogBuilder.a;
            params.d = "アプリ版 IIDX Viewer サポート終了のお知らせ";
            params.s = parent;
            params.g = "OK";
            params.h = null;
            params.k = "30日間非表示にする";
            params.l = new MainAlertSnoozeListener(this);
            params.m = false;
            dialogBuilder.f();
        }

        // プリファレンス初期化
        String sharedPrefName = j.a(this);
        // A separate preferences file records whether the XML defaults were written. Once the flag
        // is true, this block never runs again, so keys added to root_preferences later are not
        // written here.
        SharedPreferences sharedPref = getSharedPreferences("_has_set_default_values", Context.MODE_PRIVATE);
        boolean hasSet = sharedPref.getBoolean("_has_set_default_values", false);
        if (!hasSet) {
            j defaultValueSetter = new j(this);
            defaultValueSetter.f = sharedPrefName;
            defaultValueSetter.c = null;
            defaultValueSetter.g = 0;

            defaultValueSetter.d(this, R.xml.root_preferences, null);
            // The flag is set only after the defaults are applied, so a failure before this line
            // retries on the next launch.
            sharedPref.edit().putBoolean("_has_set_default_values", true).apply();
        }


        Button btImport = findViewById(R.id.btImport);
        Button btIIDXcsv = findViewById(R.id.btIIDXcsv);
        Button btSearchActivity = findViewById(R.id.btSearchActivity);
        Button btQuickSearchActivity = findViewById(R.id.btQuickSearchActivity);
        Button btCalendarActivity = findViewById(R.id.btCalendarActivity);
        Button btTowerActivity = findViewById(R.id.btTowerActivity);

        // Each button gets its own listener instance; onClick tells them apart by view id.
        btImport.setOnClickListener(new MainMenuClickListener());
        btIIDXcsv.setOnClickListener(new MainMenuClickListener());
        btSearchActivity.setOnClickListener(new MainMenuClickListener());
        btQuickSearchActivity.setOnClickListener(new MainMenuClickListener());
        btCalendarActivity.setOnClickListener(new MainMenuClickListener());
        btTowerActivity.setOnClickListener(new MainMenuClickListener());

        lvSql = findViewById(R.id.lvSql);

        // リストアイテムクリックリスナ設定
        lvSql.setOnItemClickListener(new SqlItemClickListener());

        // リストビューのコンテキスト設定
        registerForContextMenu(lvSql);

        // 検索条件セットの数だけボタンをリストに表示
        refreshSqlList();

        // プレイバージョン記憶
        playVersion = pref.getString("play_version", "32");
    }

    // メインメニューのボタンを押すと実行されるリスナー
    public class MainMenuClickListener implements View.OnClickListener {
        public final MainActivity activity = MainActivity.this;

        @Override
        public void onClick(View view) {
            Intent intent = null;

            // The CSV-download and import cases return early. The four navigation cases only pick
            // an Intent and fall through to startActivity below. Unknown ids return without
            // starting anything.
            switch (view.getId()) {
                case R.id.btIIDXcsv: {
                    String version = pref.getString("play_version", "32");
                    // The play version goes into the URL path and the style suffix comes from
                    // play_style. Example: play_style 2 appends "DP"; 1 or a missing key appends
                    // "SP".
                    String csvURL = String.format("https://p.eagate.573.jp/game/2dx/%s/djdata/score_download.html?style=", version);
                    if (pref.getInt("play_style", 1) == 1) {
                        csvURL += "SP";
                    } else {
                         csvURL += "DP";
                    }

                    Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(csvURL));
                    startActivity(callIntent);
                    return;
                }
                case R.id.btImport: {
                    // マスターデータが更新された場合、確認ダイアログを表示
                    boolean isMasterDataChanged = false;
                    // Any exception while fetching or comparing master data is swallowed, leaving
                    // isMasterDataChanged false, so the import starts directly.
                    try {
                        MasterDataSync client = new MasterDataSync();
                        client.fetchMasterData();
                        isMasterDataChanged = client.isMasterDataChanged();
                    } catch (Exception e) {
                        // Ignored...
                    }
                    // The three dialog buttons offer reloading first, importing without reloading,
                    // or cancelling. The first two listeners receive this listener so they can
                    // continue the flow.
                    if (isMasterDataChanged) {
                        f_2.a builder = new f_2.a(MainActivity.this);
                        builder.e(R.string.csv_reload_dialog_title);
                        builder.b(R.string.csv_reload_dialog_message);
                        AlertController.b_2 params = builder.a;
                        params.g = "更新する";
                        params.h = new ReloadDialogClickListener(this);
                        params.i = "更新しない";
                        params.j = new MainDialogListener(this);
                        params.k = "キャンセル";
                        params.l = ReloadCancelClickListener.INSTANCE;
                        builder.f();
                    } else {
                        startImport();
                    }
                    return;
                }
                case R.id.btSearchActivity: {
                    intent = new Intent(MainActivity.this, SearchActivity.class);
                    break;
                }
                case R.id.btQuickSearchActivity: {
                    intent = new Intent(MainActivity.this, QuickSearchActivity.class);
                    break;
                }
                case R.id.btCalendarActivity: {
                    intent = new Intent(MainActivity.this, CalendarActivity.class);
                    break;
                }
                case R.id.btTowerActivity: {
                    intent = new Intent(MainActivity.this, TowerActivity.class);
                    break;
                }
                default:
                    return;
            }
            startActivity(intent);
        }

        /**
         * app_update defaults to -1. A value of 3 or more blocks the import and shows the update
         * dialog instead. That dialog returns without showing anything when the value is outside
         * its message array, so the import then does nothing visible.
         */
        public final void startImport() {
            String importType = pref.getString("import_type", "WebView");
            if (pref.getInt("app_update", -1) >= 3) {
                showUpdateDialog(MainActivity.this);
                return;
            }
            // A new task is built on each call because an AsyncTask instance can be executed only
            // once.
            CsvImportTask task = new CsvImportTask(MainActivity.this);
            // An import_type matching none of the three cases does nothing.
            switch (importType) {
                case "WebView": {
                    Intent intent = new Intent(MainActivity.this, CsvActivity.class);
                    startActivity(intent);
                    break;
                }
                case "Clipboard": {
                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clipData = clipboardManager.getPrimaryClip();
                    String csvData = "";
                    // An empty clipboard, or one holding no text, passes "" to the task, not null.
                    if (clipData != null && clipData.getItemAt(0).getText() != null) csvData = clipData.getItemAt(0).getText().toString();
                    // The thread-pool executor runs the import alongside other AsyncTasks instead
                    // of queueing it on the default serial executor.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, csvData);
                    break;
                }
                case "EditText": {
                    // Reads the text box that onResume shows only in EditText mode; onPause
                    // empties it.
                    String csvData = ((EditText)findViewById(R.id.etCsv)).getText().toString();
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, csvData);
                    break;
                }
            }
        }
    }

    // 検索条件リスト項目のクリックリスナ
    public class SqlItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row's "id" was stored as an Integer by refreshSqlList, so the cast below unboxes
            // it for the extra.
            Intent intent = new Intent(MainActivity.this, ListActivity.class);

            intent.putExtra("state", "sql"); // 呼び出し時の画面状態設定
            // 押下対象のDB id設定
            intent.putExtra("id", (int)((Map<String, Object>) parent.getItemAtPosition(position)).get("id"));

            startActivity(intent);
        }
    }

    // プレイバージョンが変更されていればアクティビティを再生成し、SQLリストを再表示する
    @Override
    public void onResume() {
        super.onResume();
        // When the play version changed while away, MainActivity is relaunched with CLEAR_TOP so
        // the screen is rebuilt for the new version. The rest of this method still runs on the
        // current instance.
        if (!playVersion.equals(pref.getString("play_version", "32"))) {
            Intent intent = new Intent(MainActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        refreshSqlList();
        if (optionsMenu != null)
            optionsMenu.findItem(R.id.mainMenuPlaySideSwitch).setTitle(pref.getInt("play_style", 1) == 1 ? R.string.sp: R.string.dp);
        // The paste box shows only in EditText mode. The CSV-download button is hidden only in
        // WebView mode, where the import screen handles the download itself.
        findViewById(R.id.etCsv).setVisibility(
                pref.getString("import_type", "WebView").equals("EditText")? View.VISIBLE: View.GONE);
        findViewById(R.id.btIIDXcsv).setVisibility(
                pref.getString("import_type", "WebView").equals("WebView")? View.GONE: View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((EditText)findViewById(R.id.etCsv)).setText("");
    }

    // 検索条件リストにコンテキストメニューを設定する
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (v.getId() == R.id.lvSql) {
            getMenuInflater().inflate(R.menu.main_context, menu);
            // Example with three entries: position 0 hides move-up, position 2 hides move-down,
            // and position 1 hides nothing. With one entry, the fall-through hides both.
            // getItem(0) and getItem(1) must be the move-up and move-down entries of main_context.
            switch (((AdapterView.AdapterContextMenuInfo) menuInfo).position) {
                case 0:
                    menu.getItem(0).setVisible(false); // 先頭の条件の上に上がる選択肢を非表示にする
                    // 先頭が末尾でもある場合に備えて続けて判定する
                default:
                    if (((AdapterView.AdapterContextMenuInfo) menuInfo).position != sqlEntries.size() - 1)
                        break;
                    menu.getItem(1).setVisible(false); // 末尾の条件の下に下がる選択肢を非表示にする
                    break;
            }
        }
    }

    // オプションメニュー選択時の処理
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mainMenuPlaySideSwitch:
                SharedPreferences.Editor editor = pref.edit();
                if (pref.getInt("play_style", 1) == 1)
                {
                    editor.putInt("play_style", 2);
                    item.setTitle(R.string.dp);
                }
                else
                {
                    editor.putInt("play_style", 1);
                    item.setTitle(R.string.sp);
                }
                editor.apply();
                refreshSqlList();
                break;
            case R.id.mainMenuSetting:
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                break;
            case R.id.mainMenuUpdate:
                showUpdateDialog(MainActivity.this);
                break;
            case R.id.mainMenuReload:
                MyApp.remoteConfig.a().addOnCompleteListener(new MasterDataDownloadListener(this));
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    // 検索条件の名前変更/削除/順序入れ替えの操作実行
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // menuInfo.position indexes sqlEntries, which matches the list only while no refresh has
        // happened since the menu opened.
        int id1 = (int) sqlEntries.get(menuInfo.position).get("id");
        int weight1 = (int) sqlEntries.get(menuInfo.position).get("weight");
        int id2;
        int weight2;

        SQLiteDatabase db = MyApp.getDbHelper().getWritableDatabase();

        switch (item.getItemId()) {
            case R.id.main_context_move_up:
            case R.id.main_context_move_down:
                // The list is sorted by weight descending, so moving up swaps weights with the
                // entry above. Example: A (weight 5) at position 0 and B (weight 3) at position 1;
                // moving B up gives B 5 and A 3. The context menu hides the options that would
                // step outside the list.
                int ofs = item.getItemId() == R.id.main_context_move_up ? -1 : 1;
                id2 = (int) sqlEntries.get(menuInfo.position + ofs).get("id");
                weight2 = (int) sqlEntries.get(menuInfo.position + ofs).get("weight");

                try {
                    // One compiled statement is reused: rebinding both parameters before the
                    // second execute writes the other half of the swap.
                    SQLiteStatement query = db.compileStatement("UPDATE search_sql SET weight = ? WHERE _id = ?");
                    query.bindLong(1, weight2);
                    query.bindLong(2, id1);
                    query.executeUpdateDelete();

                    query.bindLong(1, weight1);
                    query.bindLong(2, id2);
                    query.executeUpdateDelete();
                } finally {
                    // Closed in finally so the handle is released even if an update throws.
                    db.close();
                }
                refreshSqlList();
                return false;
            case R.id.main_context_rename:
                EditText name = new EditText(MainActivity.this);
                name.setHint(R.string.name);

                f_2.a builder = new f_2.a(MainActivity.this);
                builder.e(R.string.sql_save_dialog);
                AlertController.b_2 params = builder.a;
                params.s = name;
                params.g = "OK";
                // This branch leaves db open and hands it to the listener together with the edit
                // field and the entry id, so the rename runs when OK is pressed.
                params.h = new RenameSearchListener(this, db, name, id1);
                params.i = "Cancel";
                params.j = MainNoOpClickListener.INSTANCE;
                builder.f();
                break;
            case R.id.main_context_delete:
                try {
                    SQLiteStatement query = db.compileStatement("DELETE FROM search_sql WHERE _id = ?");
                    query.bindLong(1, id1);
                    query.executeUpdateDelete();
                } finally {
                    db.close();
                }
                refreshSqlList();
                break;
            default:
                return false;
        }
        // Returning true marks the rename and delete actions as handled.
        return true;
    }

    // 保存した検索条件セットをリスト表示する
    public void refreshSqlList() {
        SQLiteDatabase db = helper.getReadableDatabase(); // DBオブジェクト取得、データ読み出しモードで接続
        // play_style is an int from preferences, so concatenating it yields a numeric literal. The
        // highest weight is listed first.
        String query = "SELECT * FROM search_sql WHERE play_style = " + pref.getInt("play_style", 1) + " ORDER BY weight DESC"; // 取得するデータを選択するSQL文

        Map<String, Object> entry;
        // A new list on each call; if the query fails, it holds only the rows read before the
        // failure, often none.
        sqlEntries = new ArrayList<>();

        // On an SQLiteException, rebuildSearchSql runs and the adapter below is still built from
        // whatever sqlEntries holds.
        try {
            Cursor cursor = db.rawQuery(query, null);

            while (cursor.moveToNext()) {
                entry = new HashMap<>(); // SimpleAdapter用のデータを保存するマップ

                entry.put("id", cursor.getInt(cursor.getColumnIndex("_id")));
                entry.put("name", cursor.getString(cursor.getColumnIndex("name")));
                entry.put("weight", cursor.getInt(cursor.getColumnIndex("weight")));

                sqlEntries.add(entry);
            }
            cursor.close();
        }
        catch (SQLiteException e) {
            // DBデータエラー時は検索条件テーブルを再構築する
            helper.rebuildSearchSql();
        }
        // データを読み出すSimpleAdapterを生成
        SimpleAdapter adapter = new SimpleAdapter(
                this,
                sqlEntries,
                android.R.layout.simple_list_item_1,
                new String[]{"name"},
                new int[]{android.R.id.text1});
        // アダプタをリストに設定
        lvSql.setAdapter(adapter);
    }

    // メニュー設定
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Kept so onResume can update the play-side title after settings change.
        optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Recomputed each time the menu is prepared, so the SP/DP title follows the stored
        // play_style.
        menu.findItem(R.id.mainMenuPlaySideSwitch).setTitle(pref.getInt("play_style", 1) == 1 ? R.string.sp : R.string.dp);

        // ストアでのアップデート有無を確認
        Context context = MyApp.getAppContext();
        r appUpdateManager;
        // Lazily creates one shared instance in a static field under a lock on the class, so
        // concurrent first calls cannot create two. The application context is used when
        // available.
        synchronized (d.c.a.c.a.class) {
            if (d.c.a.c.a.a_4 == null) {
                Context applicationContext = context.getApplicationContext();
                h_2 appUpdateHelper = new h_2(applicationContext != null ? applicationContext : context);
                d.c.a.c.a.a_4 = new r(appUpdateHelper);
            }
            appUpdateManager = d.c.a.c.a.a_4;
        }
        ((d.c.a.d.a.a.b_2) appUpdateManager.f.zza()).a().addOnSuccessListener(new AppUpdateCheckListener(menu));

        // Starts a fresh master-data check each time the menu is prepared, handing it the menu so
        // the task can act on it.
        new MasterDataCheckTask(menu).execute();

        return super.onPrepareOptionsMenu(menu);
    }

    // アプリを最初から起動し直す
    public static void restartApp(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK clears the existing task first, so MainActivity starts
        // as the only screen in it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * アプリアップデートを案内するダイアログを表示する
     *
     * @param context ダイアログの表示に必要なContext
     */
    public static void showUpdateDialog(Context context) {
        // app_update selects which message to show. Example: with three messages, 1 shows
        // messages[1], while -1 (the default) or 3 returns without a dialog.
        int updateValue = MyApp.getPreferences().getInt("app_update", -1);
        Resources resources = MyApp.getAppContext().getResources();
        String[] messages = resources.getStringArray(R.array.app_update_dialog_message);
        if (updateValue < 0 || updateValue >= messages.length) return;
        f_2.a builder = new f_2.a(context);
        builder.e(R.string.app_update_dialog_title);
        AlertController.b_2 params = builder.a;
        params.f = messages[updateValue];
        params.g = "OK";
        params.h = new AppUpdateClickListener(context);
        params.i = "Cancel";
        params.j = null;
        builder.f();
    }
}
