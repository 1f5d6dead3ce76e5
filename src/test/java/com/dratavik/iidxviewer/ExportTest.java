/*
 * Robolectric tests for the two export paths: CSV files written through the document picker, and
 * upload to the web service after Google sign-in. makeData fills the database with master data, SP
 * and DP plays from CSV imports, memos saved through MemoActivity and two tower rows inserted by
 * SQL. Each test then drives DataExportActivity or WebExportActivity and checks the written files,
 * toasts, dialogs and stored last-export times. Picker and sign-in results are returned with
 * receiveResult, and ImportRecordFunction.unavailable is a static switch that makes the upload
 * fail.
 */
package com.dratavik.iidxviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.ui.LaneData;
import server.ImportRecordFunction;

public class ExportTest extends AppTestBase {
    /**
     * JUnit creates a new folder before each test and deletes it afterwards, so exported files
     * never carry over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Imports as the app's callers do, handing the task a String[] of the CSV and the style. */
    /**
     * Master data, SP and DP plays (the first, earliest row of each file only sets the import's
     * start), memos saved on the memo screen and two tower days.
     */
    private static void makeData() {
        loadMasterData();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Song C's 10/10 row is the oldest, so only Song A BEGINNER and Song B ANOTHER are stored
        // as plays.
        importCsv(activity, csv(
                row("Pinky Crush", "Song C", "2024-10-10 10:00", chart(1, 50, 10, 2, "CLEAR"), NO_CHART, NO_CHART, NO_CHART, NO_CHART),
                row("Pinky Crush", "Song A", "2024-11-01 20:00", chart(2, 100, 20, 3, "CLEAR"), NO_CHART, NO_CHART, NO_CHART, NO_CHART),
                row("Pinky Crush", "Song B", "2024-11-02 21:30", NO_CHART, NO_CHART, NO_CHART, chart(12, 1000, 300, 25, "HARD CLEAR"), NO_CHART)));
        // The "DP" argument stores this CSV as double play: Song C again only sets the start, and
        // Song F LEGGENDARIA is stored.
        importCsv(activity, csv(
                row("Pinky Crush", "Song C", "2024-10-10 10:00", NO_CHART, chart(4, 50, 10, 2, "CLEAR"), NO_CHART, NO_CHART, NO_CHART),
                row("Pinky Crush", "Song F", "2024-11-03 19:00", NO_CHART, NO_CHART, NO_CHART, NO_CHART, chart(12, 1200, 200, 40, "FAILED"))), "DP");
        memo(1002, 14, "皿, \"注意\"", 2);   // Song B has two revisions: still one row
        memo(1001, 24, "", 2, 3, 2);
        memo(1001, 13, "", 0);               // stored as "", exported nowhere
        // The first tower day has NULL totals; the second holds the totals 100 and 20 that the
        // export rebuilds the first day's totals from.
        sql("INSERT INTO tower VALUES (1730000000000, 32, 5, 1, NULL, NULL), (1730086400000, 32, 3, 2, 100, 20)");
    }

