/*
 * Robolectric tests that drive the play calendar, the tower chart and the tower import screen end
 * to end through the helpers of AppTestBase. Scores reach the database through CSV imports. Tower
 * days reach it by handing JSON to the import screen's WebView client as if the page had answered
 * its script. The activities are then built on that stored data and checked through their views,
 * menus, chart data and started intents. Order matters inside each test: later imports are
 * compared with earlier ones, and the play_version preference decides the version a tower page is
 * stored under.
 */
package com.dratavik.iidxviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import d.b.a.a.e.k;

/** J21 play calendar, J22 tower chart, J23 tower import. */
public class CalendarTowerTest extends AppTestBase {

    /** 00:00 Tokyo time of the day. */
    private static Date day(int year, int month, int dayOfMonth) {
        // Clearing first resets hour, minute, second and millisecond, so the result is midnight of
        // that day in the default time zone; Calendar months count from zero, hence month - 1.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, dayOfMonth);
        return calendar.getTime();
    }

    /**
     * The cast is unchecked, so the id must name a TextView in the activity's current layout.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void calendarMarksPlayDaysAndListsADaysImprovements() {
        loadMasterData();
        // Song F keeps its 10/10 date in every import; as the oldest row of each CSV it only sets
        // where the import starts, which is why 10/10 is never among the marked days.
        String songF = row("Pinky Crush", "Song F", "2024-10-10 12:00", NO_CHART, NO_CHART, NO_CHART, NO_CHART, NO_CHART);
        String a2 = row("HEROIC VERSE", "Song A", "2024-11-25 21:00", chart(2, 150, 50, 10, "CLEAR"), NO_CHART,
                chart(8, 600, 150, 40, "EASY CLEAR"), NO_CHART, NO_CHART);
        String b2 = row("BISTROVER", "Song B", "2024-11-25 21:00", NO_CHART, NO_CHART, NO_CHART,
                chart(12, 800, 400, 100, "CLEAR"), NO_CHART);
        String c2 = row("CastHour", "Song C", "2024-11-25 21:00", NO_CHART, NO_CHART, NO_CHART,
                chart(10, 500, 300, 60, "CLEAR"), NO_CHART);
        // The first import records the 11/20 state that the 11/25 rows are compared against: Song
        // A HYPER at 2 × 500 + 200 = 1200 and Song B ANOTHER failed.
        importCsv(csv(
                row("HEROIC VERSE", "Song A", "2024-11-20 21:00", chart(2, 150, 50, 10, "CLEAR"), NO_CHART,
                        chart(8, 500, 200, 40, "EASY CLEAR"), NO_CHART, NO_CHART),
                row("BISTROVER", "Song B", "2024-11-20 21:00", NO_CHART, NO_CHART, NO_CHART,
                        chart(12, 800, 400, 100, "FAILED"), NO_CHART),
                songF));
        // 11/25: Song A HYPER score up, Song B ANOTHER cleared, Song C new; Song A BEGINNER unchanged.
        importCsv(csv(a2, b2, c2, songF));
        // The third import repeats the 11/25 rows unchanged and adds a Song E play on 12/03,
        // giving a third marked day without adding anything to 11/25.
        importCsv(csv(a2, b2, c2, row("EPOLIS", "Song E", "2024-12-03 21:00", NO_CHART, NO_CHART,
                NO_CHART, chart(11, 700, 300, 50, "CLEAR"), NO_CHART), songF));

        CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        List<Long> marked = new ArrayList<>();
        // Event times are collected in the order the calendar view holds them; the assertion
        // expects them oldest first, each at midnight.
        for (d.b.b.a.f.a event : activity.calendarView.o.events) {
            marked.add(event.timeInMillis);
        }
        assertEquals(List.of(day(2024, 11, 20).getTime(), day(2024, 11, 25).getTime(), day(2024, 12, 3).getTime()), marked);

        // The calendar opens on the current month, which depends on when the test runs, so it
        // steps back a month at a time until November 2024 shows; the 240 bound stops the loop if
        // that title never appears.
        for (int i = 0; i < 240 && !text(activity, R.id.tvMonth).equals("2024年11月"); i++) {
            activity.findViewById(R.id.tvPrevMonth).performClick();
        }
        assertEquals("2024年11月", text(activity, R.id.tvMonth));
        activity.findViewById(R.id.tvNextMonth).performClick();
        assertEquals("2024年12月", text(activity, R.id.tvMonth));

        // 11/21 falls between play days, so the summary reports no updates and the button that
        // opens the day's list stays disabled.
        activity.calendarView.clickDay(day(2024, 11, 21));
        assertEquals("更新はありません。", text(activity, R.id.tvScoreUpdate));
        assertFalse(activity.findViewById(R.id.btUpdateList).isEnabled());
        activity.calendarView.clickDay(day(2024, 11, 25));
        assertEquals(3, rows(activity.findViewById(R.id.lvUpdate)));
        // For 11/25, Song A HYPER rises from 1200 to 2 × 600 + 150 = 1350 (score), Song B ANOTHER
        // goes from FAILED to CLEAR (clear), no BP value changes, and Song C is new, so the total
        // of 3 matches the list's three rows.
        assertEquals("スコア:1 クリア:1 BP:0 新規:1 合計:3", text(activity, R.id.tvScoreUpdate) + " "
                + text(activity, R.id.tvClearUpdate) + " " + text(activity, R.id.tvMissUpdate) + " "
                + text(activity, R.id.tvNewSong) + " " + text(activity, R.id.tvTotalUpdate));

        // The list button starts ListActivity in its history state with that day's midnight time
        // as "date"; ListActivity built from the same intent must find the same three results.
        activity.findViewById(R.id.btUpdateList).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("history", intent.getStringExtra("state"));
        assertEquals(day(2024, 11, 25).getTime(), intent.getLongExtra("date", 0));
        assertEquals(3, Robolectric.buildActivity(ListActivity.class, intent).setup().get().results.size());
    }

    /** The tower page has loaded: the app's client asks for the page data, and the page answers with json. */
    private static void towerPage(TowerImportActivity activity, String json) {
        WebView web = activity.findViewById(R.id.webView);
        // The finished page's address is the importer's first URL with a query appended, and the
        // client is expected to still treat it as the tower page and ask it for data.
        shadowOf(web).getWebViewClient().onPageFinished(web, activity.urls[0] + "?t=1");
        // The JSON holds the key and scratch totals first, then the days newest first as date,
        // keys and scratches.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(json);
    }

