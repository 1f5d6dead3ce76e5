/*
 * Robolectric tests for the score CSV import, which enters the app three ways: through
 * CsvActivity's WebView, whose JavaScript callback returns the CSV text and file name; through
 * MainActivity's text field; and through the clipboard, each chosen by the "import_type"
 * preference. Every test then checks what landed in SPplay_data or DPplay_data, the "update"
 * intent that opens ListActivity, or the dialog shown for a bad or conflicting file. State carries
 * across imports within one test, so a second import is judged against the rows the first one
 * stored. The main, openList and assertDialog helpers only launch screens and compare what they
 * show.
 */
package com.dratavik.iidxviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** J3 and J4: the score CSV import from the WebView, the clipboard and the text field, and its error results. */
public class ImportTest extends AppTestBase {
    /** Song D is not in version 32, so its row is skipped; it sets the file's earliest date and marks the CSV as SP. */
    static final String OLD_ROW = row("Pinky Crush", "Song D", "2024-11-01 10:00",
            chart(3, 100, 50, 10, "CLEAR"), NO_CHART, NO_CHART, NO_CHART, NO_CHART);

    /**
     * Builds a Song A row with four charts and leaves the fifth slot empty. Only the ANOTHER
     * chart's second chart argument varies, so a test can improve that one chart between imports.
     * The ListTest and ImportTest results show a chart's EX score as twice its second argument
     * plus its third, for example 2 × 700 + 200 = 1600.
     */
    static String songA(String date, int anotherPgreat) {
        return row("Pinky Crush", "Song A", date, chart(2, 100, 20, 5, "CLEAR"), chart(5, 300, 50, 10, "HARD CLEAR"),
                chart(8, 500, 100, 20, "CLEAR"), chart(10, anotherPgreat, 200, 30, "FAILED"), NO_CHART);
    }

    /**
     * Two charts, so this row adds exactly two stored rows when Song B exists in the imported
     * version.
     */
    static final String SONG_B = row("Pinky Crush", "Song B", "2024-12-02 10:00",
            NO_CHART, chart(6, 400, 60, 8, "CLEAR"), chart(9, 600, 150, 25, "EASY CLEAR"), NO_CHART, NO_CHART);

