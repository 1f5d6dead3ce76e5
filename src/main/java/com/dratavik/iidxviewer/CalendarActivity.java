/*
 * Shows the player's play history on a month calendar and lists the songs updated on the selected
 * day. onCreate sets the current date to today's local midnight, then calls refreshList. It then
 * adds a marker for each day that has play records and registers a calendar listener; tapping a
 * day replaces currentDate and calls refreshList again. refreshList builds one SQL query from
 * shared preferences (play style, version, best mode, three sort keys). It keeps only rows that
 * are new or improved, fills the summary counters and replaces the list adapter. Buttons change
 * the month or open ListActivity for the selected day, and list rows open details or, optionally,
 * a chart page.
 */
package com.dratavik.iidxviewer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;

import app.ui.DatabaseHelper;
import app.ui.LaneData;
import app.ui.ScoreListAdapter;
import app.ui.ThemedActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarActivity extends ThemedActivity {

    public ListView songList;
    public TextView scoreUpdateText;
    public TextView clearUpdateText;
    public TextView missUpdateText;
    public TextView newSongText;
    public TextView totalUpdateText;
    public Button updateButton;
    public TextView monthText;
    public CompactCalendarView calendarView;
    /**
     * Start of the selected day as local midnight; refreshList treats it as the inclusive start of
     * a one-day window, and the update button passes it on as epoch milliseconds.
     */
    public Date currentDate;
    public SharedPreferences preferences;
    /**
     * Table-name prefix, "SP" when the play_style preference is 1 and "DP" for any other value, so
     * the day-marker query reads SPplay_data or DPplay_data.
     */
    public String playStyleCode;
    public DatabaseHelper database;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        preferences = MyApp.getPreferences();
        playStyleCode = preferences.getInt("play_style", 1) == 1 ? "SP" : "DP";
        database = MyApp.getDbHelper();
        totalUpdateText = findViewById(R.id.tvTotalUpdate);
        scoreUpdateText = findViewById(R.id.tvScoreUpdate);
        clearUpdateText = findViewById(R.id.tvClearUpdate);
        missUpdateText = findViewById(R.id.tvMissUpdate);
        newSongText = findViewById(R.id.tvNewSong);
        updateButton = findViewById(R.id.btUpdateList);
        TextView prevMonth = findViewById(R.id.tvPrevMonth);
        TextView nextMonth = findViewById(R.id.tvNextMonth);
        songList = findViewById(R.id.lvUpdate);

        updateButton.setOnClickListener(new ButtonClickListener());
        nextMonth.setOnClickListener(new ButtonClickListener());
        prevMonth.setOnClickListener(new ButtonClickListener());
        songList.setOnItemClickListener(new ItemClickListener());

        // Read only here, so changing this preference takes effect only the next time the activity
        // is created.
        if (preferences.getBoolean("TexTage_long", false)) {
            songList.setOnItemLongClickListener(new ItemLongClickListener());
        }

        setTitle(R.string.calendar_activity);
        // Hour, minute, second and millisecond are zeroed so that currentDate equals the day start
        // used as the lower bound of refreshList's date range.
        Calendar calendar = Calendar.getInstance();
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        currentDate = calendar.getTime();
        calendarView = findViewById(R.id.compact_calendar_view);
        calendarView.setFirstDayOfWeek(Calendar.SUNDAY);
        calendarView.setCurrentDate(currentDate);
        refreshList();

        monthText = findViewById(R.id.tvMonth);
        SimpleDateFormat monthFormat = new SimpleDateFormat(getString(R.string.month_format), Locale.JAPANESE);
        String currentMonth = monthFormat.format(currentDate);

        monthText.setText(currentMonth);

        // Collects the distinct play days for the markers; the date column holds epoch
        // milliseconds.
        SQLiteDatabase db = database.getReadableDatabase();
        // Dividing by 1000 gives Unix seconds, and the '9 hours' modifier moves UTC to UTC+9
        // before taking the day; a play at 20:00 UTC therefore counts for the following day.
        String query = "SELECT strftime('%Y-%m-%d', date / 1000, 'unixepoch', '9 hours') AS day FROM "
            + playStyleCode + "play_data GROUP BY day";
        try {
            Cursor cursor = db.rawQuery(query, null);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPANESE);
            // Parsing in Asia/Tokyo matches the +9 hour grouping, so each marker time is that
            // day's midnight in the same zone.
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
            while (cursor.moveToNext()) {
                String day = cursor.getString(cursor.getColumnIndex("day"));
                long timeInMillis = simpleDateFormat.parse(day).getTime();
                d.b.b.a.f.a event = new d.b.b.a.f.a(getColor(R.color.colorPrimary), timeInMillis);
                calendarView.a(event);
            }
            cursor.close();
        }
        catch (SQLiteException | ParseException e) {
            // day markers are optional; the calendar is shown without them
        }
        finally {
            // Runs even when the query or a date parse throws, so the database handle is released
            // on both paths.
            db.close();
        }

        // monthFormat is captured by the second callback, so month labels keep the same pattern as
        // the initial label.
        calendarView.setListener(new CompactCalendarView.c_2() {
            // タップした日の更新を一覧表示する
            @Override
            public void a(Date dateClicked) {
                currentDate = dateClicked;
                refreshList();
            }

            // 月を切り替えたら月の表示も合わせる
            @Override
            public void b(Date firstDayOfNewMonth) {
                monthText.setText(monthFormat.format(firstDayOfNewMonth));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.calendar_menu, menu);
        // Assumes the first menu item is the best toggle; its check state is restored from the
        // "best" preference, which defaults to true.
        menu.getItem(0).setChecked(preferences.getBoolean("best", true));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // The new check state is saved before refreshList runs, because refreshList reads "best"
        // from preferences rather than from the menu item.
        if (itemId == R.id.calendarMenuBest) {
            boolean checked = !item.isChecked();
            item.setChecked(checked);
            preferences.edit().putBoolean("best", checked).apply();
            refreshList();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Recomputes the selected day's update list and summary counters from scratch; it reads
     * currentDate and the preferences and replaces the adapter on every call.
     */
    public final void refreshList() {
        long startDate = currentDate.getTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        // Adding one calendar day rather than 24 hours keeps the end at the next local midnight
        // even across a daylight-saving change; the range is half-open, from startDate up to but
        // not including endDate.
        calendar.add(Calendar.DATE, 1);
        long endDate = calendar.getTimeInMillis();
        // play_style doubles as the index into ListActivity's query arrays, so its stored value
        // must be a valid index there.
        String selectPlayData = ListActivity.allPlayQueries[preferences.getInt("play_style", 1)];
        // The inner subquery keeps, for each music _id, only the highest revision whose
        // included_version is at most the chosen play version, and joins that row back to music.
        String columns = String.format(ListActivity.joinTemplates[preferences.getInt("play_style", 1)],
            String.format("((SELECT _id, MAX(revision) AS revision FROM music WHERE included_version <= %s GROUP BY _id )"
                + " AS A LEFT OUTER JOIN music ON A._id = music._id AND A.revision = music.revision)",
                preferences.getString("play_version", "32")), selectPlayData);
        // dj_level sorts score_rate into ninths; for example 0.80 is below 8/9 (about 0.889) but
        // at least 7/9 (about 0.778), giving 7. dj_point is ex_score times (100 plus a clear bonus
        // plus a level bonus) divided by 10000; ex_score 2000 with clear_type 5 (+20) and dj_level
        // 7 (+15) gives 2000 × 135 / 10000 = 27.0.
        String query = String.format("SELECT *, ex_score * (100 + "
            + "CASE clear_type WHEN 7 THEN 30 WHEN 6 THEN 25 WHEN 5 THEN 20 WHEN 4 THEN 15 WHEN 3 THEN 10 ELSE 0 END + "
            + "CASE dj_level WHEN 8 THEN 20 WHEN 7 THEN 15 WHEN 6 THEN 10 ELSE 0 END ) / 10000.0 AS dj_point"
            + " FROM ( SELECT *, CASE WHEN 8.0/9.0 <= score_rate THEN 8 "
            + "WHEN 7.0/9.0 <= score_rate THEN 7 WHEN 6.0/9.0 <= score_rate THEN 6 "
            + "WHEN 5.0/9.0 <= score_rate THEN 5 WHEN 4.0/9.0 <= score_rate THEN 4 "
            + "WHEN 3.0/9.0 <= score_rate THEN 3 WHEN 2.0/9.0 <= score_rate THEN 2 "
            + "ELSE 1 END AS dj_level FROM (%s))",
            String.format(ListActivity.selectTemplates[preferences.getInt("play_style", 1)], columns))
            + "WHERE ( date >= " + startDate + " AND date < " + endDate + " ) ";

        // Three sort keys, each a column and a direction taken from string preferences; each
        // string is parsed as an index, so a non-numeric value throws NumberFormatException and an
        // out-of-range one throws ArrayIndexOutOfBoundsException.
        String[] sortOrderQueries = new String[]{
            SearchActivity.SORT_COLUMNS[Integer.parseInt(preferences.getString("sort1st_column", "0"))],
            SearchActivity.SORT_ORDERS[Integer.parseInt(preferences.getString("sort1st_direction", "0"))],
            SearchActivity.SORT_COLUMNS[Integer.parseInt(preferences.getString("sort2nd_column", "0"))],
            SearchActivity.SORT_ORDERS[Integer.parseInt(preferences.getString("sort2nd_direction", "0"))],
            SearchActivity.SORT_COLUMNS[Integer.parseInt(preferences.getString("sort3rd_column", "0"))],
            SearchActivity.SORT_ORDERS[Integer.parseInt(preferences.getString("sort3rd_direction", "0"))]
        };
        String queryText = query + " ORDER BY " + sortOrderQueries[0] + " " + sortOrderQueries[1]
            + ", " + sortOrderQueries[2] + " " + sortOrderQueries[3] + ", "
            + sortOrderQueries[4] + " " + sortOrderQueries[5];
        SQLiteDatabase db = MyApp.getDbHelper().getReadableDatabase();
        ArrayList<LaneData> adapterList = new ArrayList<>();
        int scoreCount = 0;
        int clearCount = 0;
        int missCount = 0;
        int newCount = 0;
        try {
            Cursor cursor = db.rawQuery(queryText, null);
            // Read once per refresh; every comparison below uses the same mode, so all counters
            // agree with the rows shown.
            boolean isBest = preferences.getBoolean("best", true);
            while (cursor.moveToNext()) {
                LaneData laneData = new LaneData(cursor);
                // A row is kept only if it improves on its previous record or has none;
                // mergePrevious runs before the row is added, so the adapter receives the merged
                // data.
                if (laneData.isImproved(isBest) || laneData.hasNoPrevious(isBest)) {
                    laneData.mergePrevious(isBest);
                    adapterList.add(laneData);
                    // A new chart counts only as new. An improved row can raise several of the
                    // score, clear and miss counters at once, so those counts need not add up to
                    // the total.
                    if (laneData.hasNoPrevious(isBest)) {
                        ++newCount;
                    }
                    else {
                        if (laneData.isScoreUp(isBest)) {
                            ++scoreCount;
                        }
                        if (laneData.isClearImproved(isBest)) {
                            ++clearCount;
                        }
                        if (laneData.hasMissImproved(isBest)) {
                            ++missCount;
                        }
                    }
                }
            }
            cursor.close();
        }
        finally {
            db.close();
        }
        // The total is the number of kept rows. With no rows the counters are blanked and the
        // update button is disabled, since the list it opens would be empty.
        if (adapterList.size() != 0) {
            String scoreString = "スコア:" + scoreCount;
            scoreUpdateText.setText(scoreString);
            String clearString = "クリア:" + clearCount;
            clearUpdateText.setText(clearString);
            String missString = "BP:" + missCount;
            missUpdateText.setText(missString);
            String newString = "新規:" + newCount;
            newSongText.setText(newString);
            String totalString = "合計:" + adapterList.size();
            totalUpdateText.setText(totalString);
            updateButton.setEnabled(true);
        }
        else {
            scoreUpdateText.setText("更新はありません。");
            clearUpdateText.setText("");
            missUpdateText.setText("");
            newSongText.setText("");
            totalUpdateText.setText("");
            updateButton.setEnabled(false);
        }

        // A fresh adapter is set even when the list is empty, so rows from a previously selected
        // day disappear.
        ListAdapter listAdapter = new ScoreListAdapter(this, adapterList, R.layout.search_list_row, "history");
        songList.setAdapter(listAdapter);
    }

    /**
     * One instance type serves all three views; onClick tells them apart by view id.
     */
    public class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tvPrevMonth) {
                // one month back, mirrored for right-to-left layouts
                d.b.b.a.b_2 controller = calendarView.o;
                if (controller.H) {
                    controller.m();
                } else {
                    controller.o();
                }
                // Redraws the calendar after the month change.
                calendarView.invalidate();
            } else if (id == R.id.tvNextMonth) {
                // one month forward, mirrored for right-to-left layouts
                d.b.b.a.b_2 controller = calendarView.o;
                if (controller.H) {
                    controller.o();
                } else {
                    controller.m();
                }
                calendarView.invalidate();
            } else if (id == R.id.btUpdateList) {
                Intent intent = new Intent(CalendarActivity.this, ListActivity.class);
                intent.putExtra("state", "history");
                intent.putExtra("date", currentDate.getTime());
                startActivity(intent);
            }
        }
    }

    /**
     * Registered only when the TexTage_long preference was true at creation.
     */
    public class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            LaneData laneData = (LaneData) parent.getItemAtPosition(position);
            String textage = laneData.textage;
            // Both null and empty textage mean no chart is registered, so a toast is shown instead
            // of opening a link.
            if (textage != null && !textage.equals("")) {
                String url = laneData.getTextageUrl();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
            else {
                Toast.makeText(CalendarActivity.this, "譜面が登録されていません", Toast.LENGTH_LONG).show();
            }

            // Returning true consumes the long press, so the ordinary item click does not also
            // fire.
            return true;
        }
    }

    public class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(CalendarActivity.this, DetailsActivity.class);
            LaneData laneData = (LaneData) parent.getItemAtPosition(position);
            // Passing the row object as an extra requires LaneData to be Parcelable or
            // Serializable.
            intent.putExtra("data", laneData);
            startActivity(intent);
        }
    }
}
