/*
 * Tests the detailed search screen and the quick search screen against one fixed set of imported
 * scores. Before each test, master data is loaded and a CSV is imported. Detailed search tests set
 * checkboxes, text rows and sort controls, press Search, and rebuild the started ListActivity from
 * the captured intent so its results can be read. Quick search tests tap labelled buttons in the
 * search table and read the count text. They check the stage counter, back and up navigation, the
 * best toggle and the details intent. ALL_CHARTS is the unfiltered count that several assertions
 * compare against.
 */
package com.dratavik.iidxviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.ui.LaneData;

/** J8 detailed search and J9 quick search on scores imported for several songs and difficulties. */
public class SearchTest extends AppTestBase {
    /** SP charts of version 32 (Song D deleted, Song B at revision 2): 4 + 4 + 4 + 4 + 5. */
    private static final int ALL_CHARTS = 21;

    @Before
    public void importScores() {
        loadMasterData();
        // Song F's empty row is the file's oldest play, so every chart in the later rows is new.
        importCsv(csv(
                row("HEROIC VERSE", "Song A", "2024-11-20 21:00", chart(2, 200, 20, 2, "FULLCOMBO CLEAR"),
                        NO_CHART, NO_CHART, chart(10, 900, 200, 10, "HARD CLEAR"), NO_CHART),
                row("BISTROVER", "Song B", "2024-11-20 21:00", NO_CHART, NO_CHART, NO_CHART,
                        chart(12, 1000, 300, 50, "CLEAR"), NO_CHART),
                row("CastHour", "Song C", "2024-11-20 21:00", NO_CHART, NO_CHART, NO_CHART,
                        chart(10, 700, 300, 60, "EASY CLEAR"), NO_CHART),
                row("EPOLIS", "Song E", "2024-11-20 21:00", NO_CHART, NO_CHART, NO_CHART,
                        chart(11, 1200, 150, 5, "EX HARD CLEAR"), NO_CHART),
                row("Pinky Crush", "Song F", "2024-10-10 12:00", NO_CHART, NO_CHART, NO_CHART, NO_CHART, NO_CHART)));
        // Song A's row has two charts and Songs B, C and E have one each, giving 2 + 1 + 1 + 1 =
        // 5; Song F's empty row adds none.
        assertEquals(5, count("SELECT COUNT(*) FROM SPplay_data"));
    }

    // ---- J8 ----

    private static void check(Activity activity, int... ids) {
        // Each id must name a CheckBox in the activity's layout; the cast fails on any other view
        // type.
        for (int id : ids) {
            ((CheckBox) activity.findViewById(id)).setChecked(true);
        }
    }

    /** Sets text, column and match of text row i. */
    private static void textRow(SearchActivity activity, int i, String text, int column, int match) {
        // A text row is expected to hold the EditText as child 0 and a group of two spinners as
        // child 1 (column, then match type); row i must already exist.
        LinearLayout row = (LinearLayout) ((ViewGroup) activity.findViewById(R.id.llTextSet)).getChildAt(i);
        ((EditText) row.getChildAt(0)).setText(text);
        ViewGroup spinners = (ViewGroup) row.getChildAt(1);
        ((Spinner) spinners.getChildAt(0)).setSelection(column);
        ((Spinner) spinners.getChildAt(1)).setSelection(match);
    }

    /** Presses Search and opens the ListActivity it starts; returns it. */
    private static ListActivity search(SearchActivity activity) {
        // getNextStartedActivity consumes the captured intent, so each call sees only the activity
        // started by this click.
        activity.findViewById(R.id.btSearch).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("search", intent.getStringExtra("state"));
        // setup() runs onCreate with the intent's extras, which is what fills list.results.
        return Robolectric.buildActivity(ListActivity.class, intent).setup().get();
    }

    private static List<String> titles(ListActivity list) {
        List<String> titles = new ArrayList<>();
        for (LaneData lane : list.results) {
            // Keys look like "Song E/14", so order and content can be compared in one List
            // equality.
            titles.add(lane.title + "/" + lane.difficulty);
        }
        return titles;
    }

