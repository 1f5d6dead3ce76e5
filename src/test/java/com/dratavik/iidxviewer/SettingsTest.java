/*
 * Tests the settings screen by finding preferences by key in its list view, clicking them and
 * answering the dialogs they open. Results are checked through stored shared preferences, toasts,
 * started intents and database table counts. The tests cover list choices and switches, number
 * validation, the sort dialog, info links, and the logout page with its error dialogs. They also
 * cover delete entries, master data reload and database backup. The remote config is swapped for a
 * stub inside try/finally, so the original is always restored.
 */
package com.dratavik.iidxviewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.Preference;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import app.ui.MasterDataSync;

public class SettingsTest extends AppTestBase {

    private static SettingsActivity open() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Runs deferred work so the preference list is complete before tests read it.
        idle();
        return activity;
    }

    private static int position(Activity activity, String key) {
        ListView list = activity.findViewById(android.R.id.list);
        // The loop has no end condition and compares each item's y field to the key, so the key
        // must be in the list.
        for (int i = 0; ; i++) {
            if (key.equals(((Preference) list.getItemAtPosition(i)).y)) {
                return i;
            }
        }
    }

    private static Preference pref(Activity activity, String key) {
        return (Preference) ((ListView) activity.findViewById(android.R.id.list)).getItemAtPosition(position(activity, key));
    }

    private static void click(Activity activity, String key) {
        int position = position(activity, key);
        ((ListView) activity.findViewById(android.R.id.list)).performItemClick(null, position, position);
        idle();
    }

    private static void choose(Activity activity, String key, int index) {
        click(activity, key);
        // Picks entry index from the single-choice list dialog that the click opened.
        shadowOf(latestDialog()).clickOnItem(index);
        idle();
    }

    private static void enter(AlertDialog dialog, String text) {
        ((EditText) shadowOf(dialog).getView()).setText(text);
        button(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    private static void button(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    private static String stored(String... keys) {
        StringBuilder values = new StringBuilder();
        for (String key : keys) {
            // Reads the raw stored value through getAll, so a missing key prints as "null" and
            // non-strings print their own form.
            values.append(' ').append(prefs().getAll().get(key));
        }
        // Drops the leading space; with no keys the builder is empty and substring(1) throws.
        return values.substring(1);
    }

    @Test
    public void preferencesAreStoredUnderTheKeysTheirReadersUse() {
        SettingsActivity activity = open();
        choose(activity, "play_version", 4);
        choose(activity, "import_type", 2);
        choose(activity, "TexTage_HS", 2);
        choose(activity, "SP_play_side", 1);
        // Each chosen index is stored as that list entry's value, not as the index.
        assertEquals("31 EditText 4 2", stored("play_version", "import_type", "TexTage_HS", "SP_play_side"));
        String[] switches = {"show_delete_music", "TexTage_long", "TexTage_SLIM", "TexTage_PRT"};
        for (String key : switches) {
            // Each switch starts off, so one click stores true.
            click(activity, key);
        }
        assertEquals("true true true true", stored(switches));
        assertEquals("4.1.0", pref(activity, "app_versions").getSummary().toString());

        FirebaseRemoteConfig config = MyApp.remoteConfig;
        // The stub reports true only for the maintenance flag, so only the web entry's state
        // changes.
        MyApp.remoteConfig = new FirebaseRemoteConfig() {
            @Override
            public boolean getBoolean(String key) {
                return key.equals("csvImportMaintenanceMode");
            }
        };
        try {
            SettingsActivity maintenance = open();
            // In maintenance the web entry is disabled, shows the maintenance summary, and a click
            // starts nothing.
            assertFalse(pref(maintenance, "web").C);
            assertEquals("現在Web版 IIDX Viewer はメンテナンス中です", pref(maintenance, "web").getSummary().toString());
            click(maintenance, "web");
            assertEquals(null, shadowOf(maintenance).getNextStartedActivity());
        } finally {
            MyApp.remoteConfig = config;
        }
    }

    @Test
    public void numberEntriesRefuseZeroNegativeAndTextAndShowTheirValue() {
        SettingsActivity activity = open();
        // Each entry is {key, value kept after rejected input, valid new value}.
        String[][] entries = {{"list_pager_height", "56", "72"}, {"image_split_limit", "4", "5"}, {"image_page_limit", "15", "120"}};
        for (String[] entry : entries) {
            for (String bad : new String[] {"0", "-3", "x"}) {
                // Clearing toasts means the assertion sees only the toast from this attempt.
                ShadowToast.reset();
                click(activity, entry[0]);
                enter(latestDialog(), bad);
                assertEquals("無効な数値です", ShadowToast.getTextOfLatestToast());
                // Zero, negative and non-numeric input are all rejected, and the previous value
                // stays stored.
                assertEquals(entry[1], prefs().getString(entry[0], null));
            }
            click(activity, entry[0]);
            enter(latestDialog(), entry[2]);
            assertEquals(entry[2], prefs().getString(entry[0], null));
            assertEquals(entry[2], pref(activity, entry[0]).getSummary().toString());
        }

        // Choice 2 of line_per_page opens a number dialog whose message shows the default of 20.
        choose(activity, "line_per_page", 2);
        AlertDialog dialog = dialogTitled("1ページの行数を入力");
        assertEquals("初期値：20", shadowOf(dialog).getMessage().toString());
        enter(dialog, "0");
        assertEquals("無効な数値です", ShadowToast.getTextOfLatestToast());
        // A rejected number stores neither the choice nor the input, so line_per_page stays
        // "auto".
        assertEquals("auto null", stored("line_per_page", "line_per_page_input"));

        choose(activity, "line_per_page", 2);
        enter(latestDialog(), "30");
        // A valid number stores the choice "input" together with the number, and the summary shows
        // it.
        assertEquals("input 30", stored("line_per_page", "line_per_page_input"));
        assertEquals("手動入力： 30", pref(activity, "line_per_page").getSummary().toString());
    }

    @Test
    public void defaultSortDialogStoresTheSixSortPreferences() {
        // A pre-seeded value checks that the dialog starts from stored settings rather than
        // defaults.
        prefs().edit().putString("sort2nd_column", "3").commit();
        SettingsActivity activity = open();
        click(activity, "default_sort");
        AlertDialog dialog = dialogTitled("並び替え");
        LinearLayout rows = (LinearLayout) shadowOf(dialog).getView();
        Spinner[][] spinners = new Spinner[3][2];
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 2; column++) {
                // Each dialog row holds a leading child followed by the column spinner and the
                // direction spinner.
                spinners[row][column] = (Spinner) ((LinearLayout) rows.getChildAt(row)).getChildAt(column + 1);
            }
        }
        assertEquals(3, spinners[1][0].getSelectedItemPosition());
        spinners[0][0].setSelection(5);
        spinners[0][1].setSelection(1);
        spinners[2][0].setSelection(8);
        button(dialog, DialogInterface.BUTTON_POSITIVE);
        // Changed spinners store their new positions, the pre-seeded 3 is kept, and untouched
        // spinners store 0.
        assertEquals("5 1 3 0 8 0", stored("sort1st_column", "sort1st_direction", "sort2nd_column",
                "sort2nd_direction", "sort3rd_column", "sort3rd_direction"));
    }

    @Test
    public void infoDialogsShowWorkingLinksAndTwitterOpensItsPage() {
        SettingsActivity activity = open();
        String[][] infos = {{"share_info", "画像共有について", "https://example.com/iidxviewer/share"},
                {"textage_info", "TexTageについて", "https://textage.cc/"},
                {"data_transfer", "データの引き継ぎ", "https://app.example"}};
        for (String[] info : infos) {
            click(activity, info[0]);
            AlertDialog dialog = dialogTitled(info[1]);
            TextView message = dialog.findViewById(android.R.id.message);
            // Link movement makes the URL in the message clickable, and clicking its first URLSpan
            // starts a view intent for that URL.
            assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
            ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class)[0].onClick(message);
            assertEquals(info[2], shadowOf(activity).getNextStartedActivity().getDataString());
        }
        click(activity, "Twitter");
        assertEquals("https://twitter.com/example_account", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void logoutLoadsThePageAndItsErrorDialogsCloseIt() {
        SettingsActivity settings = open();
        click(settings, "logout");
        Intent intent = shadowOf(settings).getNextStartedActivity();
        LogoutActivity logout = Robolectric.buildActivity(LogoutActivity.class, intent).setup().get();
        WebView web = logout.findViewById(R.id.webView);
        String url = "https://p.eagate.573.jp/gate/p/logout.html";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, url, null);
        client.onPageFinished(web, url);
        // A finished page load hides the progress bar and leaves the screen open.
        assertEquals(View.GONE, logout.progressBar.getVisibility());
        assertFalse(logout.isFinishing());

        WebResourceRequest link = request("https://p.eagate.573.jp/", true);
        // Link navigation is handled by the client, which opens the URL in a separate activity
        // instead of inside the WebView.
        assertTrue(client.shouldOverrideUrlLoading(web, link));
        assertEquals("https://p.eagate.573.jp/", shadowOf(logout).getNextStartedActivity().getDataString());

        // A load error shows the no-connection dialog, and its OK button finishes the activity.
        client.onReceivedError(web, link, null);
        assertEquals("通信環境がありません", dialogMessage());
        button(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(logout.isFinishing());

        // A fresh activity is built from the same intent because the first one has finished.
        LogoutActivity ssl = Robolectric.buildActivity(LogoutActivity.class, intent).setup().get();
        WebView sslWeb = ssl.findViewById(R.id.webView);
        SslCertificate certificate = new SslCertificate("p.eagate.573.jp", "CA", new Date(), new Date());
        shadowOf(sslWeb).getWebViewClient().onReceivedSslError(sslWeb, new SslErrorHandler() { },
                new SslError(SslError.SSL_EXPIRED, certificate, url));
        // The SSL dialog message is the error's name followed by its description on a second line.
        assertEquals("SSL_EXPIRED\n証明書の有効期限が切れています", dialogMessage());
        // Cancelling the dialog also finishes the activity.
        latestDialog().cancel();
        idle();
        assertTrue(ssl.isFinishing());
    }

    private static void fill() {
        SQLiteDatabase db = MyApp.getDbHelper().getWritableDatabase();
        for (String style : new String[] {"SP", "DP"}) {
            // Inserts one play row and one memo row into each of the SP and DP tables.
            db.execSQL("INSERT INTO " + style + "play_data VALUES (1001, 14, 1, 1730000000000, 1500, 600, 300, 20, 4, 3, 32)");
            db.execSQL("INSERT INTO " + style + "play_memo VALUES (1001, 14, 'memo', 1)");
        }
        db.execSQL("INSERT INTO tower VALUES (1730000000000, 32, 100, 10, 100, 10)");
        // Adds one row to search_sql; the table already holds six, so fill brings it to seven.
        db.execSQL("INSERT INTO search_sql (name, play_style, sql, weight) VALUES ('Mine', 1, '', 9)");
        prefs().edit().putLong("SP_update_date", 1).commit();
    }

    private static String state() {
        String counts = "";
        // Each table holds fewer than ten rows here, so the counts join into one digit per table.
        for (String table : new String[] {"SPplay_data", "SPplay_memo", "DPplay_data", "DPplay_memo", "tower", "search_sql"}) {
            counts += count("SELECT COUNT(*) FROM " + table);
        }
        return counts;
    }

    @Test
    public void deleteEntriesEmptyWhatTheyNameOnlyAfterConfirmation() {
        SettingsActivity activity = open();
        fill();
        String[][] steps = {{"sp_delete", "001117"}, {"dp_delete", "000017"}, {"tower_delete", "000007"},
                {"sql_delete", "000006"}};
        for (String[] step : steps) {
            click(activity, step[0]);
            // Declining each confirmation leaves every table unchanged.
            button(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        }
        assertEquals("111117", state());
        for (String[] step : steps) {
            ShadowToast.reset();
            click(activity, step[0]);
            button(latestDialog(), DialogInterface.BUTTON_POSITIVE);
            // Each confirmed delete empties only the tables it names; sql_delete removes the added
            // row, bringing search_sql from seven back to six.
            assertEquals(step[0], step[1], state());
            assertEquals("削除しました。", ShadowToast.getTextOfLatestToast());
        }

        fill();
        click(activity, "data_delete");
        button(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("111117", state());
        click(activity, "data_delete");
        button(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Deleting all data empties the play, memo and tower tables, takes search_sql from seven
        // to six, and resets SP_update_date to 0.
        assertEquals("000016", state());
        assertEquals(0, prefs().getLong("SP_update_date", -1));
    }

    @Test
    public void dataReloadEntryDownloadsMasterDataAgain() {
        prefs().edit().putBoolean("debug", true).commit();
        loadMasterData();
        // Emptying DPchart first shows that the reload writes its 22 rows again and records the
        // current master data hash.
        MyApp.getDbHelper().getWritableDatabase().execSQL("DELETE FROM DPchart");
        click(open(), "data_reload");
        assertEquals(22, count("SELECT COUNT(*) FROM DPchart"));
        assertEquals(MasterDataSync.getMasterDataHash(), prefs().getString("master_data_hash", null));
        assertEquals("更新が完了しました。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backupCopiesTheDatabaseToTheChosenDocument() throws Exception {
        prefs().edit().putBoolean("debug", true).commit();
        loadMasterData();
        SettingsActivity activity = open();
        click(activity, "database_download");
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.getAction());
        assertEquals("application/vnd.sqlite3", request.getType());
        // The suggested file name is "4-1-0_" followed by ten digits and ".db".
        assertTrue(request.getStringExtra(Intent.EXTRA_TITLE).matches("4-1-0_\\d{10}\\.db"));

        File copy = new File(activity.getCacheDir(), "backup.db");
        // Delivering the result with a file Uri makes the activity write the backup to that file,
        // which must match the live database byte for byte.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(copy)));
        byte[] database = Files.readAllBytes(activity.getDatabasePath("IIDXDATA.db").toPath());
        assertArrayEquals(database, Files.readAllBytes(copy.toPath()));
    }
}