    private static Map<?, ?> listRow(TowerActivity activity, int position) {
        // Each list item is a map keyed by "date", "keys" and "scratches" that holds the text its
        // row shows.
        return (Map<?, ?>) ((ListView) activity.findViewById(R.id.lvTower)).getItemAtPosition(position);
    }

    @Test
    public void towerChartShowsDaysAndVersionTotals() {
        // A page is stored under the play_version preference in force when it arrives, so setting
        // it before each page splits the two imports into versions 31 and 32.
        prefs().edit().putString("play_version", "31").commit();
        towerPage(Robolectric.buildActivity(TowerImportActivity.class).setup().get(),
                "[[5000,800],[[\"2024/09/30\",200,30],[\"2024/09/29\",100,20]]]");
        prefs().edit().putString("play_version", "32").commit();
        towerPage(Robolectric.buildActivity(TowerImportActivity.class).setup().get(),
                "[[10000,2000],[[\"2024/10/12\",300,50],[\"2024/10/10\",700,100]]]");

        TowerActivity activity = Robolectric.buildActivity(TowerActivity.class).setup().get();
        k data = activity.chart.data;
        assertEquals(2, data.k.i.size());
        assertEquals(14, data.k.i.get(0).P());            // 9/29 .. 10/12, one group a day
        // Counting from 9/29 as index 0, 9/30 is 1 and 10/1 is 2, so 10/10 lands on index 11.
        assertEquals(700f, data.k.i.get(0).f0(11).y, 0);  // keys on 10/10
        assertEquals(100f, data.k.i.get(1).f0(11).y, 0);  // scratches on 10/10
        // keys and scratches totals, one line each per version, rebuilt back from the stored total
        assertEquals(4, data.j.i.size());
        // 4800 is version 31's key total on 9/29, rebuilt from the stored 5000 by taking off the
        // 200 keys played on 9/30.
        assertEquals(4800f, data.j.i.get(0).f0(0).y, 0);
        // 10000 is version 32's stored key total as reached on 10/12, the second of that version's
        // two days.
        assertEquals(10000f, data.j.i.get(1).f0(1).y, 0);
        // One row per imported day, newest first, so row 0 is 10/12 and its key count carries the
        // 回 suffix.
        assertEquals(4, rows(activity.findViewById(R.id.lvTower)));
        assertEquals("2024/10/12", listRow(activity, 0).get("date"));
        assertEquals("300回", listRow(activity, 0).get("keys"));

        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // With zero days hidden, only the four days that have plays remain, so the expected 14
        // drops to 4.
        activity.onOptionsItemSelected(menu.findItem(R.id.towerMenuInvisibleZero));
        assertEquals(4, activity.chart.data.k.i.get(0).P());
        activity.onOptionsItemSelected(menu.findItem(R.id.towerMenuMeterNotation));
        // Key counts are divided by 7 and by 100 and cut to two decimals, so 300 gives 0.4285…
        // shown as 0.42m; scratches are only divided by 100, so 50 becomes 0.5m.
        assertEquals("0.42m", listRow(activity, 0).get("keys"));   // 300 / 7 / 100
        assertEquals("0.5m", listRow(activity, 0).get("scratches"));
        // The totals lines use the same conversion: 10000 / 7 / 100 = 14.2857…, expected as 14.28
        // within 0.001.
        assertEquals(14.28f, activity.chart.data.j.i.get(1).f0(1).y, 0.001);
    }