    @Test
    public void detailedSearchOpensListOfMatchingCharts() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Box 27 is HEROIC VERSE and the last box, 32, is Pinky Crush.
        assertEquals(33, activity.versionBoxes.length);
        assertEquals("HEROIC VERSE", activity.versionBoxes[27].getText().toString());
        assertEquals("Pinky Crush", activity.versionBoxes[32].getText().toString());

        activity.findViewById(R.id.btText).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llText).getVisibility());
        Button add = activity.findViewById(R.id.btAdd);
        // Starting from one row, four adds reach the limit and disable Add; three deletes then
        // leave 1 + 4 - 3 = 2 rows.
        for (int i = 0; i < 4; i++) {
            add.performClick();
        }
        assertFalse(add.isEnabled());
        activity.findViewById(R.id.btDel).performClick();
        activity.findViewById(R.id.btDel).performClick();
        activity.findViewById(R.id.btDel).performClick();
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.llTextSet)).getChildCount());
        textRow(activity, 0, "song", 1, 1);     // title starts with
        textRow(activity, 1, "artist", 3, 0);   // artist contains
        // Lets queued spinner-selection work run, which the hint check below depends on.
        idle();
        EditText first = (EditText) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.llTextSet)).getChildAt(0)).getChildAt(0);
        assertEquals("検索するタイトルを入力", first.getHint().toString());

        check(activity, R.id.cbAnother, R.id.cbLv10, R.id.cbLv11, R.id.cbDjLevelAA, R.id.cbDjLevelA,
                R.id.cbFullcombo, R.id.cbExhard, R.id.cbHard, R.id.cbClear, R.id.cbEasy);
        // Box 27 is HEROIC VERSE and box 31 is EPOLIS, matching the versions named in the comment
        // before the assertion.
        activity.versionBoxes[27].setChecked(true);
        activity.versionBoxes[31].setChecked(true);
        ((Spinner) activity.findViewById(R.id.spSort1st)).setSelection(7);   // DJ point
        activity.findViewById(R.id.tbSort1st).performClick();               // descending

        ListActivity list = search(activity);
        // ANOTHER ☆10/11 (A, C, E, F), AA/A (not unplayed F), clear up to EASY, HEROIC VERSE/EPOLIS: A, E.
        assertEquals(List.of("Song E/14", "Song A/14"), titles(list));
        assertEquals("検索結果：2件", list.getTitle().toString());
    }

    @Test
    public void textRowsJoinWithAndOrOr() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        activity.findViewById(R.id.btAdd).performClick();
        // ANDing title "Song A" with an artist ending in "C" matches no chart, so the ListActivity
        // finishes itself and shows the no-results toast.
        textRow(activity, 0, "Song A", 1, 2);   // title is
        textRow(activity, 1, "C", 3, 3);        // artist ends with
        ListActivity and = search(activity);
        assertTrue(and.isFinishing());
        assertEquals("検索結果がありません。", ShadowToast.getTextOfLatestToast());

        // The same text rows are kept; switching to OR turns the empty result into eight charts.
        activity.findViewById(R.id.rbOr).performClick();
        assertEquals(8, search(activity).results.size());
    }

    @Test
    public void filterWithAllOrNoBoxesCheckedIsSkipped() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // With no boxes checked, no filter is applied and every chart is returned.
        assertEquals(ALL_CHARTS, search(activity).results.size());
        // Checking all five difficulties counts as no filter, so the total stays the same.
        check(activity, R.id.cbBeginner, R.id.cbNormal, R.id.cbHyper, R.id.cbAnother, R.id.cbLeggendaria);
        assertEquals(ALL_CHARTS, search(activity).results.size());
        ((CheckBox) activity.findViewById(R.id.cbBeginner)).setChecked(false);
        // Unchecking BEGINNER removes five charts: 21 - 5 = 16.
        assertEquals(ALL_CHARTS - 5, search(activity).results.size());
    }

    // ---- J9 ----

    private static void tap(QuickSearchActivity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches case-insensitive substrings, so "A" also finds "ANOTHER"
        // and "ABCD". The equals check picks the exact label.
        activity.findViewById(R.id.tlSearch).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((TextView) view).getText().toString().equals(label)) {
                view.performClick();
                return;
            }
        }
        // Fails the test when no button in the table carries exactly this label.
        throw new AssertionError("no button " + label);
    }

    private static String number(QuickSearchActivity activity) {
        return ((TextView) activity.findViewById(R.id.tvSearchNumber)).getText().toString();
    }

    @Test
    public void quickSearchNarrowsStageByStage() {
        // A higher ANOTHER score for Song A from the previous version, kept apart by the best item.
        prefs().edit().putString("play_version", "31").commit();
        importCsv(csv(
                row("HEROIC VERSE", "Song A", "2024-09-20 21:00", chart(2, 200, 20, 2, "CLEAR"),
                        NO_CHART, NO_CHART, chart(10, 1000, 200, 3, "HARD CLEAR"), NO_CHART),
                row("EPOLIS", "Song E", "2024-09-01 12:00", NO_CHART, NO_CHART, NO_CHART, NO_CHART, NO_CHART)));
        prefs().edit().putString("play_version", "32").commit();

        QuickSearchActivity activity = Robolectric.buildActivity(QuickSearchActivity.class).setup().get();
        assertEquals(ALL_CHARTS + "件", number(activity));
        tap(activity, "ANOTHER");
        // The ANOTHER filter cuts 21 charts to 5 and is stage 1.
        assertEquals("5件", number(activity));
        assertEquals(1, activity.searchStage);
        tap(activity, "☆1");
        // A filter with no matches shows a toast and is not applied, so both the count and the
        // stage stay unchanged.
        assertEquals("検索結果がありません", ShadowToast.getTextOfLatestToast());
        assertEquals("5件", number(activity));
        assertEquals(1, activity.searchStage);
        tap(activity, "☆10");
        assertEquals("3件", number(activity));
        // The five taps after ☆10 take the stage from 2 to 2 + 5 = 7.
        for (String label : new String[] {"A", "QRST", "A", "ABCD", "A"}) {
            tap(activity, label);
        }
        assertEquals(7, activity.searchStage);
        tap(activity, "MNOP");   // POP
        assertEquals("1件", number(activity));
        // Once a single chart remains, the button table is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.tlSearch).getVisibility());

        ListView list = activity.findViewById(R.id.lvSearch);
        // With best on, the version 31 chart wins: 1000 × 2 + 200 = 2200, against the current 900
        // × 2 + 200 = 2000.
        assertEquals(2200, ((LaneData) list.getItemAtPosition(0)).exScore);
        // RoboMenu lets onCreateOptionsMenu inflate real items so findItem can return the best
        // toggle.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(R.id.quickSearchMenuBest));
        // The toggle stores best = false, and the list switches to the current version's 2000.
        assertFalse(prefs().getBoolean("best", true));
        assertEquals(2000, ((LaneData) list.getItemAtPosition(0)).exScore);

        // Clicking a row starts DetailsActivity with the row's LaneData under the "data" extra.
        list.performItemClick(null, 0, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Song A", ((LaneData) details.getParcelableExtra("data")).title);
    }

    @Test
    public void backUndoesLastFilterAndUpClearsAll() {
        ActivityController<QuickSearchActivity> controller = Robolectric.buildActivity(QuickSearchActivity.class).setup();
        QuickSearchActivity activity = controller.get();
        tap(activity, "ANOTHER");
        tap(activity, "☆10");
        tap(activity, "A");
        assertEquals(3, activity.searchStage);

        // Back undoes only the last filter: the title initial is cleared and the count returns to
        // the three charts left after ☆10.
        activity.onBackPressed();
        assertEquals(2, activity.searchStage);
        assertEquals("", activity.titleInitialGlob);
        assertEquals("3件", number(activity));
        activity.onBackPressed();
        assertEquals(1, activity.searchStage);
        assertEquals("5件", number(activity));
        // At stage 1 a different level can be chosen; ☆11 leaves one ANOTHER chart.
        tap(activity, "☆11");
        assertEquals("1件", number(activity));

        // Up clears every filter at once and returns to stage 0 without closing the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(0, activity.searchStage);
        assertEquals("", activity.difficultyFilter + activity.levelFilter);
        assertEquals(ALL_CHARTS + "件", number(activity));
        assertFalse(activity.isFinishing());
        // A second Up at stage 0 finishes the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
