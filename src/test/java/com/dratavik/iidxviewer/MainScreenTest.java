/*
 * Robolectric tests for MainActivity. They cover first launch (tables, preference defaults,
 * default saved searches, the end-of-support notice and its links), the notice after an upgrade,
 * migrating a version-2 database, loading and reloading master data from the stub server
 * (including the check before an import), network and version errors, switching play style,
 * opening a saved search, the saved-search context menu, and the app-update check. launch builds
 * and idles a MainActivity; started reports the next started activity; names lists the visible
 * saved-search names; contextItem drives the long-press menu; ok presses a dialog's positive
 * button and idles.
 */
package com.dratavik.iidxviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.ui.LaneData;
import app.ui.MasterDataSync;
import server.MasterDataServer;

public class MainScreenTest extends AppTestBase {

    private static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static String started(MainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Explicit intents report their target class name; link intents have no component, so
        // their data string is returned instead.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    private static List<String> names(MainActivity activity) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows(activity.lvSql); i++) {
            names.add((String) ((Map<?, ?>) activity.lvSql.getItemAtPosition(i)).get("name"));
        }
        return names;
    }

    /** Long-presses a saved search and taps the item if the context menu shows it. */
    private static boolean contextItem(MainActivity activity, int position, int itemId) {
        // Idles before and after opening the menu. It takes the list's child view at the given
        // position, so it only works while that row is on screen and the list starts at position
        // 0.
        idle();
        activity.lvSql.showContextMenuForChild(activity.lvSql.getChildAt(position));
        idle();
        AlertDialog menu = latestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // The context menu appears as an AlertDialog whose adapter items are MenuItems, so
            // entries are matched by item id.
            if (((MenuItem) items.getItem(i)).getItemId() == itemId) {
                shadowOf(menu).clickOnItem(i);
                idle();
                return true;
            }
        }
        // Closes the menu when the item is absent, so the next latestDialog call cannot return it.
        menu.dismiss();
        return false;
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void launchCreatesTablesDefaultsAndShowsNotice() {
        MainActivity activity = launch();
        // Six default searches, three per play style (the DP switch test shows 3 + 1), of which
        // the three SP ones are listed.
        assertEquals(6, count("SELECT COUNT(*) FROM search_sql"));
        assertEquals(3, rows(activity.lvSql));
        assertEquals("auto", prefs().getString("line_per_page", null));
        assertEquals(41, prefs().getInt("app_version", 0));

        AlertDialog notice = dialogTitled("アプリ版 IIDX Viewer サポート終了のお知らせ");
        TextView text = (TextView) ((ViewGroup) shadowOf(notice).getView()).getChildAt(0);
        Spanned message = (Spanned) text.getText();
        ClickableSpan[] spans = message.getSpans(0, message.length(), ClickableSpan.class);
        String[][] links = {{"Web版", "https://project-site.example"}, {"こちら", WebExportActivity.class.getName()},
                {"データエクスポート機能", DataExportActivity.class.getName()}, {"Twitter", "https://x.com/sample_account"}};
        assertEquals(4, spans.length);
        // Each span is checked for its linked text and then clicked, and must start the matching
        // link or screen.
        for (int i = 0; i < 4; i++) {
            assertEquals(links[i][0], message.subSequence(message.getSpanStart(spans[i]), message.getSpanEnd(spans[i])).toString());
            spans[i].onClick(text);
            assertEquals(links[i][1], started(activity));
        }

        long before = System.currentTimeMillis();
        notice.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        long hidden = prefs().getLong("alertHiddenDate", 0);
        // The neutral button hides the notice for 30 days, 30 × 24 × 60 × 60 × 1000 =
        // 2,592,000,000 ms, with one second of slack for timing.
        assertTrue(hidden >= before + 30L * 24 * 60 * 60 * 1000 - 1000);
        launch();
        // The newest dialog with this title is still the old one, so the relaunch showed no new
        // notice.
        assertEquals(notice, dialogTitled("アプリ版 IIDX Viewer サポート終了のお知らせ"));
    }

    @Test
    public void upgradeFrom39WithOtherPlayVersionShowsUpdateNotice() {
        // Marks the preference defaults as already applied so the launch behaves like an upgrade
        // rather than a fresh install.
        RuntimeEnvironment.getApplication().getSharedPreferences("_has_set_default_values", 0).edit()
                .putBoolean("_has_set_default_values", true).commit();
        prefs().edit().putInt("app_version", 39).putString("play_version", "31").commit();
        launch();
        AlertDialog notice = dialogTitled("アプリがアップデートされました");
        assertTrue(shadowOf(notice).getMessage().toString().startsWith("現在、選択中のバージョンは31です。"));
        assertEquals(41, prefs().getInt("app_version", 0));
        assertFalse(prefs().contains("line_per_page")); // defaults are applied only once
    }

    @Test
    public void launchUpgradesAVersion2DatabaseKeepingPlaysMemosAndSearches() {
        File file = RuntimeEnvironment.getApplication().getDatabasePath("IIDXDATA.db");
        file.getParentFile().mkdirs();
        // Builds a version-2 database by hand with the old column layout: plays, history, memo and
        // option in the play table, and full SELECT statements in search_sql.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String style : new String[] {"SP", "DP"}) {
            old.execSQL("CREATE TABLE " + style + "play_data (music_id INTEGER, difficulty INTEGER, memo TEXT, option INTEGER, "
                    + "play_date INTEGER, ex_score INTEGER, pgreat INTEGER, great INTEGER, miss_count INTEGER, clear_type INTEGER, play_count INTEGER)");
            old.execSQL("CREATE TABLE " + style + "play_history (music_id INTEGER, difficulty INTEGER, date INTEGER, ex_score INTEGER, "
                    + "pgreat INTEGER, great INTEGER, miss_count INTEGER, clear_type INTEGER, play_count INTEGER)");
        }
        old.execSQL("INSERT INTO SPplay_history VALUES (1002, 14, 1720000000000, 2300, 1000, 300, 40, 4, 10)");
        old.execSQL("INSERT INTO SPplay_data VALUES (1002, 14, '皿を外す', 5, 1730000000000, 2800, 1300, 200, 12, 4, 14)");
        old.execSQL("CREATE TABLE search_sql (_id INTEGER PRIMARY KEY, name TEXT, play_style INTEGER, sql TEXT, "
                + "sort0 TEXT, sort1 TEXT, sort2 TEXT, sort3 TEXT, sort4 TEXT, sort5 TEXT)");
        old.execSQL("INSERT INTO search_sql VALUES (1, '☆12', 1, 'SELECT * FROM SPplay_data WHERE level IN(12) ', "
                + "'misscount', ' ASC', 'title', ' ASC', 'title', ' ASC')");
        old.execSQL("CREATE TABLE update_history (date INTEGER)");
        old.setVersion(2);
        old.close();

        MainActivity activity = launch();
        // Only the migrated search is listed, so the upgrade adds no default searches.
        assertEquals(List.of("☆12"), names(activity));
        // The history row and the play row both become version-27 rows with revision 1.
        assertEquals(2, count("SELECT COUNT(*) FROM SPplay_data WHERE revision = 1 AND play_version = 27"));
        assertEquals(1, count("SELECT COUNT(*) FROM SPplay_memo WHERE memo = '皿を外す' AND option = 5"));
        // The migrated search keeps only the WHERE part of its SQL, and its sort names are
        // rewritten: misscount becomes miss_count and title becomes sort_title.
        assertEquals(1, count("SELECT COUNT(*) FROM search_sql WHERE sql = 'WHERE level IN(12) ' AND sort0 = 'miss_count' AND sort2 = 'sort_title'"));
    }

    @Test
    public void masterDataLoadsAtFirstLaunchAndFromReloadMenu() {
        MainActivity activity = launch();
        assertEquals(7, count("SELECT COUNT(*) FROM music"));
        assertEquals(29, count("SELECT COUNT(*) FROM SPchart"));
        assertEquals(22, count("SELECT COUNT(*) FROM DPchart"));
        String hash = MasterDataSync.getMasterDataHash();
        assertEquals(hash, prefs().getString("master_data_hash", null));
        assertEquals("更新が完了しました。", ShadowToast.getTextOfLatestToast());

        activity.onOptionsItemSelected(activity.optionsMenu.findItem(R.id.mainMenuReload));
        idle();
        assertEquals("更新はありません。", ShadowToast.getTextOfLatestToast());

        // The server's data differs from the stored hash.
        prefs().edit().putString("master_data_hash", "older").commit();
        MyApp.getDbHelper().getWritableDatabase().execSQL("DELETE FROM music");
        activity.onPrepareOptionsMenu(activity.optionsMenu);
        idle();
        assertTrue(activity.optionsMenu.findItem(R.id.mainMenuReload).isVisible());
        activity.onOptionsItemSelected(activity.optionsMenu.findItem(R.id.mainMenuReload));
        idle();
        assertEquals(7, count("SELECT COUNT(*) FROM music"));
        assertEquals(hash, prefs().getString("master_data_hash", null));
        assertEquals("更新が完了しました。", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.optionsMenu.findItem(R.id.mainMenuReload).isVisible());
    }

    @Test
    public void importPreCheckUpdatesMasterDataThenImportGoesOn() {
        MainActivity activity = launch();
        // A stale hash plus cleared caches make the import button check master data first.
        // Confirming the update dialog reloads the charts and then continues to CsvActivity.
        prefs().edit().putString("master_data_hash", "older").commit();
        MyApp.getDbHelper().getWritableDatabase().execSQL("DELETE FROM SPchart");
        // Nothing cached: the pre-check fetches on the main thread (own-gaps §4 J9).
        MasterDataSync.masterJson = null;
        MasterDataSync.masterHash = null;
        activity.findViewById(R.id.btImport).performClick();
        idle();
        ok(dialogTitled("楽曲データの更新"));
        assertEquals(29, count("SELECT COUNT(*) FROM SPchart"));
        assertEquals(MasterDataSync.getMasterDataHash(), prefs().getString("master_data_hash", null));
        assertEquals(CsvActivity.class.getName(), started(activity));
    }

    @Test
    public void unreachableServerAndBadVersionShowErrorDialogs() throws Exception {
        String url = System.getProperty(MasterDataServer.URL_PROPERTY);
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so the launch's request is refused. The finally block restores the URL so later launches
        // reach the stub server.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty(MasterDataServer.URL_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort() + "/getMasterData");
        }
        MainActivity first;
        try {
            first = launch();
        } finally {
            System.setProperty(MasterDataServer.URL_PROPERTY, url);
        }
        assertEquals("接続エラー。もう一度お試しください。\nコード:902", dialogMessage());
        ok(latestDialog());
        assertTrue(first.isFinishing()); // no master data at all: the app closes

        MainActivity activity = launch();
        assertEquals(7, count("SELECT COUNT(*) FROM music"));
        prefs().edit().putString("master_data_hash", "older").commit();
        // Switches the stub server to a file whose version is newer than the app supports. The
        // reload fails with code 405, and the music table keeps its 7 rows.
        MasterDataServer.dataFile = "stubs/server/master_data_future.json";
        MasterDataSync.masterJson = null;
        MasterDataSync.masterHash = null;
        activity.onOptionsItemSelected(activity.optionsMenu.findItem(R.id.mainMenuReload));
        idle();
        assertEquals("新バージョンの定義データを検知しました。アプリのアップデートをしてください。\nコード:405", dialogMessage());
        assertEquals(7, count("SELECT COUNT(*) FROM music")); // the replacement was rolled back
    }

    @Test
    public void playStyleSwitchShowsTheOtherStylesSearches() {
        MainActivity activity = launch();
        MyApp.getDbHelper().getWritableDatabase().execSQL(
                "INSERT INTO search_sql (name, play_style, sql, weight) VALUES ('DP only', 2, '', 9)");
        MenuItem item = activity.optionsMenu.findItem(R.id.mainMenuPlaySideSwitch);
        activity.onOptionsItemSelected(item);
        assertEquals(2, prefs().getInt("play_style", 0));
        assertEquals("DP", item.getTitle().toString());
        assertEquals("DP only", names(activity).get(0));
        assertEquals(4, rows(activity.lvSql));
    }

    @Test
    public void tappingSavedSearchListsItsCharts() {
        MainActivity activity = launch();
        // Each string fills the first three columns, and the shared tail fills the rest in table
        // order. Only two of the four rows match the ☆12 search.
        for (String chart : new String[] {"1002, 14, 2", "1006, 15, 1", "1001, 14, 1", "1002, 12, 2"}) {
            MyApp.getDbHelper().getWritableDatabase().execSQL("INSERT INTO SPplay_data VALUES (" + chart
                    + ", 1730000000000, 1500, 600, 300, 20, 4, 3, 32)");
        }
        activity.lvSql.performItemClick(null, 0, 0); // ☆12
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ListActivity list = Robolectric.buildActivity(ListActivity.class, intent).setup().get();
        List<String> titles = new ArrayList<>();
        for (LaneData lane : list.results) {
            titles.add(lane.title + " " + lane.difficulty);
        }
        assertEquals(List.of("Song B 14", "Song F 15"), titles);
    }

    @Test
    public void contextMenuMovesRenamesAndDeletesSavedSearches() {
        MainActivity activity = launch();
        // The first row has no "move up" and the last row has no "move down", so contextItem finds
        // nothing and returns false.
        assertFalse(contextItem(activity, 0, R.id.main_context_move_up));
        assertFalse(contextItem(activity, 2, R.id.main_context_move_down));
        assertTrue(contextItem(activity, 0, R.id.main_context_move_down));
        assertEquals(List.of("☆11スコアレート降順", "☆12スコアレート降順", "☆10スコアレート降順"), names(activity));
        assertTrue(contextItem(activity, 2, R.id.main_context_move_up));
        assertEquals(List.of("☆11スコアレート降順", "☆10スコアレート降順", "☆12スコアレート降順"), names(activity));

        contextItem(activity, 0, R.id.main_context_rename);
        AlertDialog rename = dialogTitled("検索条件の名前");
        ((EditText) shadowOf(rename).getView()).setText("Mine");
        ok(rename);
        contextItem(activity, 1, R.id.main_context_rename);
        ok(dialogTitled("検索条件の名前")); // an empty name is stored as it is
        assertEquals(List.of("Mine", "", "☆12スコアレート降順"), names(activity));

        // Deleting removes the row from the list and from search_sql, leaving 6 − 1 = 5 rows in
        // total.
        contextItem(activity, 2, R.id.main_context_delete);
        assertEquals(List.of("Mine", ""), names(activity));
        assertEquals(5, count("SELECT COUNT(*) FROM search_sql"));
    }

    @Test
    public void updateCheckKeepsUpdateHiddenAndUpdateDialogOpensStore() {
        MainActivity activity = launch();
        // Level 2 is cleared to −1 by the menu check and leaves the update item hidden.
        prefs().edit().putInt("app_update", 2).commit();
        activity.onPrepareOptionsMenu(activity.optionsMenu);
        idle();
        assertEquals(-1, prefs().getInt("app_update", 0));
        assertFalse(activity.optionsMenu.findItem(R.id.mainMenuUpdate).isVisible());

        prefs().edit().putInt("app_update", 3).commit();
        // Level 3 shows its message (index 3 of the array) instead of starting the import. OK
        // opens the store page, and no further activity, such as CsvActivity, is started.
        activity.findViewById(R.id.btImport).performClick(); // level 3 blocks the import
        idle();
        AlertDialog dialog = dialogTitled("アプリのアップデート");
        assertEquals(activity.getResources().getStringArray(R.array.app_update_dialog_message)[3],
                shadowOf(dialog).getMessage().toString());
        ok(dialog);
        assertEquals("market://details?id=com.dratavik.iidxviewer", started(activity));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
