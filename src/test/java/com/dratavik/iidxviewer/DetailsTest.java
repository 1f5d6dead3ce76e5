/*
 * Robolectric tests for the chart details screen and the screens it opens: best score and history,
 * revision choice, the lane-ticket tab with its filters and score-site links, the memo and option
 * editor, and the ticket importer. Plays arrive through CSV imports run from MainActivity, and
 * tickets through JSON handed to TicketActivity's WebView callback. The details screen is reached
 * the way a user reaches it: by clicking a row in QuickSearchActivity and building DetailsActivity
 * from the intent that click starts. The static note-count cache is cleared after each test so a
 * value put by one test never reaches another.
 */
package com.dratavik.iidxviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import app.ui.LaneData;
import app.ui.WebViewHelper;

public class DetailsTest extends AppTestBase {
    // A BEGINNER level in the first row marks the CSV as SP.
    private static final String SP_BEGINNER = "3,0,0,0,---,NO PLAY,---";
    /**
     * The address expected when Song F ANOTHER is opened on the score site with no lane option;
     * the mirror and ticket cases expect their lane part appended to it.
     */
    private static final String SONG_F_A = "https://textage.cc/score/32/songf.html?1AA00";

    @After
    public void clearLevelCache() {
        // j18TextageTabListsTicketsAndOpensTextage puts counts for music 1006 into this shared
        // static map, and a left-over entry would decide whether the score-site button is enabled
        // in later tests.
        WebViewHelper.noteCountCache.clear();
    }

    /**
     * Runs the app's import task on a CSV of the Song B row and an older Song A row: the import takes
     * the CSV's oldest date as already known, so the Song A row only sets that date.
     */
    private static void importScores(Activity activity, String songBRow) {
        // The anchor's 11/01 date is earlier than both Song B rows, so it is the CSV's oldest row.
        String anchor = row("Pinky Crush", "Song A", "2024-11-01 10:00", NO_CHART, NO_CHART, NO_CHART, NO_CHART, NO_CHART);
        importCsv(activity, csv(songBRow, anchor));
    }

    /** Two plays of Song B ANOTHER: 2300 CLEAR with 40 BP, then 2800 CLEAR with 12 BP and 14 plays. */
    private static void importSongB() {
        // The first play scores 2 × 1000 + 300 = 2300 and the default second play 2 × 1300 + 200 =
        // 2800.
        importSongB(chart(12, 1300, 200, 12, "CLEAR"));
    }

