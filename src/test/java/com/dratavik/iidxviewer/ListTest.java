/*
 * Robolectric tests for ListActivity, the result list that opens after an import or a saved-search
 * tap. They cover paging under line_per_page, the sort dialog, the all-versions/this-version
 * "best" toggle, saving the current search into search_sql, sharing rendered PNGs through the
 * FileProvider, the statistics pies built from the list's SQL, and the TexTage long-press.
 * importAndOpenUpdate stores the MainActivity it launches in the main field, and openLevel10 and
 * some tests reuse that field, so importAndOpenUpdate (or an equivalent assignment) must run
 * first. shown reads LaneData straight from the list adapter, and select invokes a menu item
 * directly and then idles.
 */
package com.dratavik.iidxviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.ui.LaneData;
import d.b.a.a.c.c_2;

/** J10 to J16: the result list, its pager, menu items and long-press. */
public class ListTest extends AppTestBase {
    /**
     * Four charts, so Song C adds four rows. Its ANOTHER chart has EX score 2 × 800 + 200 = 1800.
     */
    static final String SONG_C = row("Pinky Crush", "Song C", "2024-12-03 10:00", chart(1, 100, 50, 3, "CLEAR"),
            chart(4, 300, 100, 9, "CLEAR"), chart(7, 700, 50, 1, "HARD CLEAR"), chart(10, 800, 200, 40, "HARD CLEAR"), NO_CHART);

    /**
     * Set by importAndOpenUpdate or by a test itself, and read by openLevel10 and when a later
     * list intent is built.
     */
    private MainActivity main;

