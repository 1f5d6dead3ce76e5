package com.dratavik.iidxviewer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.widget.ListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Proxy;
import java.util.TimeZone;

import app.ui.CsvImportTask;
import app.ui.MasterDataSync;
import app.ui.UpdateMasterDataTask;
import server.MasterDataServer;

/**
 * Shared setup: the master data server replacement, AsyncTasks run in place, and helpers that
 * drive the app's own tasks (master data download, CSV import) and read its database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final String HEADER = CsvImportTask.HEADER_COLUMNS[0];

    @BeforeClass
    public static void startServer() {
        MasterDataServer.start();
    }

    @Before
    public void setUpBase() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        MasterDataServer.dataFile = "stubs/server/master_data.json";
        MasterDataSync.masterJson = null;
        MasterDataSync.masterHash = null;
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public static SharedPreferences prefs() {
        return MyApp.getPreferences();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills music and the chart tables from the server replacement through the app's own task. */
    public static void loadMasterData() {
        new UpdateMasterDataTask(RuntimeEnvironment.getApplication()).execute();
        idle();
    }

    /** Imports CSV text, and the side when given, with the app's own task, as the import paths do. */
    public static void importCsv(Activity activity, String... csvAndSide) {
        new CsvImportTask(activity).execute((Object[]) csvAndSide);
        idle();
    }

    /** The same from a plain screen. */
    public static void importCsv(String csv) {
        importCsv(Robolectric.buildActivity(Activity.class).setup().get(), csv);
    }

    /** One chart group of a CSV row: level, EX score (2 PGREAT + GREAT), PGREAT, GREAT, BP, clear, DJ level. */
    public static String chart(int level, int pgreat, int great, int miss, String clear) {
        return level + "," + (pgreat * 2 + great) + "," + pgreat + "," + great + "," + miss + "," + clear + ",A";
    }

    public static final String NO_CHART = "0,0,0,0,---,NO PLAY,---";

    /** A CSV row: version name, title, genre, artist, play count, five chart groups, last play date. */
    public static String row(String version, String title, String date, String... charts) {
        return version + "," + title + ",GENRE,ARTIST,10," + String.join(",", charts) + "," + date;
    }

    public static String csv(String... rows) {
        return HEADER + "\n" + String.join("\n", rows) + "\n";
    }

    public static long count(String sql, String... args) {
        SQLiteDatabase db = MyApp.getDbHelper().getReadableDatabase();
        try (Cursor c = db.rawQuery(sql, args)) {
            c.moveToNext();
            return c.getLong(0);
        }
    }

    public static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The last shown alert dialog whose title is the given text. */
    public static AlertDialog dialogTitled(String title) {
        AlertDialog found = null;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && title.contentEquals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                found = (AlertDialog) dialog;
            }
        }
        return found;
    }

    public static String dialogMessage() {
        return shadowOf(latestDialog()).getMessage().toString();
    }

    /** A WebView request of the page itself or, with mainFrame false, of one of its images or scripts. */
    public static WebResourceRequest request(String url, boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(AppTestBase.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("isForMainFrame") ? mainFrame : Uri.parse(url));
    }

    public static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }
}