    /** Saves a memo and options through the memo screen. */
    private static void memo(int musicId, int difficulty, String text, int... options) {
        // Only the music id and difficulty are set on the LaneData handed to the memo screen.
        LaneData data = new LaneData();
        data.musicId = musicId;
        data.difficulty = difficulty;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemoActivity.class).putExtra("data", data);
        MemoActivity activity = Robolectric.buildActivity(MemoActivity.class, intent).setup().get();
        activity.memoText.setText(text);
        // options[0] is always read and options[2] whenever more than one is given, so callers
        // pass one option for SP and three for DP.
        activity.leftOption.setSelection(options[0]);
        if (options.length > 1) {
            activity.rightOption.setSelection(options[1]);
            activity.assistOption.setSelection(options[2]);
        }
        activity.findViewById(R.id.btSave).performClick();
        idle();
    }

    private static void sql(String sql) {
        MyApp.getDbHelper().getWritableDatabase().execSQL(sql);
    }

    /** Clicks an export button, checks the picker request and answers it with the given Uri. */
    private static void export(DataExportActivity activity, int button, String name, Uri uri) {
        // The toast record is reset so a toast from an earlier export cannot satisfy the check,
        // and a cancelled export can be checked for no toast at all.
        ShadowToast.reset();
        activity.findViewById(button).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        assertEquals("text/csv", picker.getType());
        // The suggested name is the prefix, the export's name, ten digits and .csv.
        assertTrue(picker.getStringExtra(Intent.EXTRA_TITLE).matches("IIDX_Viewer_" + name + "_\\d{10}\\.csv"));
        // A null Uri answers the picker as cancelled; otherwise it returns OK with the Uri as the
        // result's data.
        shadowOf(activity).receiveResult(picker, uri == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                new Intent().setData(uri));
        idle();
    }

    @Test
    public void dataExportWritesEachCsv() throws IOException {
        makeData();
        DataExportActivity activity = Robolectric.buildActivity(DataExportActivity.class).setup().get();
        int[] buttons = {R.id.btSpPlayDataExport, R.id.btDpPlayDataExport, R.id.btSpMemoDataExport,
                R.id.btDpMemoDataExport, R.id.btTowerDataExport};
        String[] names = {"SP_PlayData", "DP_PlayData", "SP_MemoData", "DP_MemoData", "TowerData"};
        // SP and DP play exports share this header; every data field after it is quoted.
        String play = "バージョン,タイトル,難易度,レベル,ノーツ数,スコア,PGreat,Great,DJ LEVEL,スコアレート,ミスカウント,クリアタイプ,プレーバージョン,プレー回数,プレー日時\n";
        // Song A BEGINNER scores 2 × 100 + 20 = 220 of 440 (50.00%) and Song B 2300 of 3040
        // (75.66%); the oldest Song C rows appear in neither play file.
        String[] expected = {
                play + "\"HEROIC VERSE\",\"Song A\",\"BEGINNER\",\"2\",\"220\",\"220\",\"100\",\"20\",\"C\",\"50.00%\",\"3\",\"CLEAR\",\"32\",\"10\",\"2024/11/01 20:00\"\n"
                        + "\"BISTROVER\",\"Song B\",\"ANOTHER\",\"12\",\"1520\",\"2300\",\"1000\",\"300\",\"A\",\"75.66%\",\"25\",\"HARD CLEAR\",\"32\",\"10\",\"2024/11/02 21:30\"\n",
                play + "\"Pinky Crush\",\"Song F\",\"LEGGENDARIA\",\"12\",\"1650\",\"2600\",\"1200\",\"200\",\"AA\",\"78.79%\",\"40\",\"FAILED\",\"32\",\"10\",\"2024/11/03 19:00\"\n",
                "タイトル,難易度,メモ,オプション\nSong B,ANOTHER,\"皿, \"\"注意\"\"\",RANDOM\n",
                "タイトル,難易度,メモ,オプション\nSong A,ANOTHER,,\"RANDOM/R-RANDOM,FLIP\"\n",
                "バージョン,日付,鍵盤,スクラッチ,累計鍵盤,累計スクラッチ\n32,2024/10/27,5,1,97,18\n32,2024/10/28,3,2,100,20\n"};
        for (int i = 0; i < 5; i++) {
            // Each export writes its own file, so one export's content cannot hide another's.
            File file = new File(folder.getRoot(), names[i] + ".csv");
            export(activity, buttons[i], names[i], Uri.fromFile(file));
            assertEquals("エクスポートが完了しました。", ShadowToast.getTextOfLatestToast());
            assertEquals(expected[i], new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void dataExportCancelledOrFailingWrite() {
        makeData();
        DataExportActivity activity = Robolectric.buildActivity(DataExportActivity.class).setup().get();
        export(activity, R.id.btSpPlayDataExport, "SP_PlayData", null);
        // A cancelled picker writes nothing and shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        Uri uri = Uri.parse("content://documents/broken.csv");
        // Every write to this Uri throws, so the export reaches its failure path and shows the
        // failure toast.
        shadowOf(activity.getContentResolver()).registerOutputStream(uri, new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("disk full");
            }
        });
        export(activity, R.id.btSpPlayDataExport, "SP_PlayData", uri);
        assertEquals("エクスポートに失敗しました。", ShadowToast.getTextOfLatestToast());
    }

    private static void signIn(WebExportActivity activity) {
        activity.findViewById(R.id.btSignin).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // The sign-in button starts the sign-in flow with RC_SIGN_IN; the result carries an
        // account whose display name "Taro" is then shown.
        assertEquals(WebExportActivity.RC_SIGN_IN, signIn.requestCode);
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", new GoogleSignInAccount("uid-7", "Taro"))
                .putExtra("googleSignInStatus", Status.s));
        idle();
    }

    /** Clicks an export button and OK on its confirmation dialog. */
    private static void webExport(WebExportActivity activity, int button, String confirmTitle) {
        activity.findViewById(button).performClick();
        // Each web export first asks for confirmation; only the dialog's positive button starts
        // the upload.
        dialogTitled(confirmTitle).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static WebExportActivity openWebExport() {
        return Robolectric.buildActivity(WebExportActivity.class).setup().get();
    }

    @Test
    public void webExportSendsDataAndShowsSkippedCounts() {
        makeData();
        // One row of each kind the server refuses: score != 2 * PGreat + Great, DP BEGINNER, version 26.
        sql("INSERT INTO SPplay_data VALUES (1003, 13, 1, 1730400000000, 999, 100, 20, 3, 4, 10, 32)");
        sql("INSERT INTO DPplay_memo VALUES (1001, 21, 'x', 0)");
        sql("INSERT INTO tower VALUES (1729900000000, 26, 1, 1, NULL, NULL)");
        WebExportActivity activity = openWebExport();
        View signInPanel = activity.findViewById(R.id.clSignin);
        assertEquals(View.VISIBLE, signInPanel.getVisibility());
        signIn(activity);
        assertEquals("ログイン中のユーザー名: Taro", ((TextView) activity.findViewById(R.id.tvUserName)).getText().toString());
        assertEquals(View.GONE, signInPanel.getVisibility());

        String done = "Web版のトップページからログインして確認してみましょう";
        webExport(activity, R.id.btWebExport, "プレーデータ エクスポート");
        assertEquals("エクスポートが完了しました", shadowOf(latestDialog()).getTitle().toString());
        // The completion dialog adds one line per kind of skipped row; the version 26 tower row is
        // counted only by the separate tower export.
        assertEquals(done + "\n不正なプレーデータが1件スキップされました\n不正なメモデータが1件スキップされました", dialogMessage());
        // The stored time equals the newest DP play date, Song F on 11/03, which is also the
        // newest play in either table.
        assertEquals(count("SELECT MAX(date) FROM DPplay_data"), prefs().getLong("lastWebExport", 0));
        // Nothing is newer than the stored time, so the play export button is disabled while the
        // tower one stays enabled.
        assertFalse(activity.webExportButton.isEnabled());
        assertTrue(activity.webTowerExportButton.isEnabled());

        webExport(activity, R.id.btWebTowerExport, "タワーデータ エクスポート");
        assertEquals(done + "\n不正なタワーデータが1件スキップされました", dialogMessage());
        // The stored tower time is the newest tower day; the skipped version 26 row is older than
        // it.
        assertEquals(1730086400000L, prefs().getLong("lastWebTowerExport", 0));
        assertFalse(activity.webTowerExportButton.isEnabled());

        // A new activity compares the stored times with the data again, so both buttons start
        // disabled.
        WebExportActivity again = openWebExport();
        assertFalse(again.webExportButton.isEnabled());
        assertFalse(again.webTowerExportButton.isEnabled());
        // A tower day newer than the stored time enables the tower button again.
        sql("INSERT INTO tower VALUES (1730172800000, 32, 4, 0, NULL, NULL)");
        assertTrue(openWebExport().webTowerExportButton.isEnabled());

        // Signing out brings back the sign-in panel.
        activity.findViewById(R.id.btSignout).performClick();
        assertEquals(View.VISIBLE, signInPanel.getVisibility());
    }

    @Test
    public void webExportFailureRestoresButtons() {
        makeData();
        WebExportActivity activity = openWebExport();
        signIn(activity);
        // The finally block resets this static switch even if the export or its assertions throw,
        // so later tests do not see a failing server.
        ImportRecordFunction.unavailable = true;
        try {
            webExport(activity, R.id.btWebExport, "プレーデータ エクスポート");
        } finally {
            ImportRecordFunction.unavailable = false;
        }
        assertEquals("エクスポートに失敗しました", shadowOf(latestDialog()).getTitle().toString());
        assertEquals("時間をおいてもう一度お試しください", dialogMessage());
        // On failure both buttons are enabled again and no last-export time is stored.
        assertTrue(activity.webExportButton.isEnabled());
        assertTrue(activity.webTowerExportButton.isEnabled());
        assertEquals(0, prefs().getLong("lastWebExport", 0));
    }
}