    /** Imports 10 SP charts (Song A 4, Song B 2, Song C 4) and opens the update list the import starts. */
    private ListActivity importAndOpenUpdate() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        importCsv(main, csv(ImportTest.OLD_ROW, ImportTest.songA("2024-12-01 10:00", 720), ImportTest.SONG_B, SONG_C));
        return open(shadowOf(main).getNextStartedActivity());
    }

    /** Taps the saved search "☆10スコアレート降順" (third row) on MainActivity: Song A, C and F ANOTHER. */
    private ListActivity openLevel10() {
        // Clicks by position, so it depends on the default saved-search order on MainActivity.
        shadowOf(main.lvSql).performItemClick(2);
        return open(shadowOf(main).getNextStartedActivity());
    }

    private static ListActivity open(Intent intent) {
        // Window focus is delivered before idling, the same way openList in ImportTest opens a
        // list.
        ListActivity list = Robolectric.buildActivity(ListActivity.class, intent).setup().windowFocusChanged(true).get();
        idle();
        return list;
    }

    private static LaneData shown(ListActivity list, int position) {
        // Reads the adapter item at the given position, so the result follows the current sort and
        // page.
        return (LaneData) list.listView.getAdapter().getItem(position);
    }

    private static void select(ListActivity list, int itemId) {
        // Calls onOptionsItemSelected with the item found in the shadow's options menu instead of
        // tapping a real toolbar, then idles so any dialog or reload can settle.
        list.onOptionsItemSelected(shadowOf(list).getOptionsMenu().findItem(itemId));
        idle();
    }

    @Test
    public void pagerButtonsAndPageJumpFollowLinePerPage() {
        // Ten imported rows at 3 per page give 4 pages of 3, 3, 3 and 1 rows. Each step holds
        // {button, expected page, rows on that page}.
        prefs().edit().putString("line_per_page", "input").putString("line_per_page_input", "3").apply();
        ListActivity list = importAndOpenUpdate();
        assertEquals("1 / 4", list.pageText.getText().toString());
        assertEquals(3, rows(list.listView));
        int[][] steps = {{R.id.btNextList, 2, 3}, {R.id.btLastList, 4, 1}, {R.id.btPrevList, 3, 3}, {R.id.btFirstList, 1, 3}};
        for (int[] step : steps) {
            list.findViewById(step[0]).performClick();
            assertEquals(step[1] + " / 4", list.pageText.getText().toString());
            assertEquals(step[2], rows(list.listView));
        }
        // Each input goes through the page dialog in turn. The final "4 / 4" shows that "99" lands
        // on the last page.
        for (String input : new String[]{"", "2", "99"}) {
            list.pageText.performClick();
            AlertDialog dialog = dialogTitled(list.getString(R.string.page_dialog));
            ((EditText) shadowOf(dialog).getView()).setText(input);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        assertEquals("4 / 4", list.pageText.getText().toString());
        assertEquals(1, rows(list.listView));

        // With "max" every row sits on one page and the pager controls are hidden, so the list
        // shows all 10 rows.
        prefs().edit().putString("line_per_page", "max").apply();
        list = open(new Intent(main, ListActivity.class).putExtra("state", "update"));
        assertEquals(10, rows(list.listView));
        assertEquals(View.GONE, list.findViewById(R.id.llListControl).getVisibility());
    }

    @Test
    public void sortDialogReordersTheList() {
        ListActivity list = importAndOpenUpdate();
        assertEquals("Song A", shown(list, 0).title);
        select(list, R.id.listMenuSort);
        AlertDialog dialog = dialogTitled(list.getString(R.string.sort_dialog));
        LinearLayout first = (LinearLayout) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0);
        ((Spinner) first.getChildAt(1)).setSelection(5);  // スコアレート
        ((Spinner) first.getChildAt(2)).setSelection(1);  // 降順
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After sorting by score rate descending, Song C's ANOTHER chart (EX 1800) is first.
        assertEquals("Song C", shown(list, 0).title);
        assertEquals(13, shown(list, 0).difficulty);
    }

    @Test
    public void bestItemSwitchesBetweenAllVersionsAndThisVersion() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        prefs().edit().putString("play_version", "31").apply();
        // A version-31 import stores Song C ANOTHER at 2 × 1000 + 50 = 2050, and a version-32
        // import then stores 1800. With "best" on, the list shows 2050 from all versions; turning
        // it off shows this version's 1800.
        importCsv(main, csv(row("EPOLIS", "Song D", "2023-11-01 10:00", chart(3, 1, 1, 1, "CLEAR"), NO_CHART, NO_CHART,
                NO_CHART, NO_CHART), row("EPOLIS", "Song C", "2024-01-10 10:00", NO_CHART, NO_CHART, NO_CHART,
                chart(10, 1000, 50, 5, "HARD CLEAR"), NO_CHART)));
        prefs().edit().putString("play_version", "32").apply();
        importCsv(main, csv(ImportTest.OLD_ROW, SONG_C));

        ListActivity list = openLevel10();
        assertEquals(2050, shown(list, 0).exScore);
        select(list, R.id.listMenuBest);
        assertFalse(prefs().getBoolean("best", true));
        assertEquals(1800, shown(list, 0).exScore);
    }

    @Test
    public void savedSearchIsListedOnMain() {
        importAndOpenUpdate();
        ListActivity list = openLevel10();
        select(list, R.id.listMenuSave);
        AlertDialog dialog = dialogTitled(list.getString(R.string.sql_save_dialog));
        ((EditText) shadowOf(dialog).getView()).setText("Mine");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(list.getString(R.string.sql_save_toast), ShadowToast.getTextOfLatestToast());
        // The doubled quotes are SQL escapes, so the stored sql value contains title LIKE '%%'.
        // weight 3 and sort0 score_rate record the list's position and the sort the search was
        // saved with.
        assertEquals(1, count("SELECT COUNT(*) FROM search_sql WHERE name = 'Mine' AND play_style = 1 AND weight = 3"
                + " AND sql = 'WHERE title LIKE ''%%'' AND level IN(10) ' AND sort0 = 'score_rate'"));

        // A new MainActivity reads search_sql again: three defaults plus "Mine", with "Mine"
        // first.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(4, rows(again.lvSql));
        assertEquals("Mine", ((Map<?, ?>) again.lvSql.getAdapter().getItem(0)).get("name"));
    }

    @Test
    public void shareWritesImagesAndSendsThemThroughFileProvider() throws Exception {
        // With image_page_limit "4" and ten listed rows, the share writes three PNGs into the
        // cache's images folder.
        prefs().edit().putString("image_page_limit", "4").apply();
        ListActivity list = importAndOpenUpdate();
        Menu menu = shadowOf(list).getOptionsMenu();
        assertTrue(menu.findItem(R.id.listMenuShare).isVisible());
        // The update list's SQL has no '?', and statistics (which binds one) is not offered there.
        assertFalse(menu.findItem(R.id.listMenuStatistics).isVisible());
        assertFalse(menu.findItem(R.id.listMenuSave).isVisible());

        select(list, R.id.listMenuShare);
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // The share text embeds the update count, here the 10 imported rows.
        assertEquals("10件更新しました。 #IIDX_Viewer", send.getStringExtra(Intent.EXTRA_TEXT));
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(3, uris.size());
        for (int i = 1; i <= 3; i++) {
            File png = new File(list.getCacheDir(), "images/Share" + i + ".png");
            assertEquals(Uri.parse("content://com.dratavik.iidxviewer.fileprovider/images/Share" + i + ".png"), uris.get(i - 1));
            // Reading each content URI through the resolver must give as many bytes as the cache
            // file, which shows the FileProvider maps the URI to that file.
            try (InputStream in = list.getContentResolver().openInputStream(uris.get(i - 1))) {
                assertEquals(png.length(), in.readAllBytes().length);
            }
            assertTrue(png.length() > 0);
        }
    }

    /**
     * Joins the legend labels and values in layout order, giving a "label,value,..." string that a
     * test can compare in one assertion.
     */
    private static String legend(StatisticsActivity stats) {
        List<String> cells = new ArrayList<>();
        collectTexts(stats.findViewById(R.id.linearLayout), cells);
        return String.join(",", cells);
    }

    /**
     * Walks the view tree depth-first and collects only TextView texts, keeping their order on
     * screen.
     */
    private static void collectTexts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void statisticsShowsRankAndClearPiesForTheListSql() {
        importAndOpenUpdate();
        ListActivity list = openLevel10();
        select(list, R.id.listMenuStatistics);
        Intent intent = shadowOf(list).getNextStartedActivity();
        // The statistics screen receives the exact SQL the list last ran.
        assertEquals(list.lastSql, intent.getStringExtra("sql"));
        StatisticsActivity stats = Robolectric.buildActivity(StatisticsActivity.class, intent).setup().get();
        idle();
        c_2 pie = stats.findViewById(R.id.pieChart);
        // Three charts are at ☆10: Song A and Song C ANOTHER, plus Song F with no score, which is
        // why NO SCORE is 1.
        assertEquals("3曲", pie.centerText.toString());
        assertEquals("MAX,0,AAA,0,AA,1,A,1,B,0,C,0,D,0,E,0,F,0,NO SCORE,1", legend(stats));

        // After switching to the clear pie, the first options item turns on percentages. Each of
        // the three charts is then 1 / 3 = 33.33 %.
        stats.findViewById(R.id.btClear).performClick();
        idle();
        stats.onOptionsItemSelected(shadowOf(stats).getOptionsMenu().getItem(0));
        assertTrue(((c_2) stats.findViewById(R.id.pieChart)).usePercentValues);
        assertEquals("FULLCOMBO CLEAR,0.00,EX HARD CLEAR,0.00,HARD CLEAR,33.33,CLEAR,0.00,"
                + "EASY CLEAR,0.00,ASSIST CLEAR,0.00,FAILED,33.33,NO PLAY,33.33", legend(stats));
    }

    @Test
    public void longPressOpensTextageOrTellsThereIsNoChart() {
        // "max" keeps every ☆10 row on one page, so positions 0 and 1 are Song C and Song A.
        prefs().edit().putBoolean("TexTage_long", true).putString("line_per_page", "max").apply();
        importAndOpenUpdate();
        ListActivity list = openLevel10();
        assertEquals("Song C", shown(list, 0).title);
        assertEquals("Song A", shown(list, 1).title);
        // Long-pressing Song A opens a VIEW intent for its TexTage chart page.
        list.listView.getOnItemLongClickListener().onItemLongClick(list.listView, null, 1, 1);
        Intent view = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://textage.cc/score/27/songa.html?1AA00", view.getDataString());

        // Song C has no chart link, so a toast is shown and no activity starts.
        list.listView.getOnItemLongClickListener().onItemLongClick(list.listView, null, 0, 0);
        assertEquals("譜面が登録されていません", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }
}