    /** The same with the given second play. */
    private static void importSongB(String another) {
        // Both imports go through the same MainActivity in date order, so the 11/05 play is
        // compared with the 11/02 one.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        importScores(main, row("Pinky Crush", "Song B", "2024-11-02 10:00", SP_BEGINNER, NO_CHART, NO_CHART,
                chart(12, 1000, 300, 40, "CLEAR"), NO_CHART));
        // The row helper writes 10 right after the artist; the replace raises it to 14 for the
        // newer play only, and the details screen then shows 14 plays.
        importScores(main, row("Pinky Crush", "Song B", "2024-11-05 21:00", SP_BEGINNER, NO_CHART, NO_CHART,
                another, NO_CHART).replace(",ARTIST,10,", ",ARTIST,14,"));
        // One row per Song B ANOTHER play: the anchor rows and the NO PLAY beginner chart add
        // none.
        assertEquals(2, count("SELECT COUNT(*) FROM SPplay_data"));
    }

    /** Taps the chart's row in QuickSearchActivity and opens the details screen it starts. */
    private static ActivityController<DetailsActivity> openDetails(String title, int difficulty) {
        // Master data is loaded before the search screen is built, so its list has rows to click.
        loadMasterData();
        QuickSearchActivity search = Robolectric.buildActivity(QuickSearchActivity.class).setup().get();
        ListView list = search.resultList;
        // Every row whose LaneData matches both title and difficulty is clicked; the started
        // intent is read once after the loop.
        for (int i = 0; i < rows(list); i++) {
            LaneData item = (LaneData) list.getItemAtPosition(i);
            if (item.title.equals(title) && item.difficulty == difficulty) {
                list.performItemClick(null, i, 0);
            }
        }
        Intent intent = shadowOf(search).getNextStartedActivity();
        ActivityController<DetailsActivity> controller = Robolectric.buildActivity(DetailsActivity.class, intent).setup();
        idle();
        return controller;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Loads the ticket page in TicketActivity's WebView and answers its script with the page data. */
    private static void ticketPage(TicketActivity activity, String json) {
        // onPageFinished gets the address the WebView last loaded, so the client sees the page it
        // requested itself.
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, shadowOf(activity.webView).getLastLoadedUrl());
        shadowOf(activity.webView).getLastEvaluatedJavascriptCallback().onReceiveValue(json);
        idle();
    }

    private static void importTickets() {
        TicketActivity tickets = Robolectric.buildActivity(TicketActivity.class).setup().get();
        // Four tickets on one page whose stated total is "4", so a single page completes the
        // import; the dates are chosen so date order differs from lane order.
        ticketPage(tickets, "[\"4\",[[\"2143657\",\"2024/12/03\"],[\"1234567\",\"2024/12/01\"],"
                + "[\"7654321\",\"2024/12/02\"],[\"1357246\",\"2024/12/04\"]]]");
    }

    /** The lanes the TexTage tab lists, in order. */
    private static String lanes(DetailsActivity details) {
        ListView list = details.findViewById(R.id.lvTicket);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rows(list); i++) {
            // Each row is built through the adapter with no view to reuse, so lanes are read even
            // though the ListView is never laid out.
            View row = list.getAdapter().getView(i, null, list);
            sb.append(sb.length() > 0 ? "," : "").append(((TextView) row.findViewById(R.id.lvTvLane)).getText());
        }
        return sb.toString();
    }

    private static String nextUrl(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void j17DetailsShowBestHistoryDifficultiesAndRevisions() {
        importSongB();
        // Difficulty 14 is Song B's ANOTHER chart, and ANOTHER is the chart the tab buttons return
        // to below.
        DetailsActivity details = openDetails("Song B", 14).get();

        assertEquals("Notes : 1520", text(details, R.id.tvNotes));
        assertEquals("BISTROVER", text(details, R.id.tvVersion));
        // 2800 = 2 × 1300 + 200, out of 2 × 1520 = 3040 possible.
        assertEquals("2800 (1300/200)", text(details, R.id.tvExScore));
        // 2800 / 3040 = 92.105…%, shown rounded to 92.11%.
        assertEquals("92.11%", text(details, R.id.tvScoreRate));
        // MAX-240 is 3040 − 2800; AAA+97 places the AAA border 97 below 2800, at 2703.
        assertEquals("MAX-240 / AAA+97", text(details, R.id.tvDiff));
        assertEquals("CLEAR", text(details, R.id.tvClearType));
        assertEquals("12", text(details, R.id.tvMissCount));
        assertEquals("37.80", text(details, R.id.tvDjPoint));
        assertEquals("14", text(details, R.id.tvPlayCount));
        // Play and score dates come from the 11/05 import; the clear date stays at 11/02 because
        // both plays were CLEAR, so the lamp never rose.
        assertEquals("2024/11/05 21:00", text(details, R.id.tvPlayDate));
        assertEquals("2024/11/05 21:00", text(details, R.id.tvScoreDate));
        assertEquals("2024/11/02 10:00", text(details, R.id.tvClearDate));
        // "-" is shown while no option has been saved for the chart.
        assertEquals("-", text(details, R.id.tvOption));

        // A long press on the title copies it to the clipboard and confirms with a toast.
        details.findViewById(R.id.tvTitle).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Song B", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("タイトルをコピーしました。", ShadowToast.getTextOfLatestToast());

        click(details, R.id.btLeggendaria);    // Song B has no LEGGENDARIA: the chart stays
        assertEquals(14, details.difficulty);
        click(details, R.id.btHyper);
        // HYPER has 930 notes; pressing ANOTHER again next puts the history on the ANOTHER chart.
        assertEquals("Notes : 930", text(details, R.id.tvNotes));
        click(details, R.id.btAnother);

        click(details, R.id.btHistory);
        ListView history = details.findViewById(R.id.lvHistory);
        assertEquals(3, rows(history));    // the header and two plays, newest first
        View newest = history.getAdapter().getView(1, null, history);
        assertEquals("2800", ((TextView) newest.findViewById(R.id.lvTvExScore)).getText().toString());
        // The version column shows the play version 32, not the song's version.
        assertEquals("32", ((TextView) newest.findViewById(R.id.lvTvVersion)).getText().toString());
        View oldest = history.getAdapter().getView(2, null, history);
        assertEquals("2300", ((TextView) oldest.findViewById(R.id.lvTvExScore)).getText().toString());

        click(details, R.id.btMain);
        // The revision item is visible because Song B has two revisions.
        assertTrue(shadowOf(details).getOptionsMenu().findItem(R.id.detailsMenuRevision).isVisible());
        shadowOf(details).clickMenuItem(R.id.detailsMenuRevision);
        AlertDialog dialog = dialogTitled("リビジョンを選択してください");
        // Revisions are listed oldest first; picking item 0 selects revision 1, whose chart has
        // 1380 notes.
        assertEquals("第1版(BISTROVER\uff5eRESIDENT)", dialog.getListView().getAdapter().getItem(0));
        assertEquals("第2版(RESIDENT\uff5e現在)", dialog.getListView().getAdapter().getItem(1));
        shadowOf(dialog).clickOnItem(0);
        idle();
        assertEquals(1, details.revision);
        assertEquals("Notes : 1380", text(details, R.id.tvNotes));
    }

    @Test
    public void historyMarksOnlyPerfectPlaysWhenRowsAreReused() {
        importSongB(chart(12, 1320, 200, 0, "FULLCOMBO CLEAR"));
        DetailsActivity details = openDetails("Song B", 14).get();
        click(details, R.id.btHistory);
        ListView history = details.findViewById(R.id.lvHistory);
        View perfect = history.getAdapter().getView(1, null, history);    // 1320 + 200 of 1520 notes
        assertEquals("P", ((TextView) perfect.findViewById(R.id.lvTvClearLamp)).getText().toString());
        // Passing the perfect row's view back as the view to reuse checks that the older 2300
        // play's row clears the lamp text instead of keeping "P".
        View reused = history.getAdapter().getView(2, perfect, history);
        assertEquals("", ((TextView) reused.findViewById(R.id.lvTvClearLamp)).getText().toString());
    }

    @Test
    public void j18TextageTabListsTicketsAndOpensTextage() {
        importTickets();
        // Putting Song F's counts (music 1006) into the cache up front gives the details screen
        // counts to compare with the app's own without loading any page.
        WebViewHelper.noteCountCache.put(1006, new int[]{160, 400, 700, 1050, 1599, 410, 720, 1080, 1650});
        ActivityController<DetailsActivity> controller = openDetails("Song F", 14);
        DetailsActivity details = controller.get();
        assertTrue(details.textageButton.isEnabled());
        click(details, R.id.btLeggendaria);    // 1600 notes against TexTage's 1599
        assertFalse(details.textageButton.isEnabled());
        click(details, R.id.btAnother);
        assertTrue(details.textageButton.isEnabled());

        click(details, R.id.btTextage);
        // The amount reads as shown tickets over all tickets.
        assertEquals("4/4", text(details, R.id.tvAmount));
        // The default order is by lane, ascending.
        assertEquals("1234567,1357246,2143657,7654321", lanes(details));
        click(details, R.id.btOrder);    // by date
        click(details, R.id.btDir);      // descending
        // By date descending: 12/04, 12/03, 12/02, 12/01.
        assertEquals("1357246,2143657,7654321,1234567", lanes(details));
        ((EditText) details.findViewById(R.id.etLane)).setText("1");
        // "1" keeps the two tickets with lane 1 first: 1357246 and 1234567.
        assertEquals("2/4", text(details, R.id.tvAmount));

        click(details, R.id.bt1pNormal);
        // 1P normal with no ticket chosen opens the base address unchanged.
        assertEquals(SONG_F_A, nextUrl(details));
        click(details, R.id.bt1pMirror);
        assertEquals(SONG_F_A + "R0765432101234567", nextUrl(details));
        ListView list = details.findViewById(R.id.lvTicket);
        // Position 1 of the filtered, date-sorted list is 1234567, and clicking it puts that
        // ticket's lanes into the address.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        assertEquals(SONG_F_A + "R0123456701234567", nextUrl(details));

        // The soft keyboard takes 270 px of the 470 px window.
        View root = details.findViewById(android.R.id.content);
        // Shrinking the display and dispatching a global layout makes the screen's layout listener
        // see the keyboard take most of the window.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(200);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        // With the keyboard up, the bottom tab and lane buttons are hidden.
        assertEquals(View.GONE, details.findViewById(R.id.llBottomTab).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.llLaneButtons).getVisibility());
    }

    /** Clears the lane box and types the text key by key at the cursor. */
    private static void type(EditText lane, String text) {
        // Inserting one character at a time at the cursor makes the box's input checks handle each
        // keystroke as typing would, which one setText of the whole string would not.
        lane.setText("");
        for (char c : text.toCharArray()) {
            lane.getText().insert(lane.getSelectionEnd(), String.valueOf(c));
        }
    }

    @Test
    public void laneEntryRejectsRepeatsAndLongInputAndMatchesWildcards() {
        importTickets();
        DetailsActivity details = openDetails("Song F", 14).get();
        click(details, R.id.btTextage);
        EditText lane = details.findViewById(R.id.etLane);
        type(lane, "1a2");    // only lane digits and . - / stay
        assertEquals("12", lane.getText().toString());
        // "12" means lane 1 on the first key and lane 2 on the second, which only 1234567 has.
        assertEquals("1234567", lanes(details));
        type(lane, "-/");     // a white lane, then a black one
        assertEquals("1234567,7654321", lanes(details));
        type(lane, "21");
        // "21" needs lane 2 first and lane 1 second, which only 2143657 has.
        assertEquals("2143657", lanes(details));
        click(details, R.id.btLaneSwitch);    // box: the same digits in any order
        assertEquals("1234567,2143657", lanes(details));

        type(lane, "121");
        // "121" repeats lane 1: the box shows an error that lanes are duplicated, and the list
        // keeps the previous result.
        assertEquals("レーンが重複しています", lane.getError().toString());
        assertEquals("1234567,2143657", lanes(details));
        type(lane, "1234567.");
        // Eight characters are one too many, so the error asks for seven digits.
        assertEquals("7桁で入力してください", lane.getError().toString());
    }

    @Test
    public void j18DoublePlayPreviewsFlipAndDisplay() {
        importTickets();
        // Play style 2 switches to double play, so Song F is opened at difficulty 24 and the tab
        // has 1P and 2P lanes.
        prefs().edit().putInt("play_style", 2).commit();
        DetailsActivity details = openDetails("Song F", 24).get();
        click(details, R.id.btTextage);
        ListView list = details.findViewById(R.id.lvTicket);
        // In lane order, position 2 is 2143657, and its first lane button sends it to 1P.
        list.getAdapter().getView(2, null, list).findViewById(R.id.btLane1).performClick();    // 2143657 to 1P
        click(details, R.id.bt2pMirror);
        click(details, R.id.btFlip);
        assertEquals("2143657", text(details, R.id.tv1p));
        assertEquals("7654321", text(details, R.id.tv2p));
        assertEquals("FLIP", text(details, R.id.btFlip));
        click(details, R.id.btDisplay);
        // Display opens the score site with both sides' lanes in one address.
        assertEquals("https://textage.cc/score/32/songf.html?FAA00R0214365707654321", nextUrl(details));
    }

    private static MemoActivity openMemo(DetailsActivity details) {
        // The memo screen is started from the details options menu and built from that intent.
        shadowOf(details).clickMenuItem(R.id.detailsMenuOption);
        return Robolectric.buildActivity(MemoActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
    }

    private static Spinner spinner(Activity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void j19MemoAndOptionSavedAndShownOnReturn() {
        importSongB();
        ActivityController<DetailsActivity> controller = openDetails("Song B", 14);
        DetailsActivity details = controller.get();
        MemoActivity memo = openMemo(details);
        // In single play only the first option spinner is shown.
        assertEquals(View.GONE, memo.findViewById(R.id.spOption2).getVisibility());
        spinner(memo, R.id.spOption1).setSelection(5);
        ((EditText) memo.findViewById(R.id.etMemo)).setText("皿を外す");
        click(memo, R.id.btSave);
        assertTrue(memo.isFinishing());
        // Saving writes one row for music 1002 at difficulty 14 with the memo text and the
        // selected option 5.
        assertEquals(1, count("SELECT COUNT(*) FROM SPplay_memo WHERE music_id = 1002 AND difficulty = 14 AND memo = '皿を外す' AND option = 5"));

        // Pausing and resuming makes the details screen reload the memo, and option 5 shows as
        // MIRROR.
        controller.pause().resume();
        idle();
        assertEquals("MIRROR", text(details, R.id.tvOption));
        assertEquals("皿を外す", text(details, R.id.tvMemo));
    }

    @Test
    public void doublePlayOptionIsEncodedAndEmptyMemoStoredEmpty() {
        prefs().edit().putInt("play_style", 2).commit();
        ActivityController<DetailsActivity> controller = openDetails("Song F", 24);
        DetailsActivity details = controller.get();
        MemoActivity memo = openMemo(details);
        spinner(memo, R.id.spOption1).setSelection(2);
        spinner(memo, R.id.spOption2).setSelection(5);
        spinner(memo, R.id.spAssist).setSelection(2);
        click(memo, R.id.btSave);
        // With the memo box left empty, the memo column holds an empty string, and the three DP
        // selections come back as the single value 252.
        try (Cursor c = MyApp.getDbHelper().getReadableDatabase().rawQuery("SELECT memo, option FROM DPplay_memo WHERE music_id = 1006 AND difficulty = 24", null)) {
            assertTrue(c.moveToNext());
            assertEquals("", c.getString(0));
            assertEquals(252, c.getInt(1));
        }

        controller.pause().resume();
        idle();
        assertEquals("RANDOM / MIRROR , FLIP", text(details, R.id.tvOption));
        MemoActivity again = openMemo(details);
        // Reopening the memo screen restores all three selections from that one stored value.
        assertEquals(2, spinner(again, R.id.spOption1).getSelectedItemPosition());
        assertEquals(5, spinner(again, R.id.spOption2).getSelectedItemPosition());
        assertEquals(2, spinner(again, R.id.spAssist).getSelectedItemPosition());
    }

    @Test
    public void j20TicketsImportedPageByPageAndListedInTextageTab() throws InterruptedException {
        ActivityController<DetailsActivity> controller = openDetails("Song F", 14);
        DetailsActivity details = controller.get();
        click(details, R.id.btTextage);
        // No tickets are stored yet, so the amount reads 0/0.
        assertEquals("0/0", text(details, R.id.tvAmount));
        // The ticket button starts TicketActivity; the details screen is paused and stopped while
        // it runs.
        click(details, R.id.btTicket);
        Intent intent = shadowOf(details).getNextStartedActivity();
        controller.pause().stop();

        TicketActivity tickets = Robolectric.buildActivity(TicketActivity.class, intent).setup().get();
        String page = "https://p.eagate.573.jp/game/2dx/32/djdata/random_lane/index.html?page=";
        // The importer starts with the page numbered 0.
        assertEquals(page + "0", shadowOf(tickets.webView).getLastLoadedUrl());
        // The page states 3 tickets but lists 2, so the importer must fetch another page.
        ticketPage(tickets, "[\"3\",[[\"1234567\",\"2024/12/01\"],[\"7654321\",\"2024/12/02\"]]]");
        // The next page loads after the importer's one-second timer.
        for (int i = 0; i < 50 && !shadowOf(tickets.webView).getLastLoadedUrl().equals(page + "1"); i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(page + "1", shadowOf(tickets.webView).getLastLoadedUrl());
        ticketPage(tickets, "[\"3\",[[\"2143657\",\"2024/12/03\"]]]");
        // The second page brings the count to the stated 3, so the import ends with a toast,
        // closes itself and leaves three rows.
        assertEquals("インポートが完了しました。", ShadowToast.getTextOfLatestToast());
        assertTrue(tickets.isFinishing());
        assertEquals(3, count("SELECT COUNT(*) FROM ticket"));

        // Restarting and resuming the details screen reloads the tickets into the tab, listed in
        // lane order.
        controller.restart().resume();
        idle();
        assertEquals("3/3", text(details, R.id.tvAmount));
        assertEquals("1234567,2143657,7654321", lanes(details));
    }
}
