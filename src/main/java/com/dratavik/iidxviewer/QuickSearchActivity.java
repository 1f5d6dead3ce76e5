/*
 * Runs a step-by-step narrowing search over the music database and shows matching charts in a
 * list. refreshSearchPanel reads searchStage and the glob fields to choose which grid of buttons
 * to draw: difficulty, then level, then the first character of the title, artist and genre. Each
 * button gets a listener from app.ui that receives this activity and the button's index. runSearch
 * turns the public filter fields and the preferences into one SQL string, loads the rows as
 * LaneData and colors the hit count by how many screens the rows fill. Back and up navigation
 * clear filters, step searchStage back, search again and redraw the panel.
 */
package com.dratavik.iidxviewer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import c.b.c.s;

import app.ui.LaneData;
import app.ui.ScoreListAdapter;
import app.ui.QuickSearchArtistUpperClickListener;
import app.ui.QuickSearchGenreUpperClickListener;
import app.ui.QuickSearchTitleInitialClickListener;
import app.ui.QuickSearchGenreInitialClickListener;
import app.ui.QuickSearchTitleLowerClickListener;
import app.ui.QuickSearchGenreLowerClickListener;
import app.ui.QuickSearchArtistInitialClickListener;
import app.ui.QuickSearchArtistLowerClickListener;
import app.ui.QuickSearchTitleUpperClickListener;
import app.ui.QuickSearchLevelClickListener;
import app.ui.QuickSearchSpDifficultyClickListener;
import app.ui.QuickSearchDpDifficultyClickListener;
import app.ui.ThemedActivity;

import java.util.ArrayList;

public class QuickSearchActivity extends ThemedActivity {
    /**
     * Supplies play_style, best, play_version, show_delete_music and TexTage_long to this screen.
     */
    public SharedPreferences prefs;
    /**
     * "SP" when play_style is 1 (also the default), "DP" for any other value; it only decides
     * which difficulty buttons stage 0 shows.
     */
    public String playStyle;
    public LinearLayout searchPanel;
    public TableLayout searchTable;
    public ListView resultList;

    public TextView resultCountView;
    public TextView conditionsView;


    /**
     * Selects the panel: 0 difficulty, 1 level, 2-3 title initial, 4-5 artist initial, 6-7 genre
     * initial, 8 hides the panel.
     */
    public int searchStage = 0;
    /**
     * Stays -1 until runSearch first measures a row after a filtered search; while it is -1 the
     * hit count stays grey.
     */
    public int rowsPerScreen = -1;
    /**
     * Each filter is an SQL fragment appended verbatim after " AND "; an empty string adds no
     * condition.
     */
    public String difficultyFilter = "";
    public String levelFilter = "";
    /**
     * The glob fields hold the GLOB keyword and pattern, so runSearch only puts the column name in
     * front, e.g. "title GLOB '[A-Z]*'".
     */
    public String titleInitialGlob = "";
    public String artistInitialGlob = "";
    public String genreInitialGlob = "";

    /**
     * Row 0 holds the button labels and row 1 a code string at the same index.
     */
    public String[][] spDifficulties = {{"BEGINNER", "NORMAL", "HYPER", "ANOTHER", "LEGGENDARIA"}, {"11","12","13","14","15"}};
    public String[][] dpDifficulties = {{"NORMAL", "HYPER", "ANOTHER", "LEGGENDARIA"}, {"22","23","24","25"}};

    /**
     * initialLabels and initialGlobPatterns are parallel, so button i shows label i; index 5 is a
     * negated class matching text whose first character falls in none of the other six classes.
     */
    public String[] initialLabels = {"A", "a", "あ", "ア", "漢", "記号", "1"};
    public String[] initialGlobPatterns = {"GLOB '[A-Z]*'", "GLOB '[a-z]*'", "GLOB '[ぁ-ゖ]*'", "GLOB '[ァ-ヺ]*'", "GLOB '[一-龠]*'", "GLOB '[^A-Za-zぁ-ゖァ-ヺ一-龠0-9]*'", "GLOB '[0-9]*'"};
    /**
     * Six groups per case; the last group has six letters so all 26 letters are covered.
     */
    public String[] upperLetterGroups = {"ABCD", "EFGH", "IJKL", "MNOP", "QRST", "UVWXYZ"};
    public String[] lowerLetterGroups = {"abcd", "efgh", "ijkl", "mnop", "qrst", "uvwxyz"};