    @Test
    public void towerImportStoresDaysAndTowerShowsThemOnReturn() {
        ActivityController<TowerActivity> tower = Robolectric.buildActivity(TowerActivity.class).setup();
        // With no tower rows the chart gets no data at all and shows the prompt to import from the
        // reload button at the top right.
        assertNull(tower.get().chart.data);
        assertEquals("右上の更新ボタンからデータをインポートしてください。", tower.get().chart.noDataText);

        // The reload item starts the import screen; the tower activity is then paused and stopped
        // so it can be restarted later as if the user had come back to it.
        tower.get().onOptionsItemSelected(new RoboMenuItem(R.id.towerMenuReload));
        Intent intent = shadowOf(tower.get()).getNextStartedActivity();
        tower.pause().stop();
        TowerImportActivity importer = Robolectric.buildActivity(TowerImportActivity.class, intent).setup().get();
        WebView web = importer.findViewById(R.id.webView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // the login page's return address is loaded again as https; another site opens in the browser
        String login = "https://p.eagate.573.jp/gate/p/login.html?path=";
        // The WebView client takes over this load and loads the same login page again with the
        // http return address in its path parameter turned into https.
        assertTrue(client.shouldOverrideUrlLoading(web, request(login + "http%3A%2F%2Fp.eagate.573.jp%2F", true)));
        assertEquals(login + "https%3A%2F%2Fp.eagate.573.jp%2F", shadowOf(web).getLastLoadedUrl());
        String other = "https://www.konami.com/games/?from=http%3A%2F%2Fp.eagate.573.jp%2F";
        // A link to another host is also taken over, but it is started as a separate activity with
        // the address as its data, while the WebView's last load stays the rewritten login page.
        assertTrue(client.shouldOverrideUrlLoading(web, request(other, true)));
        assertEquals(other, shadowOf(importer).getNextStartedActivity().getDataString());
        assertEquals(login + "https%3A%2F%2Fp.eagate.573.jp%2F", shadowOf(web).getLastLoadedUrl());

        // Empty totals and days store nothing and leave the importer open, so a blank answer does
        // not end the import.
        towerPage(importer, "[[],[]]");
        assertFalse(importer.isFinishing());
        // a day whose count is not a number stores nothing and leaves no transaction open
        towerPage(importer, "[[3000,600],[[\"2024/12/02\",120,12],[\"2024/12/01\",null,0]]]");
        assertFalse(importer.isFinishing());
        assertFalse(MyApp.getDbHelper().getWritableDatabase().inTransaction());
        // Zero rows shows that the valid 12/02 day on the same page was not kept either.
        assertEquals(0, count("SELECT COUNT(*) FROM tower"));
        // A count of 0 is still a number, so all three days are stored and the importer finishes.
        towerPage(importer, "[[3000,600],[[\"2024/12/02\",120,12],[\"2024/12/01\",0,0],[\"2024/11/30\",80,8]]]");
        assertTrue(importer.isFinishing());
        assertEquals(3, count("SELECT COUNT(*) FROM tower WHERE version = 32"));
        // Exactly one of the three stored rows carries the page's 3000 and 600 totals.
        assertEquals(1, count("SELECT COUNT(*) FROM tower WHERE total_keys = 3000 AND total_scratches = 600"));

        // Restarting the tower activity must reload from the database, so the list and chart now
        // show the three imported days with 12/02 first.
        tower.restart().start().resume();
        assertEquals(3, rows(tower.get().findViewById(R.id.lvTower)));
        assertEquals("2024/12/02", listRow(tower.get(), 0).get("date"));
        assertEquals(3, tower.get().chart.data.k.i.get(0).P());
    }
}
