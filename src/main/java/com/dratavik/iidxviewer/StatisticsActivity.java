package com.dratavik.iidxviewer;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import c.l.b.r;

import app.ui.LaneData;
import app.ui.ClearStatsFragment;
import app.ui.StatsFragment;
import app.ui.RankStatsFragment;
import app.ui.ThemedActivity;

import java.util.ArrayList;

/**
 * Entry point to the statistics activity
 */
public class StatisticsActivity extends ThemedActivity {
    /**
     * Shared Preferences
     */
    public SharedPreferences prefs;
    /**
     * Button for ScoreData and ClearData
     */
    public Button btScore;
    public Button btClear;
    /**
     * Stores current view mode
     * e.g. 1 = ScoreData, 2 = ClearData
     */
    public int mode = 1;
    /**
     * Set true to indicate percentage display
     * Set false to indicate normal integer display
     */
    public boolean usePercentValue = false;
    /**
     * Rows read by the query, passed to the fragments
     */
    public ArrayList<LaneData> records;
    /**
     * SQL query received from the intent
     */
    public String sql;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);

        // assign title
        super.setTitle("統計");

        // get preferences
        this.prefs = MyApp.getPreferences();

        // checking and initialization
        this.btScore = findViewById(R.id.btScore);
        this.btClear = findViewById(R.id.btClear);

        // assign click listener
        this.btScore.setOnClickListener(new ScoreButtonClickListener());
        this.btClear.setOnClickListener(new ScoreButtonClickListener());

        // query passed by the caller
        this.sql = getIntent().getStringExtra("sql");

        // read data to the array list
        SQLiteDatabase db =
                MyApp.getDbHelper().getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{prefs.getString
                ("play_version", "32")});
        this.records = new ArrayList<>();
        while(cursor.moveToNext()) this.records.add(new LaneData(cursor));
        cursor.close();
        db.close();

        // update button layout
        this.updateButtonLayout();

        // show the fragment for the current mode
        this.showFragment();
    }

    public final void showFragment() {
        r fragmentManager =  q();
        c.l.b.a transaction = new c.l.b.a(fragmentManager);
        // select fragment by current mode
        Fragment fragment = null;
        switch (this.mode) {
            case 1:
                fragment = new RankStatsFragment();
                break;
            case 2:
                fragment = new ClearStatsFragment();
                break;
        }
        // set up bundle
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("data", this.records);
        bundle.putBoolean("percent", this.usePercentValue);
        fragment.u0(bundle);

        // sync with the fragment
        transaction.f(R.id.mainFrame, fragment);
        transaction.d();
    }

    /**
     * Set new layout for the switch buttons
     */
    public final void updateButtonLayout() {
        LinearLayout.LayoutParams selected = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams unselected = new LinearLayout
                .LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        // for all items
        unselected.topMargin = 0;
        unselected.weight = 1;
        unselected.gravity = Gravity.BOTTOM;
        btScore.setHeight(MyApp.dpToPx(35));
        btClear.setHeight(MyApp.dpToPx(35));
        btScore.setLayoutParams(unselected);
        btClear.setLayoutParams(unselected);
        // selected item
        selected.topMargin = MyApp.dpToPx(4);
        selected.weight = 1;
        switch(this.mode) {
            case 1:
                btScore.setHeight(MyApp.dpToPx(45));
                btScore.setLayoutParams(selected);
                break;
            case 2:
                btClear.setHeight(MyApp.dpToPx(45));
                btClear.setLayoutParams(selected);
                break;
            case 3:
                // mode 3 has no button
                throw new NullPointerException();
        }
    }

    /**
     * Change data view mode
     * e.g. ScoreData, ClearData
     */
    public class ScoreButtonClickListener implements
            View.OnClickListener {
        @Override
        public void onClick(View v) {
            int old = StatisticsActivity.this.mode;
            switch(v.getId()) {
                case R.id.btScore:
                    StatisticsActivity.this.mode = 1;
                    break;
                case R.id.btClear:
                    StatisticsActivity.this.mode = 2;
                    break;
            }
            // refresh only when the mode changed
            if(StatisticsActivity.this.mode !=
                    old) {
                // update data view
                StatisticsActivity.this.showFragment();
                // update button view
                StatisticsActivity.this.updateButtonLayout();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item = menu.add("曲");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * Toggle between percentage and count display
     * @param item  selected item
     * @return result of processing
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // reverse mode
        this.usePercentValue = !this.usePercentValue;
        // update title
        item.setTitle(this.usePercentValue ? "％" : "曲");
        // notify to the fragment
        // get current top fragment
        Fragment f = q().G(R.id.mainFrame);
        if(f instanceof StatsFragment) {
            StatsFragment fragment = (StatsFragment) f;
            fragment.percentMode = this.usePercentValue;
            fragment.pieChart.setUsePercentValues(this.usePercentValue);
            fragment.pieChart.invalidate();
            fragment.buildLegendTable();
        }
        return super.onOptionsItemSelected(item);
    }
}