    /**
     * Idles after setup so the launch-time master-data load finishes before the test touches the
     * screen.
     */
    private MainActivity main() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Checks that the intent targets ListActivity in the "update" state before building it, then
     * delivers window focus the way a shown screen would receive it.
     */
    private ListActivity openList(Intent intent) {
        assertEquals(ListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("update", intent.getStringExtra("state"));
        ActivityController<ListActivity> list = Robolectric.buildActivity(ListActivity.class, intent).setup();
        list.windowFocusChanged(true);
        return list.get();
    }

    /**
     * String.valueOf makes a missing title or message compare as "null" instead of throwing, so
     * the assertion reports the mismatch.
     */
    private void assertDialog(String title, String message) {
        AlertDialog dialog = latestDialog();
        assertEquals(title, String.valueOf(shadowOf(dialog).getTitle()));
        assertEquals(message, String.valueOf(shadowOf(dialog).getMessage()));
    }

    /**
     * With play_style 2 the page URL asks for DP. The CSV comes back as a two-element JSON array
     * of CSV text and file name, mirroring an evaluateJavascript result, and the import must write
     * the rows, start the update list and end the activity once it is paused.
     */
    @Test
    public void webViewImportReadsDownloadPageAndCloses() throws Exception {
        loadMasterData();
        prefs().edit().putInt("play_style", 2).apply();
        ActivityController<CsvActivity> controller = Robolectric.buildActivity(CsvActivity.class).setup();
        CsvActivity activity = controller.get();
        WebView web = activity.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("https://p.eagate.573.jp/game/2dx/32/djdata/score_download.html?style=DP", url);

        // a missing image on the page neither ends the service nor closes the import
        AlertDialog progress = latestDialog();
        // The failed request is for an image rather than the page itself, so the WebView client
        // must keep the progress dialog and the activity open.
        shadowOf(web).getWebViewClient().onReceivedHttpError(web, request("https://p.eagate.573.jp/favicon.ico", false),
                new WebResourceResponse("image/x-icon", "utf-8", 404, "Not Found", null, null));
        assertSame(progress, latestDialog());
        assertFalse(activity.isFinishing());
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        String dp = csv(row("Pinky Crush", "Song D", "2024-11-01 10:00", NO_CHART, chart(6, 1, 1, 1, "CLEAR"),
                        NO_CHART, NO_CHART, NO_CHART),
                row("Pinky Crush", "Song A", "2024-12-01 10:00", NO_CHART, chart(5, 300, 50, 10, "CLEAR"),
                        chart(8, 500, 100, 20, "CLEAR"), chart(10, 700, 200, 30, "FAILED"), NO_CHART));
        // Passes the value back to the JavaScript callback captured after onPageFinished, which is
        // what starts the import.
        shadowOf(web).getLastEvaluatedJavascriptCallback()
                .onReceiveValue(new JSONArray(Arrays.asList(dp, "1234-5678_dp_score.csv")).toString());
        idle();

        // Three rows, one for each of Song A's DP charts; the Song D row is not stored for version
        // 32.
        assertEquals(3, count("SELECT COUNT(*) FROM DPplay_data WHERE play_version = 32"));
        assertEquals("update", shadowOf(activity).getNextStartedActivity().getStringExtra("state"));
        // Pausing the activity after a finished import is what makes it finish.
        controller.pause();
        assertTrue(activity.isFinishing());

        // the next visit loads the page of the play version chosen since
        prefs().edit().putString("play_version", "31").apply();
        // A fresh activity reads play_version at load time, so changing the preference alone
        // changes the page it opens.
        WebView next = Robolectric.buildActivity(CsvActivity.class).setup().get().findViewById(R.id.webView);
        assertEquals("https://p.eagate.573.jp/game/2dx/31/djdata/score_download.html?style=DP", shadowOf(next).getLastLoadedUrl());
    }

    /**
     * First import: OLD_ROW is skipped, Song A adds 4 rows, Song B adds 2 and Song Z has no
     * charts, giving 6 rows and "6件". Second import: Song A's later date adds 4 more rows, for 10
     * in all, while only ANOTHER is listed with EX score 2 × 800 + 200 = 1800.
     */
    @Test
    public void textFieldAndClipboardImportStoreRowsAndListTheImprovedOnes() {
        MainActivity activity = main();
        prefs().edit().putString("import_type", "EditText").apply();
        ((EditText) activity.findViewById(R.id.etCsv)).setText(csv(OLD_ROW, songA("2024-12-01 10:00", 700), SONG_B,
                row("Pinky Crush", "Song Z", "2024-12-03 10:00", NO_CHART, NO_CHART, NO_CHART, NO_CHART, NO_CHART)));
        activity.findViewById(R.id.btImport).performClick();
        idle();
        assertEquals(6, count("SELECT COUNT(*) FROM SPplay_data"));
        ListActivity list = openList(shadowOf(activity).getNextStartedActivity());
        assertEquals("今回の更新　6件", String.valueOf(list.getTitle()));

        // Song B's stored play is not registered again; Song A, later with only ANOTHER improved, gets a row
        // per chart and only ANOTHER is listed.
        prefs().edit().putString("import_type", "Clipboard").apply();
        activity.getSystemService(ClipboardManager.class)
                .setPrimaryClip(ClipData.newPlainText("csv", csv(OLD_ROW, SONG_B, songA("2024-12-10 10:00", 800))));
        activity.findViewById(R.id.btImport).performClick();
        idle();
        assertEquals(10, count("SELECT COUNT(*) FROM SPplay_data"));
        // count returns the single value of its query, so this checks that SP_update_date holds
        // the newest stored play date.
        assertEquals(count("SELECT MAX(date) FROM SPplay_data"), prefs().getLong("SP_update_date", 0));
        list = openList(shadowOf(activity).getNextStartedActivity());
        assertEquals("今回の更新　1件", String.valueOf(list.getTitle()));
        assertEquals(14, list.results.get(0).difficulty);
        assertEquals(1800, list.results.get(0).exScore);

        // a clipboard holding a link instead of text has no CSV
        activity.getSystemService(ClipboardManager.class)
                .setPrimaryClip(ClipData.newRawUri("csv", Uri.parse("content://media/external/file/1")));
        // A URI clip carries no text, so the import falls back to the "no CSV" dialog.
        activity.findViewById(R.id.btImport).performClick();
        idle();
        assertDialog(activity.getString(R.string.csv_none_dialog_title), activity.getString(R.string.csv_none_dialog_message));
    }

    @Test
    public void badCsvShowsItsDialogAndWritesNothing() {
        MainActivity a = main();
        String date = "2024-12-01 10:00";
        String title = a.getString(R.string.csv_score_invalid_title);
        // Each case is {CSV text, expected title, expected message}. In order the cases are: no
        // header, a row with too few columns, a non-numeric score "x", an unparsable date, an
        // unknown clear type, and an unknown version name, which fills the version dialog's format
        // arguments.
        Object[][] cases = {
                {"no header\n", a.getString(R.string.csv_none_dialog_title), a.getString(R.string.csv_none_dialog_message)},
                {csv(OLD_ROW, "Pinky Crush,Song A,1"), title, a.getString(R.string.csv_columns_invalid_message)},
                {csv(row("Pinky Crush", "Song A", date, "2,x,1,1,0,CLEAR,A", NO_CHART, NO_CHART, NO_CHART, NO_CHART)),
                        title, a.getString(R.string.csv_score_invalid_message)},
                {csv(row("Pinky Crush", "Song A", "1st of December", chart(2, 1, 1, 1, "CLEAR"), NO_CHART, NO_CHART,
                        NO_CHART, NO_CHART)), title, a.getString(R.string.csv_date_invalid_message)},
                {csv(row("Pinky Crush", "Song A", date, "2,3,1,1,0,SUPER CLEAR,A", NO_CHART, NO_CHART, NO_CHART, NO_CHART)),
                        title, a.getString(R.string.csv_clear_type_invalid_message)},
                {csv(row("NEXT VERSION", "Song A", date, chart(2, 1, 1, 1, "CLEAR"), NO_CHART, NO_CHART, NO_CHART, NO_CHART)),
                        a.getString(R.string.csv_version_dialog_title, "未定義の"),
                        a.getString(R.string.csv_version_undefined_dialog_message, "undefined")},
        };
        // All cases run on the same activity, so latestDialog must pick the dialog that this
        // import just opened.
        for (Object[] c : cases) {
            importCsv(a, (String) c[0]);
            assertDialog((String) c[1], (String) c[2]);
        }
        // a header without rows, with the side chosen in the side dialog
        importCsv(a, HEADER + "\n", "SP");
        assertDialog(a.getString(R.string.csv_none_dialog_title), a.getString(R.string.csv_none_dialog_message));
        assertEquals(0, count("SELECT COUNT(*) FROM SPplay_data"));
    }

    @Test
    public void olderVersionCsvAsksAndOkReimportsWithItsVersion() {
        MainActivity a = main();
        // A CSV from an older version asks before importing, and its message is formatted with the
        // current version 32 and the file's version 27. Nothing is written until the positive
        // button switches play_version to "27" and runs the import again with that version.
        importCsv(a, csv(row("HEROIC VERSE", "Song B", "2019-11-01 10:00", chart(3, 1, 1, 1, "CLEAR"), NO_CHART,
                NO_CHART, NO_CHART, NO_CHART), row("HEROIC VERSE", "Song A", "2019-12-01 10:00", NO_CHART,
                chart(5, 300, 50, 10, "CLEAR"), chart(8, 500, 100, 20, "CLEAR"), NO_CHART, NO_CHART)));
        assertDialog(a.getString(R.string.csv_version_dialog_title, "旧"),
                a.getString(R.string.csv_version_dialog_message, 32, 27));
        assertEquals(0, count("SELECT COUNT(*) FROM SPplay_data"));

        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("27", prefs().getString("play_version", null));
        assertEquals(2, count("SELECT COUNT(*) FROM SPplay_data WHERE play_version = 27"));
        assertEquals("update", shadowOf(a).getNextStartedActivity().getStringExtra("state"));
    }

    @Test
    public void lowerScoreThanStoredRollsBackTheWholeImport() {
        MainActivity a = main();
        // Four rows are stored: Song A's charts. OLD_ROW is skipped.
        importCsv(a, csv(OLD_ROW, songA("2024-12-01 10:00", 700)));
        assertEquals(4, count("SELECT COUNT(*) FROM SPplay_data"));
        // Song B is written first, then Song A's older, lower BEGINNER score aborts the file.
        importCsv(a, csv(OLD_ROW, row("Pinky Crush", "Song B", "2024-11-10 10:00", NO_CHART, chart(6, 400, 60, 8, "CLEAR"),
                NO_CHART, NO_CHART, NO_CHART), row("Pinky Crush", "Song A", "2024-11-15 10:00", chart(2, 90, 20, 5, "CLEAR"),
                NO_CHART, NO_CHART, NO_CHART, NO_CHART)));
        assertDialog(a.getString(R.string.csv_score_rewind_title), a.getString(R.string.csv_score_rewind_message));
        // Still four rows, so the Song B rows written before the failing Song A row were undone as
        // well.
        assertEquals(4, count("SELECT COUNT(*) FROM SPplay_data"));
    }

    @Test
    public void undetectableSideAsksAndDpButtonImportsAsDp() {
        MainActivity a = main();
        // The file identifies neither side, so a side dialog appears and nothing is stored until
        // it is answered. Pressing its positive "DP" button stores Song A's two charts in
        // DPplay_data, switches play_style to 2 and shows a toast about the switch.
        importCsv(a, csv(row("Pinky Crush", "Song D", "2024-11-01 10:00", NO_CHART, chart(6, 1, 1, 1, "CLEAR"),
                NO_CHART, NO_CHART, NO_CHART), row("Pinky Crush", "Song A", "2024-12-01 10:00", NO_CHART,
                chart(5, 300, 50, 10, "CLEAR"), chart(8, 500, 100, 20, "CLEAR"), NO_CHART, NO_CHART)));
        AlertDialog dialog = latestDialog();
        assertEquals(a.getString(R.string.csv_play_style_unknown_title), String.valueOf(shadowOf(dialog).getTitle()));
        assertEquals(0, count("SELECT COUNT(*) FROM SPplay_data") + count("SELECT COUNT(*) FROM DPplay_data"));

        assertEquals("DP", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, count("SELECT COUNT(*) FROM DPplay_data"));
        assertEquals(2, prefs().getInt("play_style", 1));
        assertEquals("DPのCSVが入力された為\nDPモードに切換えました。", ShadowToast.getTextOfLatestToast());
    }
}