    /**
     * Binds the views, sets up list listeners, draws the stage 0 panel and runs an unfiltered
     * search so the list starts with every row the preferences allow.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_search);

        ((s) v()).e(2, 2);
        ((s) v()).e(4, 4);

        prefs = MyApp.getPreferences();
        playStyle = prefs.getInt("play_style", 1)==1 ? "SP" : "DP";

        searchPanel = findViewById(R.id.llQuick);
        searchTable = findViewById(R.id.tlSearch);
        resultList = findViewById(R.id.lvSearch);
        resultCountView = findViewById(R.id.tvSearchNumber);
        conditionsView = findViewById(R.id.tvSearchConditions);

        resultList.setOnItemClickListener(new SearchItemClickListener());
        // Read only here, so changing TexTage_long takes effect the next time the activity is
        // created.
        if (prefs.getBoolean("TexTage_long", false)) {
            resultList.setOnItemLongClickListener(new SearchItemLongClickListener());
        }

        setTitle(R.string.quick_search_activity);

        // At stage 0 runSearch skips the row measurement, since it only measures when searchStage
        // > 0.
        refreshSearchPanel();
        runSearch();
    }

    /**
     * Builds the query from the inside out: music plus play data, the select template, a
     * dj_level/dj_point wrapper, then the WHERE clause and ordering. Returns false when nothing
     * matches and true otherwise.
     */
    public final boolean runSearch() {
        // Search Query
        String playDataQuery;
        // play_style also indexes the ListActivity template arrays, so its value must be a valid
        // index into them.
        if (prefs.getBoolean("best", true)) { // not all Scores
            playDataQuery = ListActivity.bestPlayJoins[prefs.getInt("play_style", 1)];
        } else {
            playDataQuery = ListActivity.bestPlayQueries[prefs.getInt("play_style", 1)];
        }

        // The inner subquery takes, for each _id, the highest revision among rows with
        // included_version <= play_version (default "32"), then joins back to music to get that
        // revision's columns.
        String sql = String.format(ListActivity.joinTemplates[prefs.getInt("play_style", 1)],
                String.format("((SELECT _id, MAX(revision) AS revision FROM music WHERE included_version <= %s GROUP BY _id ) AS A LEFT OUTER JOIN music ON A._id = music._id AND A.revision = music.revision)",
                        prefs.getString("play_version", "32")), playDataQuery);
        sql = String.format(ListActivity.selectTemplates[prefs.getInt("play_style", 1)], sql);

        // dj_level buckets score_rate in ninths: 8 at 8/9 or more, down to 1 below 2/9. dj_point
        // adds the clear and level bonuses to 100 before scaling. Example: ex_score 2000,
        // clear_type 5 (+20) and score_rate 0.8 give dj_level 7 (+15), so 2000 * 135 / 10000.0 =
        // 27.0.
        sql = String.format("SELECT *, ex_score * (100 + CASE clear_type WHEN 7 THEN 30 WHEN 6 THEN 25 WHEN 5 THEN 20 WHEN 4 THEN 15 WHEN 3 THEN 10 ELSE 0 END + CASE dj_level WHEN 8 THEN 20 WHEN 7 THEN 15 WHEN 6 THEN 10 ELSE 0 END ) / 10000.0 AS dj_point FROM ( SELECT *, CASE WHEN 8.0/9.0 <= score_rate THEN 8 WHEN 7.0/9.0 <= score_rate THEN 7 WHEN 6.0/9.0 <= score_rate THEN 6 WHEN 5.0/9.0 <= score_rate THEN 5 WHEN 4.0/9.0 <= score_rate THEN 4 WHEN 3.0/9.0 <= score_rate THEN 3 WHEN 2.0/9.0 <= score_rate THEN 2 ELSE 1 END AS dj_level FROM (%s))", sql);

        // Hides charts deleted at or before the play version unless show_delete_music is on.
        if (!prefs.getBoolean("show_delete_music", false)) {
            sql += " WHERE deleted_version > " + prefs.getString(("play_version"), "32");
        } else {
            // Always-true condition so the following filters can each start with " AND ".
            sql += " WHERE 0 = 0 ";
        }
        if (!difficultyFilter.equals("")) { sql += " AND " + difficultyFilter; }
        if (!levelFilter.equals("")) { sql += " AND " + levelFilter; }
        if (!titleInitialGlob.equals("")) { sql += " AND title " + titleInitialGlob; }
        if (!artistInitialGlob.equals("")) { sql += " AND artist " + artistInitialGlob; }
        if (!genreInitialGlob.equals("")) { sql += " AND genre " + genreInitialGlob; }
        // Every filter has to be appended before this ORDER BY, or the SQL becomes invalid.
        sql += " ORDER BY sort_title ASC ";


        // DBから検索結果を取得
        SQLiteDatabase db = MyApp.getDbHelper().getReadableDatabase();
        ArrayList<LaneData> list = new ArrayList<>();
        try {
            // play_version is the only bind argument; the strings built in this method contain no
            // "?" themselves.
            Cursor cursor = db.rawQuery(sql, new String[] {prefs.getString("play_version", "32")});
            while (cursor.moveToNext()) {
                LaneData lane = new LaneData(cursor);
                list.add(lane);
            }
            cursor.close();
        } finally {
            // The database is closed in finally, so it is released even when the query throws.
            db.close();
        }
        // On no match only a toast is shown; the adapter and count text are left alone, so the
        // previous results stay visible.
        if (list.size() == 0) {
            Toast.makeText(QuickSearchActivity.this,"検索結果がありません", Toast.LENGTH_LONG).show();
            return false;
        } else {
            // 結果件数の表示
            resultCountView.setText(list.size() + "件");
            // Grey by default. Red when every result fits in one screen, orange within two, yellow
            // within three. Example: rowsPerScreen 8 and 15 results gives orange, because 15 > 8
            // but 15 <= 16.
            int color = Color.parseColor("#737373");
            if (rowsPerScreen != -1) {
                if (list.size() <= rowsPerScreen) {
                    color = Color.parseColor("#EE0000");
                } else if (list.size() <= rowsPerScreen * 2) {
                    color = Color.parseColor("#FFA500");
                } else if (list.size() <= rowsPerScreen * 3) {
                    color = Color.parseColor("#FFD900");
                }
            }
            resultCountView.setTextColor(color);

            // ListViewに表示
            ScoreListAdapter adapter = new ScoreListAdapter(this, list, R.layout.search_list_row, "");
            resultList.setAdapter(adapter);

            // Measures once, after the first successful filtered search. One row is measured at
            // its natural size plus the divider. Example: a 120 px row plus a 2 px divider is 122;
            // a 980 px list gives 980 / 122 = 8 rows by integer division.
            if (searchStage > 0 && rowsPerScreen == -1) {
                View itemView = adapter.getView(0, null, resultList);
                itemView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int listItemHeight = itemView.getMeasuredHeight() + resultList.getDividerHeight();
                rowsPerScreen = resultList.getHeight() / listItemHeight;
            }
        }
        return true;
    }

    /**
     * Rebuilds the button grid for searchStage. In stages 2-7 the stage's glob picks what is
     * shown. An empty glob shows the seven category buttons; an upper or lower Latin glob shows
     * six letter-group buttons. Any other category advances the stage and calls itself again.
     */
    public final void refreshSearchPanel() {
        switch (searchStage) {
            case 0:
                conditionsView.setText("譜面難易度を選んでください");
                if (playStyle.equals("SP")) {
                    // Five SP buttons in a 2x3 grid: three on the first row, the remaining two on
                    // the last.
                    Button[] b             = new Button[5];
                    for (int i=0; i<5; i++) {
                        b[i] = new Button(this);
                        b[i].setAllCaps(false);
                        b[i].setTextSize(18.0f);
                        b[i].setPadding(0,0,0,0);
                        b[i].setText(spDifficulties[0][i]);
                        b[i].setOnClickListener((new QuickSearchSpDifficultyClickListener(this, i)));
                    }
                    fillButtonGrid(2, 3, b);

                } else {
                    // Four DP buttons fill a 2x2 grid exactly.
                    Button[] b             = new Button[4];
                    for (int i=0; i<4; i++) {
                        b[i] = new Button(this);
                        b[i].setAllCaps(false);
                        b[i].setTextSize(18.0f);
                        b[i].setPadding(0,0,0,0);
                        b[i].setText(dpDifficulties[0][i]);
                        b[i].setOnClickListener((new QuickSearchDpDifficultyClickListener(this, i)));
                    }
                    fillButtonGrid(2, 2, b);
                }
                break;

            case 1:
                conditionsView.setText("レベルを選んでください");
                // Labels run ☆1 to ☆12, and the listener gets the 1-based level, not the index;
                // 3x4 holds all twelve.
                Button[] levelButtons             = new Button[12];
                for (int i=0; i<12; i++) {
                    levelButtons[i] = new Button(this);
                    levelButtons[i].setAllCaps(false);
                    levelButtons[i].setTextSize(18.0f);
                    levelButtons[i].setPadding(0,0,0,0);
                    String buttonText = "☆" + (i + 1);
                    levelButtons[i].setText(buttonText);
                    levelButtons[i].setOnClickListener((new QuickSearchLevelClickListener(this, (i + 1))));
                }
                fillButtonGrid(3, 4, levelButtons);
                break;


            // Stages 2 and 3 share a branch. Example: at stage 2 with the hiragana glob, the code
            // moves to 3, then to 4, and draws the empty-glob artist buttons.
            case 2:
            case 3:
                conditionsView.setText("タイトルの1文字目を選んでください");
                switch (titleInitialGlob) {
                    case "GLOB '[A-Z]*'":
                        Button[] btnTitleUpperLetters = new Button[6];
                        // [ABCD][EFGH][IJKL][MNOP][QRST][UVWXYZ]
                        for (int i=0; i<6; i++) {
                            btnTitleUpperLetters[i] = new Button(this);
                            btnTitleUpperLetters[i].setAllCaps(false);
                            btnTitleUpperLetters[i].setTextSize(18.0f);
                            btnTitleUpperLetters[i].setPadding(0,0,0,0);
                            btnTitleUpperLetters[i].setText(upperLetterGroups[i]);
                            btnTitleUpperLetters[i].setOnClickListener((new QuickSearchTitleUpperClickListener(this, i)));
                        }
                        fillButtonGrid(2, 3, btnTitleUpperLetters);
                        break;

                    case "GLOB '[a-z]*'":
                        Button[] btnTitleLowerLetters = new Button[6];
                        // [abcd][efgh][ijkl][mnop][qrst][uvwxyz]
                        for (int i=0; i<6; i++) {
                            btnTitleLowerLetters[i] = new Button(this);
                            btnTitleLowerLetters[i].setAllCaps(false);
                            btnTitleLowerLetters[i].setTextSize(18.0f);
                            btnTitleLowerLetters[i].setPadding(0,0,0,0);
                            btnTitleLowerLetters[i].setText(lowerLetterGroups[i]);
                            btnTitleLowerLetters[i].setOnClickListener((new QuickSearchTitleLowerClickListener(this, i)));
                        }
                        fillButtonGrid(2, 3, btnTitleLowerLetters);
                        break;

                    case "GLOB '[一-龠]*'":
                    case "GLOB '[ぁ-ゖ]*'":
                    case "GLOB '[ァ-ヺ]*'":
                    case "GLOB '[0-9]*'":
                    case "GLOB '[^A-Za-zぁ-ゖァ-ヺ一-龠0-9]*'":
                        // Recursion ends once searchStage leaves this pair, because the next case
                        // switches on a different glob.
                        searchStage++;
                        refreshSearchPanel();
                        break;

                    default:
                        // Seven category buttons in a 2x4 grid: four on the first row, three on
                        // the last.
                        Button[] buttons = new Button[7];
                        for (int i=0; i<7; i++) {
                            buttons[i] = new Button(this);
                            buttons[i].setAllCaps(false);
                            buttons[i].setTextSize(18.0f);
                            buttons[i].setPadding(0,0,0,0);
                            buttons[i].setText(initialLabels[i]);
                            buttons[i].setOnClickListener((new QuickSearchTitleInitialClickListener(this, i)));
                        }
                        fillButtonGrid(2, 4, buttons);
                }

                break;

            case 4:
            case 5:
                conditionsView.setText("アーティストの1文字目を選んでください");
                switch (artistInitialGlob) {
                    case "GLOB '[一-龠]*'":
                    case "GLOB '[ぁ-ゖ]*'":
                    case "GLOB '[ァ-ヺ]*'":
                    case "GLOB '[0-9]*'":
                    case "GLOB '[^A-Za-zぁ-ゖァ-ヺ一-龠0-9]*'":
                        // Same skipping as for titles; from stage 4 a non-Latin artist category
                        // reaches stage 6.
                        searchStage++;
                        refreshSearchPanel();
                        break;

                    case "GLOB '[A-Z]*'":
                        Button[] btnArtistUpperLetters = new Button[6];
                        // [ABCD][EFGH][IJKL][MNOP][QRST][UVWXYZ]
                        for (int i=0; i<6; i++) {
                            btnArtistUpperLetters[i] = new Button(this);
                            btnArtistUpperLetters[i].setAllCaps(false);
                            btnArtistUpperLetters[i].setTextSize(18.0f);
                            btnArtistUpperLetters[i].setPadding(0,0,0,0);
                            btnArtistUpperLetters[i].setText(upperLetterGroups[i]);
                            btnArtistUpperLetters[i].setOnClickListener((new QuickSearchArtistUpperClickListener(this, i)));
                        }
                        fillButtonGrid(2, 3, btnArtistUpperLetters);
                        break;

                    case "GLOB '[a-z]*'":
                        Button[] btnArtistLowerLetters = new Button[6];
                        // [abcd][efgh][ijkl][mnop][qrst][uvwxyz]
                        for (int i=0; i<6; i++) {
                            btnArtistLowerLetters[i] = new Button(this);
                            btnArtistLowerLetters[i].setAllCaps(false);
                            btnArtistLowerLetters[i].setTextSize(18.0f);
                            btnArtistLowerLetters[i].setPadding(0,0,0,0);
                            btnArtistLowerLetters[i].setText(lowerLetterGroups[i]);
                            btnArtistLowerLetters[i].setOnClickListener((new QuickSearchArtistLowerClickListener(this, i)));
                        }
                        fillButtonGrid(2, 3, btnArtistLowerLetters);
                        break;

                    default:
                        Button[] buttons = new Button[7];
                        for (int i=0; i<7; i++) {
                            buttons[i] = new Button(this);
                            buttons[i].setAllCaps(false);
                            buttons[i].setTextSize(18.0f);
                            buttons[i].setPadding(0,0,0,0);
                            buttons[i].setText(initialLabels[i]);
                            buttons[i].setOnClickListener((new QuickSearchArtistInitialClickListener(this, i)));
                        }
                        fillButtonGrid(2, 4, buttons);
                }
                break;

            case 6:
            case 7:
                conditionsView.setText("ジャンルの1文字目を選んでください");
                switch (genreInitialGlob) {
                    case "GLOB '[一-龠]*'":
                    case "GLOB '[ぁ-ゖ]*'":
                    case "GLOB '[ァ-ヺ]*'":
                    case "GLOB '[0-9]*'":
                    case "GLOB '[^A-Za-zぁ-ゖァ-ヺ一-龠0-9]*'":
                        // From stage 6 a non-Latin genre category reaches stage 8, which collapses
                        // the panel.
                        searchStage++;
                        refreshSearchPanel();
                        break;

                    case "GLOB '[A-Z]*'":
                        Button[] btnGenreUpperLetters = new Button[6];
                        // [ABCD][EFGH][IJKL][MNOP][QRST][UVWXYZ]
                        for (int i=0; i<6; i++) {
                            btnGenreUpperLetters[i] = new Button(this);
                            btnGenreUpperLetters[i].setAllCaps(false);
                            btnGenreUpperLetters[i].setTextSize(18.0f);
                            btnGenreUpperLetters[i].setPadding(0,0,0,0);
                            btnGenreUpperLetters[i].setText(upperLetterGroups[i]);
                            btnGenreUpperLetters[i].setOnClickListener((new QuickSearchGenreUpperClickListener(this, i)));
                        }
                        fillButtonGrid(2, 3, btnGenreUpperLetters);
                        break;

                    case "GLOB '[a-z]*'":
                        Button[] btnGenreLowerLetters = new Button[6];
                        // [abcd][efgh][ijkl][mnop][qrst][uvwxyz]
                        for (int i=0; i<6; i++) {
                            btnGenreLowerLetters[i] = new Button(this);
                            btnGenreLowerLetters[i].setAllCaps(false);
                            btnGenreLowerLetters[i].setTextSize(18.0f);
                            btnGenreLowerLetters[i].setPadding(0,0,0,0);
                            btnGenreLowerLetters[i].setText(lowerLetterGroups[i]);
                            btnGenreLowerLetters[i].setOnClickListener((new QuickSearchGenreLowerClickListener(this, i)));
                        }
                        fillButtonGrid(2, 3, btnGenreLowerLetters);
                        break;
                    default:
                        Button[] buttons = new Button[7];
                        for (int i=0; i<7; i++) {
                            buttons[i] = new Button(this);

                            buttons[i].setAllCaps(false);
                            buttons[i].setTextSize(18.0f);
                            buttons[i].setPadding(0,0,0,0);
                            buttons[i].setText(initialLabels[i]);
                            buttons[i].setOnClickListener((new QuickSearchGenreInitialClickListener(this, i)));
                        }
                        fillButtonGrid(2, 4, buttons);
                }
                break;
            case 8:

                // Hides the grid and prompt and shrinks the panel to its content with weight 0,
                // leaving the rest of the height to the list; the back handlers restore height 0
                // and weight 0.5.
                searchTable.setVisibility(View.GONE);
                conditionsView.setVisibility(View.GONE);
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) searchPanel.getLayoutParams();
                param.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                param.weight = 0;
                searchPanel.setLayoutParams(param);

                break;
        }

    }

    /**
     * Puts rows - 1 full rows of columns buttons, then every remaining button on the last row,
     * each row in a new TableRow. b must hold at least (rows - 1) * columns buttons or the
     * indexing goes past its end. Width 0 with weight 1 splits each row evenly, and row weight 1
     * splits the height.
     */
    public final void fillButtonGrid(int rows, int columns, Button[] b) {
        // Clears the previous stage's buttons before the new grid is added.
        searchTable.removeAllViews();

        TableLayout.LayoutParams rowParam = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
        rowParam.weight = 1;

        TableRow.LayoutParams btnParam = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
        btnParam.weight = 1;
        btnParam.width = 0;

        TableRow row;

        int i=0;
        for (int row_id=0; row_id<rows-1; row_id++) {
            row = new TableRow(this);
            for (int column_id=0; column_id<columns; column_id++) {
                row.addView(b[i], btnParam);
                i++;
            }
            searchTable.addView(row, rowParam);
        }

        // the last row takes the remaining buttons
        row = new TableRow(this);
        // Example: 7 buttons with rows 2 and columns 4 leaves 7 - 4 = 3 for this row.
        for (int column_id=0; column_id<(b.length-(rows-1)*columns); column_id++) {
            row.addView(b[i], btnParam);
            i++;
        }
        searchTable.addView(row, rowParam);

    }

    /**
     * On Android Q and later it plays the predefined click effect. On O through P it plays a 4 ms
     * one-shot at amplitude 255. Older versions use the plain millisecond vibrate call.
     */
    public final void vibrateShort() {
        long SHORTEST_VIBRATION_TIME = 4;
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            vibrator.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK));
        } else if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(SHORTEST_VIBRATION_TIME, 255));
        } else {
            vibrator.vibrate(SHORTEST_VIBRATION_TIME);
        }
    }


    // ListView クリック時
    public class SearchItemLongClickListener implements AdapterView.OnItemLongClickListener {
        /**
         * Opens the row's textage URL with ACTION_VIEW, or shows a toast when textage is null or
         * empty. Returning true consumes the long press so no click is also delivered.
         */
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            LaneData lane = (LaneData) parent.getItemAtPosition(position);
            String textage = lane.textage;
            if (textage == null || textage.equals("")) {
                Toast.makeText(QuickSearchActivity.this,"譜面が登録されていません", Toast.LENGTH_LONG).show();
            } else {
                Uri uri = Uri.parse(lane.getTextageUrl());
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
            return true;
        }
    }
    /**
     * Hands the tapped row's LaneData to DetailsActivity under the "data" extra.
     */
    public class SearchItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            final Intent detailsIntent = new Intent(QuickSearchActivity.this, DetailsActivity.class);
            LaneData lane = (LaneData) parent.getItemAtPosition(position);
            detailsIntent.putExtra("data", lane);
            startActivity(detailsIntent);
        }
    }


    /**
     * Restores the panel, then undoes only the most recent filter by checking genre, artist,
     * title, level and difficulty in that order. It clears the first non-empty one and returns to
     * that step's first stage. With every filter empty the activity finishes. Example: difficulty
     * and level set, title empty: levelFilter is cleared, stage becomes 1 and the list is filtered
     * by difficulty alone.
     */
    @Override
    public void onBackPressed() {
        searchTable.setVisibility(View.VISIBLE);
        conditionsView.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) searchPanel.getLayoutParams();
        param.height = 0;
        param.weight = 0.5f;
        searchPanel.setLayoutParams(param);

        if (!genreInitialGlob.equals("")) { searchStage=6; genreInitialGlob=""; } else
        if (!artistInitialGlob.equals("")) { searchStage=4; artistInitialGlob=""; } else
        if (!titleInitialGlob.equals("")) { searchStage=2; titleInitialGlob=""; } else
        if (!levelFilter.equals("")) { searchStage=1; levelFilter=""; } else
        if (!difficultyFilter.equals("")) { searchStage=0; difficultyFilter="";} else
        { finish(); return; }
        // The search runs before the panel is redrawn; if it finds nothing, the toast appears and
        // the previous list stays while the panel is still redrawn.
        runSearch();
        refreshSearchPanel();
    }



    /**
     * Item 0 of the menu is treated as the best toggle and mirrors the "best" preference, default
     * true.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu.xmlの読込
        getMenuInflater().inflate(R.menu.quick_search_menu, menu);
        menu.getItem(0).setChecked(prefs.getBoolean("best", true));

        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.quickSearchMenuBest) {
            // Checkable menu items don't toggle themselves, so the new state is set here, saved
            // with apply and then used for a new search with the current filters.
            item.setChecked(!item.isChecked());
            SharedPreferences.Editor e = prefs.edit();
            e.putBoolean("best", item.isChecked());
            e.apply();
            runSearch();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Up navigation clears every filter at once and goes back to stage 0 with a fresh search; only
     * when already at stage 0 does it finish.
     */
    @Override
    public boolean onNavigateBack() {
        searchTable.setVisibility(View.VISIBLE);
        conditionsView.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) searchPanel.getLayoutParams();
        param.height = 0;
        param.weight = 0.5f;
        searchPanel.setLayoutParams(param);
        if (this.searchStage != 0) {
            difficultyFilter = "";
            levelFilter = "";
            titleInitialGlob = "";
            artistInitialGlob = "";
            genreInitialGlob = "";
            searchStage = 0;
            runSearch();
            refreshSearchPanel();
        } else {
            finish();
        }
        return super.onNavigateBack();
    }
}
