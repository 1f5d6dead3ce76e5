/*
 * Shows a paged list of chart play records for the SP or DP play style, filled by one SQL query
 * whose shape depends on the "state" extra: a filtered search, the plays since the last update, a
 * saved search, or the plays of one day. onCreate reads preferences and the intent and calls
 * loadResults to fill results. Once the window has focus, onWindowFocusChanged fixes linesPerPage
 * from the list height and calls showPage; after that, PagerClickListener slices results into
 * pageItems, each time behind a new ScoreListAdapter. The static template arrays are indexed by
 * the play_style preference (1 for SP, 2 for DP) and nested with String.format from the innermost
 * play subquery outward. The options menu can reload with the best mode toggled, open sort and
 * save dialogs handled by separate listener classes, share the results as images, or pass the last
 * executed SQL to StatisticsActivity.
 */
package com.dratavik.iidxviewer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.ui.LaneData;
import app.ui.ScoreListAdapter;
import app.ui.ShareImageTask;
import app.ui.SaveSearchSqlListener;
import app.ui.ListActivityNoOpListener;
import app.ui.ListDialogClickListener;
import app.ui.ListDialogAckClickListener;
import app.ui.SortDialogListener;
import app.ui.ImageGenerateListener;
import app.ui.PageJumpClickListener;
import app.ui.DatabaseHelper;
import app.ui.ThemedActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ListActivity extends ThemedActivity
{
    /**
     * Outermost projection, filled with the joined FROM clause built from joinTemplates; index 0
     * is empty so the play_style value indexes SP at 1 and DP at 2. sort_title prefixes digit-led
     * titles with '{' (code 123) and symbol-led or non-ASCII titles with '|' (124), so in
     * ascending order they come after every uppercase letter. A null miss_count becomes
     * Integer.MAX_VALUE, so missing counts sort as the largest. score_rate casts to REAL to avoid
     * integer division: 1600 ex_score on 1000 notes gives 1600 / 2000 = 0.8.
     */
    public final static String[] selectTemplates = { "",
            "SELECT SPchart.music_id, SPchart.difficulty, SPchart.revision, title, " + "CASE WHEN " + "unicode(title) < 48 THEN '|' || UPPER(title) "
                    // 記号先頭
                    + "WHEN unicode(title) < 58 THEN '{' || UPPER(title) " // 数字先頭
                    + "WHEN unicode(title) < 65 THEN '|' || UPPER(title) " // 記号先頭２(:;など)
                    + "WHEN unicode(title) > 122 THEN '|' || UPPER(title) ELSE UPPER(title) END AS sort_title, "
                    // 英数字以外の文字先頭
                    + "genre, artist, version, IFNULL(NULLIF(dif_bpm, ''), music.bpm) AS bpm, textage, included_version, deleted_version, level, notes, date, SPplay_data.ex_score, pgreat, great, IFNULL(miss_count, 2147483647) AS miss_count, clear_type, play_count, SPplay_data.play_version, CAST(SPplay_data.ex_score AS REAL) / CAST((notes * 2) AS REAL) AS score_rate, memo, option "
                    + "FROM (%s) " + "LEFT OUTER JOIN SPplay_memo ON SPplay_memo.music_id = SPchart.music_id AND SPplay_memo.difficulty = SPchart.difficulty",
            "SELECT DPchart.music_id, DPchart.difficulty, DPchart.revision, title, " + "CASE WHEN " + "unicode(title) < 48 THEN '|' || UPPER(title) "
                    // 記号先頭
                    + "WHEN unicode(title) < 58 THEN '{' || UPPER(title) " // 数字先頭
                    + "WHEN unicode(title) < 65 THEN '|' || UPPER(title) " // 記号先頭２(:;など)
                    + "WHEN unicode(title) > 122 THEN '|' || UPPER(title) ELSE UPPER(title) END AS sort_title, "
                    // 英数字以外の文字先頭
                    + "genre, artist, version, IFNULL(NULLIF(dif_bpm, ''), music.bpm) AS bpm, textage, included_version, deleted_version, level, notes, date, DPplay_data.ex_score, pgreat, great, IFNULL(miss_count, 2147483647) AS miss_count, clear_type, play_count, DPplay_data.play_version, CAST(DPplay_data.ex_score AS REAL) / CAST((notes * 2) AS REAL) AS score_rate, memo, option "
                    + "FROM (%s) " + "LEFT OUTER JOIN DPplay_memo ON DPplay_memo.music_id = DPchart.music_id AND DPplay_memo.difficulty = DPchart.difficulty" };
    /**
     * The first %s takes the music subquery limited to the selected version, the second takes a
     * play subquery from bestPlayJoins, bestPlayQueries or allPlayQueries. The INNER JOIN keeps
     * only songs with a chart at the same revision, and the LEFT OUTER JOIN keeps charts that were
     * never played, with null play columns.
     */
    public final static String[] joinTemplates = { "",
            "%s " + "INNER JOIN SPchart " + "ON music._id = SPchart.music_id AND music.revision = SPchart.revision " + "LEFT OUTER JOIN (%s) AS SPplay_data "
                    + "ON SPchart.music_id = SPplay_data.music_id AND SPchart.difficulty = SPplay_data.difficulty AND SPchart.revision = SPplay_data.revision ",
            "%s " + "INNER JOIN DPchart " + "ON music._id = DPchart.music_id AND music.revision = DPchart.revision " + "LEFT OUTER JOIN (%s) AS DPplay_data "
                    + "ON DPchart.music_id = DPplay_data.music_id AND DPchart.difficulty = DPplay_data.difficulty AND DPchart.revision = DPplay_data.revision " };
    /**
     * Best mode: each score column is aggregated separately over every play whose play_version is
     * at most the bound ? value, so date, ex_score, miss_count and clear_type may come from
     * different plays. Null miss counts become Integer.MAX_VALUE before MIN, so a recorded count
     * always wins over a missing one. The B join adds pgreat and great from a row whose ex_score
     * and play_version equal the aggregated ones.
     */
    public final static String[] bestPlayJoins = { "",
            "(" + "SELECT music_id, difficulty, revision, MAX(date) AS date, MAX(ex_score) AS ex_score, MIN(IFNULL(miss_count, 2147483647)) AS miss_count, "
                    + "MAX(clear_type) AS clear_type, MAX(play_count) AS play_count, MAX(play_version) AS play_version " + "FROM SPplay_data " + "WHERE play_version <= ? "
                    + "GROUP BY music_id, difficulty, revision " + ") AS SPplay_data " + "LEFT OUTER JOIN (" + "SELECT music_id, difficulty, revision, ex_score, "
                    + "pgreat, great, play_version " + "FROM (SELECT * FROM SPplay_data ORDER BY date ASC)" + "GROUP BY music_id, difficulty, revision, ex_score, play_version "
                    + ") AS B ON SPplay_data.music_id = B.music_id AND SPplay_data.difficulty = B.difficulty AND SPplay_data.revision = B.revision AND SPplay_data.ex_score = B.ex_score AND SPplay_data.play_version = B.play_version ",
            "(" + "SELECT music_id, difficulty, revision, MAX(date) AS date, MAX(ex_score) AS ex_score, MIN(IFNULL(miss_count, 2147483647)) AS miss_count, "
                    + "MAX(clear_type) AS clear_type, MAX(play_count) AS play_count, MAX(play_version) AS play_version " + "FROM DPplay_data " + "WHERE play_version <= ? "
                    + "GROUP BY music_id, difficulty, revision " + ") AS DPplay_data " + "LEFT OUTER JOIN (" + "SELECT music_id, difficulty, revision, ex_score, "
                    + "pgreat, great, play_version " + "FROM (SELECT * FROM DPplay_data ORDER BY date ASC)" + "GROUP BY music_id, difficulty, revision, ex_score, play_version "
                    + ") AS B ON DPplay_data.music_id = B.music_id AND DPplay_data.difficulty = B.difficulty AND DPplay_data.revision = B.revision AND DPplay_data.ex_score = B.ex_score AND DPplay_data.play_version = B.play_version " };
    /**
     * Non-best mode: only plays from exactly the bound play_version, one row per chart; with a
     * single MAX(date) in the SELECT, SQLite takes the other bare columns from the row holding
     * that maximum, so the values are from the latest play.
     */
    public final static String[] bestPlayQueries = { "",
            "SELECT music_id, difficulty, revision, MAX(date) AS date, ex_score, pgreat, great, miss_count, clear_type, play_count, play_version "
                    + "FROM SPplay_data " + "WHERE play_version = ? " + "GROUP BY SPplay_data.music_id, SPplay_data.difficulty",
            "SELECT music_id, difficulty, revision, MAX(date) AS date, ex_score, pgreat, great, miss_count, clear_type, play_count, play_version "
                    + "FROM DPplay_data " + "WHERE play_version = ? " + "GROUP BY DPplay_data.music_id, DPplay_data.difficulty", };
    /**
     * Every stored play row, without aggregation and without a ? placeholder, which is why the
     * update and history queries pass null arguments.
     */
    public final static String[] allPlayQueries = { "",
            "SELECT music_id, difficulty, revision, date, ex_score, pgreat, great, IFNULL(miss_count, 2147483647) AS miss_count, clear_type, play_count, play_version "
                    + "FROM SPplay_data ",
            "SELECT music_id, difficulty, revision, date, ex_score, pgreat, great, IFNULL(miss_count, 2147483647) AS miss_count, clear_type, play_count, play_version "
                    + "FROM DPplay_data " };
    /**
     * Application preferences, read again on every loadResults call, so changed settings such as
     * play_version apply on reload.
     */
    public SharedPreferences prefs;
    /**
     * "SP" or "DP"; it chooses the difficulty code offset and forms the key of the stored
     * last-update time.
     */
    public String playStyle;
    /**
     * Launching intent; its extras are read again on every loadResults call, so a reload after the
     * best toggle applies the same search criteria.
     */
    public Intent intent;
    /**
     * Query mode; the code handles "search", "update", "sql" and "history", and
     * onCreateOptionsMenu also uses it to hide items.
     */
    public String state;
    public ListView listView;
    /**
     * results holds every loaded row and is replaced on each load; pageItems is the slice on
     * screen and is the same list as results when everything fits on one page.
     */
    public ArrayList<LaneData> results;
    public List<LaneData> pageItems;
    /**
     * currentPage counts from 1; linesPerPage stays 0 until onWindowFocusChanged sets it, and
     * showPage divides by it.
     */
    public int currentPage, pageCount, linesPerPage;
    public TextView pageText;
    /**
     * Six entries alternating column name and direction; the direction text carries its own
     * leading space (for example " ASC") because the pairs are concatenated with no separator.
     */
    public String[] sortColumns;
    /**
     * sqlQuery holds the query without version filter and ORDER BY, so a new sort can reuse it;
     * lastSql is the full text last passed to rawQuery and is what the statistics screen receives.
     */
    public String sqlQuery, orderClause, lastSql;
    public ScoreListAdapter adapter;

    /**
     * Runs the first load before the layout is measured; the first page appears only after
     * onWindowFocusChanged knows how many rows fit.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        prefs = MyApp.getPreferences();
        // Play style 1 means SP and any other value DP; the same integer indexes the query
        // template arrays.
        playStyle = prefs.getInt("play_style", 1) == 1 ? "SP" : "DP";

        // ページャーのボタン
        final Button btFirstPage = findViewById(R.id.btFirstList);
        final Button btPrevPage = findViewById(R.id.btPrevList);
        final Button btNextPage = findViewById(R.id.btNextList);
        final Button btLastPage = findViewById(R.id.btLastList);
        pageText = findViewById(R.id.tvCurrentPage);
        // Each view gets its own PagerClickListener, but onClick switches on the view id, so every
        // instance handles every pager view in the same way.
        btFirstPage.setOnClickListener(new PagerClickListener());
        btPrevPage.setOnClickListener(new PagerClickListener());
        btNextPage.setOnClickListener(new PagerClickListener());
        btLastPage.setOnClickListener(new PagerClickListener());
        pageText.setOnClickListener(new PagerClickListener());

        listView = findViewById(R.id.lvListActivity);
        // リスト項目をクリックしたときの処理
        listView.setOnItemClickListener(new ItemClickHandler());
        // リスト項目の長押しを登録
        if (prefs.getBoolean("TexTage_long", false))
        {
            // Long press opens the chart page only when the TexTage_long preference is on;
            // otherwise no long-click handler is set.
            listView.setOnItemLongClickListener(new ItemLongClickHandler());
        }
        (findViewById(R.id.llListControl)).getLayoutParams().height = MyApp.dpToPx(Integer.parseInt(
                prefs.getString("list_pager_height", "56")));

        // 他のActivityで設定されたデータを取得
        intent = getIntent();
        // The state extra decides which query loadResults builds and which menu items are shown.
        state = intent.getStringExtra("state");
        // Default sort from preferences, stored as column/direction pairs by looking up the saved
        // indices in the SearchActivity arrays; "search" replaces them with the intent's "sort"
        // extra, and "sql" with the saved row's values.
        sortColumns = new String[6];
        sortColumns[0] = SearchActivity.SORT_COLUMNS[Integer.parseInt(prefs.getString("sort1st_column", "0"))];
        sortColumns[1] = SearchActivity.SORT_ORDERS[Integer.parseInt(prefs.getString("sort1st_direction", "0"))];
        sortColumns[2] = SearchActivity.SORT_COLUMNS[Integer.parseInt(prefs.getString("sort2nd_column", "0"))];
        sortColumns[3] = SearchActivity.SORT_ORDERS[Integer.parseInt(prefs.getString("sort2nd_direction", "0"))];
        sortColumns[4] = SearchActivity.SORT_COLUMNS[Integer.parseInt(prefs.getString("sort3rd_column", "0"))];
        sortColumns[5] = SearchActivity.SORT_ORDERS[Integer.parseInt(prefs.getString("sort3rd_direction", "0"))];
        // true lets the chosen query set its own ORDER BY; the best toggle passes false instead.
        loadResults(true);
        // With "max" every row fits on one page, so the pager bar has no use and is hidden.
        if (prefs.getString("line_per_page", "auto").equals("max"))
        {
            findViewById(R.id.llListControl).setVisibility(View.GONE);
        }

        // An empty result closes the screen right away after a toast; the update mode gets its own
        // message and every other mode the search message.
        if (results.size() == 0)
        {
            String toast;
            switch (state)
            {
                case "update":
                    toast = "今回の更新はありませんでした。";
                    break;
                default:
                    toast = "検索結果がありません。";
            }
            Toast.makeText(this, toast, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    // 状態に応じたSQL文を作成して結果を読み込む
    public final void loadResults(boolean rewriteSort)
    {
        // With a null state no query runs. Each mode builds its query as play subquery, then join
        // with the music and chart tables, then the column projection, then the DJ level and DJ
        // point wrapper, adds its own WHERE and ORDER BY, and replaces results with the rows it
        // reads. Only "search" and "sql" look at rewriteSort.
        if (state != null)
        {
            SQLiteDatabase db;
            switch (state)
            {
                case ("search"):
                {
                    // The database is closed in the finally block below once the rows are read.
                    db = MyApp.getDbHelper().getWritableDatabase();

                    // BEST範囲、スタイルによる使用するjoinを選択
                    sqlQuery = prefs.getBoolean("best", true) ? bestPlayJoins[prefs.getInt("play_style", 1)] : bestPlayQueries[prefs.getInt("play_style",
                            1)];
                    // バージョンフィルタ
                    final String max = "((" + "SELECT _id, MAX(revision) AS revision "
                            + "FROM music " + "WHERE included_version <= %s "
                            + "GROUP BY _id " + ") AS A "
                            + "LEFT OUTER JOIN music ON A._id = music._id AND A.revision = music.revision)";
                    // The play_version preference text goes unquoted into included_version <= %s,
                    // so for each song the highest revision included up to that version is chosen
                    // before the join.
                    sqlQuery = String.format(joinTemplates[prefs.getInt("play_style", 1)], String.format(
                            max, prefs.getString("play_version", "32")), sqlQuery);
                    // miss count、クリア、スコア率などの表現
                    sqlQuery = String.format(selectTemplates[prefs.getInt("play_style", 1)], sqlQuery);
                    // DJレベル、DJポイントを付加
                    sqlQuery = String.format("SELECT *, ex_score * (100 + CASE clear_type WHEN 7 THEN 30 WHEN 6 THEN 25 WHEN 5 THEN 20 WHEN 4 THEN 15 WHEN 3 THEN 10 ELSE 0 END + CASE dj_level WHEN 8 THEN 20 WHEN 7 THEN 15 WHEN 6 THEN 10 ELSE 0 END ) / 10000.0 AS dj_point FROM ( SELECT *, CASE WHEN 8.0/9.0 <= score_rate THEN 8 WHEN 7.0/9.0 <= score_rate THEN 7 WHEN 6.0/9.0 <= score_rate THEN 6 WHEN 5.0/9.0 <= score_rate THEN 5 WHEN 4.0/9.0 <= score_rate THEN 4 WHEN 3.0/9.0 <= score_rate THEN 3 WHEN 2.0/9.0 <= score_rate THEN 2 ELSE 1 END AS dj_level FROM (%s))",
                            sqlQuery);
                    // 条件部分作成
                    final StringBuilder where_range = new StringBuilder(sqlQuery);
                    // sqlQuery now also has dj_level, which counts score_rate in ninths (0.9 is at
                    // least 8/9 and gives 8; below 2/9 gives 1), and dj_point = ex_score × (100 +
                    // clear bonus + level bonus) / 10000. Example: ex_score 1800, clear_type 5
                    // (+20), dj_level 8 (+20) gives 1800 × 140 / 10000 = 25.2. The text, column
                    // and match arrays are parallel, one entry per search field, indexed by the
                    // same i.
                    final String[] text = intent.getStringArrayExtra("text");
                    final String[] column = intent.getStringArrayExtra("column");
                    final String[] match_values = intent.getStringArrayExtra("match");
                    final String selectedOperator = intent.getStringExtra("logical");
                    // Opens one parenthesised group for all the field conditions, joined by the
                    // chosen logical operator; the difficulty, level, DJ level, clear and version
                    // filters are then appended as AND clauses.
                    where_range.append("WHERE (");
                    // 検索欄の数だけ条件を作る
                    for (int i = 0; i < text.length; i++)
                    {
                        where_range.append("(");
                        // The match mode only decides where % goes around the text; SQLite's LIKE
                        // ignores case for ASCII letters by default.
                        switch (match_values[i])
                        {
                            case "Starts": // 前方一致
                                // escapeQuote doubles single quotes so the text stays inside the
                                // quoted literal: O'Neil becomes O''Neil.
                                where_range.append(column[i]).append(" LIKE'").append(escapeQuote(
                                        text[i])).append("%'");
                                break;
                            case "Partial": // 部分一致
                                where_range.append(column[i]).append(" LIKE'%").append(escapeQuote(
                                        text[i])).append("%'");
                                break;
                            case "Backward": // 後方一致
                                where_range.append(column[i]).append(" LIKE'%").append(escapeQuote(
                                        text[i])).append("'");
                                break;
                            case "Perfect": // 完全一致
                                where_range.append(column[i]).append(" LIKE'").append(escapeQuote(
                                        text[i])).append("'");
                                break;
                        }
                        // 未入力時にnullもリストに含むか
                        if (text[i].equals(""))
                        {
                            where_range.append("OR ").append(column[i]).append(" IS NULL)");
                        }
                        else
                        {
                            where_range.append(")");
                        }
                        // The operator follows every group, including the last one, and is
                        // stripped after the loop.
                        where_range.append(selectedOperator); // and/orのチェック表記
                    }
                    // With two fields the builder ends with the operator after the second group;
                    // removing selectedOperator.length() characters drops it before ")" closes the
                    // group opened by "WHERE (".
                    where_range.delete(where_range.length() - selectedOperator.length(),
                            where_range.length()).append(")");

                    // 以下共通
                    // 難易度
                    final StringBuilder where_diff = new StringBuilder();
                    // All boxes checked or none checked adds no filter; only a mixed selection
                    // limits the rows.
                    final boolean[] checked_difficulty = intent.getBooleanArrayExtra("difficulty");
                    if (!isUniform(checked_difficulty))
                    {
                        where_diff.append("AND difficulty IN(");
                        int offset;
                        // Difficulty codes are offset by style: SP checkboxes [false, true, false,
                        // true] give IN(12,14), and DP would give IN(22,24).
                        if (playStyle.equals("SP"))
                        {
                            offset = 10;
                        }
                        else
                        {
                            offset = 20;
                        }
                        for (int i = 0; i < checked_difficulty.length; i++)
                        {
                            if (checked_difficulty[i])
                            {
                                where_diff.append(offset + i + 1).append(",");
                            }
                        }
                        // Drops the trailing comma; a mixed array holds at least one true, so
                        // there is always a comma to remove.
                        where_diff.delete(where_diff.length() - 1, where_diff.length()).append(")");
                    }

                    // レベル
                    final StringBuilder where_level = new StringBuilder();
                    // Checkbox index i stands for level i + 1, so the first two boxes give
                    // IN(1,2).
                    final boolean[] levelBoolean = intent.getBooleanArrayExtra("level");
                    if (!isUniform(levelBoolean))
                    {
                        where_level.append("AND level IN(");
                        for (int i = 0; i < levelBoolean.length; i++)
                        {
                            if (levelBoolean[i])
                            {
                                where_level.append(i + 1).append(",");
                            }
                        }
                        where_level.delete(where_level.length() - 1, where_level.length()).append(")");
                    }

                    // DJレベル
                    final StringBuilder where_dj_level = new StringBuilder();
                    // Boxes run from the highest DJ level down: index 0 is 8 and index 7 is 1, the
                    // same 1–8 range computed in the query wrapper.
                    final boolean[] checked_dj_level = intent.getBooleanArrayExtra("dj_level");
                    if (!isUniform(checked_dj_level))
                    {
                        where_dj_level.append("AND dj_level IN(");
                        for (int i = 0; i < checked_dj_level.length; i++)
                        {
                            if (checked_dj_level[i])
                            {
                                where_dj_level.append(8 - i).append(",");
                            }
                        }
                        where_dj_level.delete(where_dj_level.length() - 1, where_dj_level.length()).append(")");
                    }

                    // クリアタイプ
                    final StringBuilder where_clear = new StringBuilder();
                    // Clear types are also reversed, with index i standing for 7 - i. Box 7 (value
                    // 0) also matches null clear types, meaning charts with no play, so the IN
                    // list is wrapped: boxes 0 and 7 give AND(clear_type IN(7,0)OR clear_type IS
                    // NULL). The array needs at least eight entries because index 7 is read
                    // directly.
                    final boolean[] clear_type = intent.getBooleanArrayExtra("clear_type");
                    if (!isUniform(clear_type))
                    {
                        where_clear.append(clear_type[7] ? "AND(clear_type IN(" : "AND clear_type IN(");
                        for (int i = 0; i < clear_type.length; i++)
                        {
                            if (clear_type[i])
                            {
                                where_clear.append(7 - i).append(",");
                            }
                        }
                        where_clear.delete(where_clear.length() - 1, where_clear.length()).append(")");
                        if (clear_type[7])
                        {
                            where_clear.append("OR clear_type IS NULL)");
                        }
                    }

                    // バージョン
                    final StringBuilder where_version = new StringBuilder();
                    // Version boxes map to their own zero-based index, without an offset.
                    final boolean[] checked_versions = intent.getBooleanArrayExtra("version");
                    if (!isUniform(checked_versions))
                    {
                        where_version.append("AND version IN(");
                        for (int i = 0; i < checked_versions.length; i++)
                        {
                            if (checked_versions[i])
                            {
                                where_version.append(i).append(",");
                            }
                        }
                        where_version.delete(where_version.length() - 1, where_version.length()).append(")");
                    }

                    // where文を連結
                    sqlQuery = where_range.append(where_diff).append(where_level).append(where_dj_level).append(where_clear).append(where_version).toString();

                    // ソート設定を取得
                    sortColumns = intent.getStringArrayExtra("sort");
                    // orderClause is rebuilt only on the first load; a reload with rewriteSort
                    // false keeps the ORDER BY set earlier, for example by the sort dialog, even
                    // though sortColumns has just been read again from the intent.
                    if (rewriteSort && sortColumns != null)
                    {
                        // Pairs are joined directly, e.g. {"level", " DESC", ...} gives "ORDER BY
                        // level DESC,...". It has no leading space because version_filter ends
                        // with one.
                        orderClause = "ORDER BY " + sortColumns[0] + sortColumns[1] + "," + sortColumns[2] + sortColumns[3] + "," + sortColumns[4] + sortColumns[5];
                    }

                    // バージョンフィルタ
                    String version_filter = ("AND version <= " + prefs.getString("play_version", "32") + " ");
                    // 削除楽曲を表示するか
                    if (!prefs.getBoolean("show_delete_music", false))
                    {
                        // Keeps only songs still present in the selected version unless the user
                        // chose to see deleted songs.
                        version_filter += ("AND deleted_version > " + prefs.getString("play_version",
                                "32") + " ");
                    }
                    // A new list is built on each run; the adapter on screen keeps the old list
                    // until showPage sets a new one.
                    results = new ArrayList<>();
                    Cursor cursor;
                    try
                    {
                        // The single argument fills the ? placeholder in the play subquery; both
                        // the best and non-best templates have exactly one.
                        cursor = db.rawQuery(sqlQuery + version_filter + orderClause, new String[]{prefs.getString("play_version", "32")});
                        // Set after rawQuery returns, so lastSql changes only when the query was
                        // accepted.
                        lastSql = sqlQuery + version_filter + orderClause;
                        while (cursor.moveToNext())
                        {
                            results.add(new LaneData(cursor));
                        }
                        cursor.close();
                    }
                    finally
                    {
                        db.close();
                    }

                    // The title shows the result count followed by the counter word 件.
                    setTitle(getString(R.string.search_result) + results.size() + "件");
                    break;
                }

                case ("update"):
                    // Plays dated on or after the stored last-update time for this style, e.g. key
                    // SP_update_date; the default 0 lets every play qualify.
                    final long prevUpdate = prefs.getLong(playStyle + "_update_date", 0);
                    // Uses every play row rather than a per-chart best, so each play since the
                    // last update is checked on its own.
                    sqlQuery = allPlayQueries[prefs.getInt("play_style", 1)];
                    sqlQuery = String.format(joinTemplates[prefs.getInt("play_style", 1)], String.format(
                            "((" + "SELECT _id, MAX(revision) AS revision "
                                    + "FROM music " + "WHERE included_version <= %s "
                                    + "GROUP BY _id " + ") AS A "
                                    + "LEFT OUTER JOIN music ON A._id = music._id AND A.revision = music.revision)",
                            prefs.getString("play_version", "32")), sqlQuery);
                    sqlQuery = String.format(selectTemplates[prefs.getInt("play_style", 1)], sqlQuery);
                    // DJレベル、DJポイントを付加
                    sqlQuery = String.format("SELECT *, ex_score * (100 + CASE clear_type WHEN 7 THEN 30 WHEN 6 THEN 25 WHEN 5 THEN 20 WHEN 4 THEN 15 WHEN 3 THEN 10 ELSE 0 END + CASE dj_level WHEN 8 THEN 20 WHEN 7 THEN 15 WHEN 6 THEN 10 ELSE 0 END ) / 10000.0 AS dj_point FROM ( SELECT *, CASE WHEN 8.0/9.0 <= score_rate THEN 8 WHEN 7.0/9.0 <= score_rate THEN 7 WHEN 6.0/9.0 <= score_rate THEN 6 WHEN 5.0/9.0 <= score_rate THEN 5 WHEN 4.0/9.0 <= score_rate THEN 4 WHEN 3.0/9.0 <= score_rate THEN 3 WHEN 2.0/9.0 <= score_rate THEN 2 ELSE 1 END AS dj_level FROM (%s))",
                            sqlQuery);
                    // Dates are compared as numbers with the stored long; the WHERE applies to the
                    // outer query's date column.
                    sqlQuery = sqlQuery + "WHERE date >= " + prevUpdate;
                    // Always rebuilt from sortColumns in this mode, whatever rewriteSort is; the
                    // leading space separates it from the number that ends sqlQuery.
                    orderClause = " ORDER BY " + sortColumns[0] + sortColumns[1] + "," + sortColumns[2] + sortColumns[3] + "," + sortColumns[4] + sortColumns[5];
                    db = MyApp.getDbHelper().getReadableDatabase();
                    results = new ArrayList<>();
                    try
                    {
                        // No ? placeholders remain in this query, so no arguments are bound.
                        Cursor cursor = db.rawQuery(sqlQuery + orderClause, null);
                        lastSql = sqlQuery + orderClause;
                        // Each play row becomes a LaneData, and it is kept only when LaneData
                        // reports it as improved or without a previous record under the current
                        // best setting; mergePrevious runs on every kept row before it is added.
                        boolean best = prefs.getBoolean("best", true);
                        while (cursor.moveToNext())
                        {
                            LaneData lane = new LaneData(cursor);
                            if (lane.isImproved(best) || lane.hasNoPrevious(best))
                            {
                                lane.mergePrevious(best);
                                results.add(lane);
                            }
                        }
                        cursor.close();
                    }
                    finally
                    {
                        db.close();
                    }
                    setTitle("今回の更新　" + results.size() + "件");
                    break;

                case ("sql"):
                    // Saved searches are looked up by play style and the "id" extra, which
                    // defaults to 0.
                    final DatabaseHelper helper = MyApp.getDbHelper();
                    db = helper.getReadableDatabase();
                    final String selectSearchSQL =
                            "SELECT * FROM search_sql WHERE play_style = " + prefs.getInt("play_style", 1) + " AND _id = " + intent.getIntExtra("id",
                                    0);
                    Cursor cursor;
                    try
                    {
                        // A missing row leaves the cursor empty; sqlQuery and sortColumns then
                        // keep their earlier values.
                        cursor = db.rawQuery(selectSearchSQL, null);
                        // すでにindexは-1(BOF)にあるためcursor(項目のindex)移動を行う
                        if (cursor.moveToNext())
                        {
                            // Same chain as the search mode, so the saved text filters the same
                            // column set.
                            sqlQuery = prefs.getBoolean("best", true) ? bestPlayJoins[prefs.getInt("play_style", 1)] : bestPlayQueries[prefs.getInt(
                                    "play_style", 1)];
                            sqlQuery = String.format(joinTemplates[prefs.getInt("play_style", 1)], String.format(
                                    "((" + "SELECT _id, MAX(revision) AS revision "
                                            + "FROM music " + "WHERE included_version <= %s "
                                            + "GROUP BY _id " + ") AS A "
                                            + "LEFT OUTER JOIN music ON A._id = music._id AND A.revision = music.revision)",
                                    prefs.getString("play_version", "32")), sqlQuery);
                            sqlQuery = String.format(selectTemplates[prefs.getInt("play_style", 1)], sqlQuery);
                            // DJレベル、DJポイントを付加
                            sqlQuery = String.format("SELECT *, ex_score * (100 + CASE clear_type WHEN 7 THEN 30 WHEN 6 THEN 25 WHEN 5 THEN 20 WHEN 4 THEN 15 WHEN 3 THEN 10 ELSE 0 END + CASE dj_level WHEN 8 THEN 20 WHEN 7 THEN 15 WHEN 6 THEN 10 ELSE 0 END ) / 10000.0 AS dj_point FROM ( SELECT *, CASE WHEN 8.0/9.0 <= score_rate THEN 8 WHEN 7.0/9.0 <= score_rate THEN 7 WHEN 6.0/9.0 <= score_rate THEN 6 WHEN 5.0/9.0 <= score_rate THEN 5 WHEN 4.0/9.0 <= score_rate THEN 4 WHEN 3.0/9.0 <= score_rate THEN 3 WHEN 2.0/9.0 <= score_rate THEN 2 ELSE 1 END AS dj_level FROM (%s))",
                                    sqlQuery);
                            // The stored sql text is appended after a space and supplies the
                            // filter part of the query.
                            sqlQuery = sqlQuery + " " + cursor.getString(cursor.getColumnIndex(
                                    "sql"));
                            // The saved sort replaces the current one only on a full load; on a
                            // best toggle the current order stays.
                            if (rewriteSort)
                            {
                                sortColumns = new String[6];
                                sortColumns[0] = cursor.getString(cursor.getColumnIndex("sort0"));
                                sortColumns[1] = cursor.getString(cursor.getColumnIndex("sort1"));
                                sortColumns[2] = cursor.getString(cursor.getColumnIndex("sort2"));
                                sortColumns[3] = cursor.getString(cursor.getColumnIndex("sort3"));
                                sortColumns[4] = cursor.getString(cursor.getColumnIndex("sort4"));
                                sortColumns[5] = cursor.getString(cursor.getColumnIndex("sort5"));
                            }
                        }
                        cursor.close();
                    }
                    catch (SQLiteException e)
                    {
                        // On a SQLite error the search_sql table is rebuilt through the helper,
                        // and the method goes on to the result query below.
                        helper.rebuildSearchSql();
                    }
                    results = new ArrayList<>();
                    // Starts with a space and AND because it follows the saved filter text.
                    String version_filter = " AND version <= " + prefs.getString("play_version", "32");
                    // 削除楽曲を表示するか
                    if (!prefs.getBoolean("show_delete_music", false))
                    {
                        version_filter += " AND deleted_version > " + prefs.getString("play_version",
                                "32");
                    }
                    // Built from sortColumns, which hold the saved sort or the earlier values if
                    // none were read.
                    orderClause = " ORDER BY " + sortColumns[0] + sortColumns[1] + "," + sortColumns[2] + sortColumns[3] + "," + sortColumns[4] + sortColumns[5];
                    try
                    {
                        // The ? placeholder in the play subquery is bound to the selected
                        // play_version, as in the search mode.
                        cursor = db.rawQuery(sqlQuery + version_filter + orderClause, new String[]{prefs.getString(
                                "play_version", "32")});
                        lastSql = sqlQuery + version_filter + orderClause;
                        while (cursor.moveToNext())
                        {
                            results.add(new LaneData(cursor));
                        }
                        cursor.close();
                    }
                    finally
                    {
                        db.close();
                    }
                    setTitle(getString(R.string.search_result) + results.size() + "件");
                    break;

                case ("history"):
                    // Start of the day in epoch milliseconds, passed by the caller.
                    final long date = intent.getLongExtra("date", 0);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(date);
                    // Adding one calendar day gives the end of the window, so a day with a clock
                    // change still spans that whole day.
                    calendar.add(Calendar.DATE, 1);
                    long date_end = calendar.getTimeInMillis();
                    // The formatter is used only to log the window bounds.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm",
                            Locale.JAPANESE);
                    Log.i("DATE START", sdf.format(date));
                    Log.i("DATE END", sdf.format(date_end));

                    sqlQuery = allPlayQueries[prefs.getInt("play_style", 1)];
                    sqlQuery = String.format(joinTemplates[prefs.getInt("play_style", 1)], String.format(
                            "((" + "SELECT _id, MAX(revision) AS revision "
                                    + "FROM music " + "WHERE included_version <= %s "
                                    + "GROUP BY _id " + ") AS A "
                                    + "LEFT OUTER JOIN music ON A._id = music._id AND A.revision = music.revision)",
                            prefs.getString("play_version", "32")), sqlQuery);
                    sqlQuery = String.format(selectTemplates[prefs.getInt("play_style", 1)], sqlQuery);
                    // DJレベル、DJポイントを付加
                    sqlQuery = String.format("SELECT *, ex_score * (100 + CASE clear_type WHEN 7 THEN 30 WHEN 6 THEN 25 WHEN 5 THEN 20 WHEN 4 THEN 15 WHEN 3 THEN 10 ELSE 0 END + CASE dj_level WHEN 8 THEN 20 WHEN 7 THEN 15 WHEN 6 THEN 10 ELSE 0 END ) / 10000.0 AS dj_point FROM ( SELECT *, CASE WHEN 8.0/9.0 <= score_rate THEN 8 WHEN 7.0/9.0 <= score_rate THEN 7 WHEN 6.0/9.0 <= score_rate THEN 6 WHEN 5.0/9.0 <= score_rate THEN 5 WHEN 4.0/9.0 <= score_rate THEN 4 WHEN 3.0/9.0 <= score_rate THEN 3 WHEN 2.0/9.0 <= score_rate THEN 2 ELSE 1 END AS dj_level FROM (%s))",
                            sqlQuery);
                    // Half-open window: plays at the start instant are included, plays at the next
                    // day's start are not.
                    sqlQuery = sqlQuery + "WHERE ( date >= " + date + " AND date < "
                            + date_end + " ) ";
                    orderClause = " ORDER BY " + sortColumns[0] + sortColumns[1] + "," + sortColumns[2] + sortColumns[3] + "," + sortColumns[4] + sortColumns[5];
                    db = MyApp.getDbHelper().getReadableDatabase();
                    results = new ArrayList<>();
                    try
                    {
                        Cursor cursor_history = db.rawQuery(sqlQuery + orderClause, null);
                        lastSql = sqlQuery + orderClause;
                        // Same keep-and-merge rule as the update mode, so only plays that LaneData
                        // reports as improved or without a previous record are shown.
                        boolean best = prefs.getBoolean("best", true);
                        while (cursor_history.moveToNext())
                        {
                            LaneData lane = new LaneData(cursor_history);
                            if (lane.isImproved(best) || lane.hasNoPrevious(best))
                            {
                                lane.mergePrevious(best);
                                results.add(lane);
                            }
                        }
                        cursor_history.close();
                    }
                    finally
                    {
                        db.close();
                    }
                    // The title is the day in the resource date format followed by the count.
                    SimpleDateFormat headerFormat = new SimpleDateFormat(getString(R.string.update_date_format),
                            Locale.JAPANESE);
                    setTitle(headerFormat.format(new Date(date)) + results.size() + "件");
                    break;
            }
        }

        // The bundle below is sent to analytics and records how the list was produced.
        final Bundle bundle = new Bundle();
        bundle.putString("play_style", playStyle);
        // Matches lazily from the first "((" to the first "))". Searching only after the last
        // WHERE skips the WHERE clauses of the inner subqueries, which come earlier in the string,
        // so for a search this is the field condition group, e.g. ((title LIKE'%a%')).
        final Pattern pattern = Pattern.compile("\\(\\(.+?\\)\\)");
        // 検索ワードがwhere以降に検索するカラムのキーワードごとの条件が格納(先頭の括弧x2つの内部内容)
        final Matcher matcher = pattern.matcher(sqlQuery.substring(sqlQuery.lastIndexOf("WHERE")));
        if (matcher.find())
        {
            final String match = matcher.group();
            // Only the first 100 characters are kept, so long filters are cut off.
            final int length = Math.min(match.length(), 100);
            bundle.putString("SQL_text", match.substring(0, length));
        }
        // Each IN list found in the query is recorded under its own key, e.g. SQL_difficulty =
        // "difficulty IN(12,14)".
        final String[] keys = {"difficulty", "level", "dj_level", "clear_type", "version"};
        for (String key : keys)
        {
            final Matcher matcher_multiple = Pattern.compile(key + " " + "IN\\(.+?\\)").matcher(sqlQuery);
            if (matcher_multiple.find())
                bundle.putString("SQL_" + key, matcher_multiple.group());
        }
        // The sort, best flag, mode and result count are recorded along with the filters.
        bundle.putString("SQL_sort", orderClause);
        bundle.putBoolean("best", prefs.getBoolean("best", true));
        bundle.putString("state", state);
        bundle.putInt("result_size", results.size());
        // 検索イベントを記録
        MyApp.getAnalytics().logEvent("search", bundle);
    }

    /**
     * True for null, an empty or one-element array, or arrays whose entries are all the same;
     * loadResults adds a filter only when this is false. Example: {true, true} gives true and
     * {true, false} gives false.
     */
    public final boolean isUniform(boolean[] booleans)
    {
        if (booleans == null)
        {
            return true;
        }
        for (int i = 1; i < booleans.length; i++)
        {
            if (booleans[0] != booleans[i])
            {
                return false;
            }
        }
        return true;
    }

    // SQL文字列中のシングルクォートをエスケープ
    public final String escapeQuote(String text)
    {
        // Doubling is how SQL writes a quote inside a string literal.
        return text.replace("'", "''");
    }

    /**
     * Menu items are addressed by position in list_menu, so reordering the menu resource changes
     * which item each call affects.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.list_menu, menu);
        // 更新リストや履歴では要らないボタン
        switch (state)
        {
            // Update and history lists hide the items at positions 1 and 3 and show position 2.
            case "update":
            case "history":
                menu.getItem(1).setVisible(false);
                menu.getItem(2).setVisible(true);
                menu.getItem(3).setVisible(false);
                break;
        }
        // Above 1000 results the item at position 2 is hidden in every mode.
        if (results.size() > 1000)
        {
            menu.getItem(2).setVisible(false);
        }
        // Position 4 shows the best preference as its checked state.
        menu.getItem(4).setChecked(prefs.getBoolean("best", true));
        return super.onCreateOptionsMenu(menu);
    }

    // メニューを選択したときの処理
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every branch then falls through to the superclass call at the end.
        switch (item.getItemId())
        {
            case R.id.listMenuBest:
                // Flips the check, stores it as the new best preference, reloads without replacing
                // the sort, and shows page 1 with the current linesPerPage.
                item.setChecked(!item.isChecked());
                prefs.edit().putBoolean("best", item.isChecked()).apply();
                loadResults(false);
                showPage();
                break;

            case R.id.listMenuSort:
                // Three rows from buildSortRow, stacked vertically, one for each sort level.
                final LinearLayout layout = new LinearLayout(ListActivity.this);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.addView(buildSortRow(1));
                layout.addView(buildSortRow(2));
                layout.addView(buildSortRow(3));
                final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layout.setPadding(MyApp.dpToPx(4), MyApp.dpToPx(8), MyApp.dpToPx(4), MyApp.dpToPx(4));
                layout.setLayoutParams(layoutParams);
                // Spinners are found by child position: buildSortRow adds the label at 0, the
                // column spinner at 1 and the direction spinner at 2.
                final Spinner a_sort_spinner = (Spinner) ((LinearLayout) layout.getChildAt(0)).getChildAt(1);
                final Spinner b_sort_spinner = (Spinner) ((LinearLayout) layout.getChildAt(1)).getChildAt(1);
                final Spinner c_sort_spinner = (Spinner) ((LinearLayout) layout.getChildAt(2)).getChildAt(1);
                final Spinner a_order_spinner = (Spinner) ((LinearLayout) layout.getChildAt(0)).getChildAt(2);
                final Spinner b_order_spinner = (Spinner) ((LinearLayout) layout.getChildAt(1)).getChildAt(2);
                final Spinner c_order_spinner = (Spinner) ((LinearLayout) layout.getChildAt(2)).getChildAt(2);
                int[] sortIndices = new int[6];
                // Even entries are column names, turned into spinner positions; any other name
                // gives position 0. The positions must follow the order of the sort_list array
                // resource.
                for (int i = 0; i < 6; i = i + 2)
                {
                    switch (sortColumns[i])
                    {
                        case "level":
                            sortIndices[i] = 1;
                            break;
                        case "bpm":
                            sortIndices[i] = 2;
                            break;
                        case "difficulty":
                            sortIndices[i] = 3;
                            break;
                        case "clear_type":
                            sortIndices[i] = 4;
                            break;
                        case "score_rate":
                            sortIndices[i] = 5;
                            break;
                        case "miss_count":
                            sortIndices[i] = 6;
                            break;
                        case "dj_point":
                            sortIndices[i] = 7;
                            break;
                        case "date":
                            sortIndices[i] = 8;
                            break;
                        default:
                            sortIndices[i] = 0;
                            break;
                    }
                }
                // Odd entries are directions: " ASC" selects position 0 and any other value
                // position 1.
                for (int i = 1; i < 6; i = i + 2)
                {
                    if (sortColumns[i].equals(" ASC"))
                    {
                        sortIndices[i] = 0;
                    }
                    else
                    {
                        sortIndices[i] = 1;
                    }
                }
                a_sort_spinner.setSelection(sortIndices[0]);
                a_order_spinner.setSelection(sortIndices[1]);
                b_sort_spinner.setSelection(sortIndices[2]);
                b_order_spinner.setSelection(sortIndices[3]);
                c_sort_spinner.setSelection(sortIndices[4]);
                c_order_spinner.setSelection(sortIndices[5]);

                final AlertDialog.Builder sort_dialog = new AlertDialog.Builder(ListActivity.this);
                sort_dialog.setTitle(R.string.sort_dialog);
                sort_dialog.setView(layout);
                // The listener receives all six spinners so it can read the chosen values when OK
                // is pressed.
                final SortDialogListener sortDialogListener =
                        new SortDialogListener(ListActivity.this, a_sort_spinner, a_order_spinner,
                                b_sort_spinner, b_order_spinner, c_sort_spinner, c_order_spinner);
                sort_dialog.setPositiveButton("OK", sortDialogListener);
                sort_dialog.setNegativeButton("Cancel", ListDialogAckClickListener.INSTANCE);
                sort_dialog.show();
                break;

            case R.id.listMenuSave:
                // The EditText is passed to SaveSearchSqlListener, which reads the name when OK is
                // pressed.
                final EditText edit = new EditText(ListActivity.this);
                edit.setHint(R.string.name);
                edit.setInputType(InputType.TYPE_CLASS_TEXT);
                final AlertDialog.Builder save_dialog = new AlertDialog.Builder(ListActivity.this);
                save_dialog.setTitle(R.string.sql_save_dialog);
                save_dialog.setView(edit);
                final SaveSearchSqlListener saveSearchSqlListener = new SaveSearchSqlListener(
                        ListActivity.this, edit);
                save_dialog.setPositiveButton("OK", saveSearchSqlListener);
                save_dialog.setNegativeButton("Cancel", ListActivityNoOpListener.INSTANCE);
                save_dialog.show();
                break;

            case R.id.listMenuShare:
                // The task gets the full results, not the current page, along with the mode and
                // the launching intent.
                final ShareImageTask shareImageTask = new ShareImageTask(ListActivity.this,
                        results, state,
                        intent);
                // The limit is image_split_limit × 100 rows: the default "4" asks for confirmation
                // above 400 results.
                if (results.size() > Integer.parseInt(prefs.getString("image_split_limit", "4")) * 100)
                {
                    // 画像1枚あたり100件を超える場合は確認する
                    final AlertDialog.Builder column_dialog = new AlertDialog.Builder(ListActivity.this);
                    column_dialog.setMessage("画像1枚あたりの出力件数が100件を超えますが続けますか？画像生成にしばらくかかります。");
                    final ImageGenerateListener imageGenerateListener =
                            new ImageGenerateListener(ListActivity.this, shareImageTask);
                    column_dialog.setPositiveButton("OK", imageGenerateListener);
                    column_dialog.setNegativeButton("Cancel", ListDialogClickListener.INSTANCE);
                    column_dialog.show();
                }
                else
                {
                    // Between 201 rows and the limit, a short toast is shown because generation
                    // takes a while.
                    if (results.size() > 200)
                    {
                        Toast.makeText(ListActivity.this, "画像生成中です", Toast.LENGTH_SHORT).show();
                    }
                    shareImageTask.execute();
                }
                break;

            case R.id.listMenuStatistics:
                // The statistics screen gets the exact SQL last executed, including its ORDER BY.
                final Intent statistics = new Intent(this, StatisticsActivity.class);
                statistics.putExtra("sql", lastSql);
                startActivity(statistics);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public final LinearLayout buildSortRow(int number)
    {
        // Builds one labelled sort row; the order in which views are added is what
        // onOptionsItemSelected relies on when it reads the spinners by position.
        final TextView textView = new TextView(ListActivity.this);
        textView.setText("第" + number + "条件");
        final Spinner sort_spinner = new Spinner(ListActivity.this);
        final ArrayAdapter<String> sort_spinner_adapter = new ArrayAdapter<>(ListActivity.this,
                R.layout.spinner_item,
                getResources().getStringArray(R.array.sort_list));
        sort_spinner_adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        sort_spinner.setAdapter(sort_spinner_adapter);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weight 1 with width 0 lets the column spinner take all the width left by the label and
        // the direction spinner.
        layoutParams.weight = 1.0F;
        layoutParams.width = 0;
        final Spinner order_spinner = new Spinner(ListActivity.this);
        final ArrayAdapter<String> order_spinner_adapter = new ArrayAdapter<>(ListActivity.this,
                R.layout.spinner_item,
                getResources().getStringArray(R.array.sort_direction));
        order_spinner_adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        order_spinner.setAdapter(order_spinner_adapter);
        final LinearLayout container = new LinearLayout(ListActivity.this);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.addView(textView);
        container.addView(sort_spinner, layoutParams);
        container.addView(order_spinner);
        final LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        containerParams.setMargins(MyApp.dpToPx(8), MyApp.dpToPx(8), MyApp.dpToPx(4), MyApp.dpToPx(0));
        container.setLayoutParams(containerParams);
        return container;
    }

    // ウィンドウサイズから1ページの行数を求める
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // The list height is known only after layout, so the row count is worked out here and not
        // in onCreate.
        super.onWindowFocusChanged(hasFocus);
        // 1ページの行数が未設定のときだけ求める
        if (linesPerPage == 0)
        {
            // Runs only while linesPerPage is 0, so later focus changes keep the page size and
            // page.
            switch (prefs.getString("line_per_page", "auto"))
            {
                // 自動設定
                case "auto":
                    // A temporary adapter supplies the first row view, which is measured without
                    // limits to get one row's natural height.
                    adapter = new ScoreListAdapter(this, results, R.layout.search_list_row, "");
                    listView.setAdapter(adapter);
                    View list = adapter.getView(0, null, findViewById(R.id.lvListActivity));
                    list.measure(ListView.MeasureSpec.UNSPECIFIED, ListView.MeasureSpec.UNSPECIFIED);
                    // 高さを取得 (リストの高さ / 1行の高さ)
                    final int allHeight = findViewById(R.id.lvListActivity).getHeight();
                    final int row_height = list.getMeasuredHeight()
                            + listView.getDividerHeight();
                    // Integer division rounds down, so a partial row never counts: a 1600 px list
                    // with 150 px rows and a 2 px divider holds 1600 / 152 = 10 rows.
                    linesPerPage = allHeight / (row_height);
                    break;

                // 最大 (全件を1ページに表示)
                case "max":
                    // With Integer.MAX_VALUE the results are always fewer than linesPerPage, so
                    // showPage puts everything on page 1.
                    linesPerPage = Integer.MAX_VALUE;
                    break;

                // 手動設定
                case "input":
                    // Zero or negative input falls back to 20, which is also written back to the
                    // preference.
                    linesPerPage = Integer.parseInt(prefs.getString("line_per_page_input", "20"));
                    if (linesPerPage <= 0)
                    {
                        linesPerPage = 20;
                        prefs.edit().putString("line_per_page_input", "20").apply();
                    }
                    break;
            }
            // Runs only on the first calculation, right after linesPerPage gets its value.
            showPage();
        }
    }

    public final void showPage()
    {
        // Always returns to the first page, including after a reload from the best toggle.
        currentPage = 1;
        // ページ数を求める
        if (results.size() % linesPerPage == 0)
        {
            // Ceiling division: 45 rows at 20 per page gives 45 / 20 + 1 = 3 pages, and 40 rows
            // gives exactly 2.
            pageCount = results.size() / linesPerPage;
        }
        else
        {
            pageCount = results.size() / linesPerPage + 1;
        }
        // 件数が1ページ分より少なければ最初から全部表示、そうでなければ最初のページを表示
        if (results.size() < linesPerPage)
        {
            // Fewer rows than fit on a page: the whole list is shown as page 1 of 1.
            pageItems = results;
            pageText.setText("1 / 1");
        }
        else
        {
            // Copies the sublist so pageItems does not depend on results; with exactly
            // linesPerPage rows this branch runs and shows "1 / 1".
            pageItems = new ArrayList<>(results.subList(0, linesPerPage));
            final String pageLabel = "1 / " + pageCount;
            pageText.setText(pageLabel);
        }
        // The adapter receives the state so it can show rows according to the mode.
        adapter = new ScoreListAdapter(this, pageItems, R.layout.search_list_row, state);
        listView.setAdapter(adapter);
    }

    // 項目を長押ししたときの処理
    public class ItemLongClickHandler implements AdapterView.OnItemLongClickListener
    {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The item comes from the adapter, so it belongs to the current page.
            final LaneData item = (LaneData) (parent.getItemAtPosition(position));
            // A null or empty textage value means no chart page is known, so only a toast is
            // shown.
            if (item.textage == null || item.textage.equals(""))
            {
                Toast.makeText(ListActivity.this, "譜面が登録されていません", Toast.LENGTH_LONG).show();
            }
            else
            {
                final Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(item.getTextageUrl()));
                startActivity(intent);
            }
            // Returning true consumes the long press, so no normal click follows it.
            return true;
        }
    }

    // ListViewをクリックしたときの処理
    public class ItemClickHandler implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The selected LaneData is sent whole to DetailsActivity as the "data" extra.
            final Intent intent = new Intent(ListActivity.this, DetailsActivity.class);
            final LaneData currentItem = ( (LaneData) (parent.getItemAtPosition(position)) );
            intent.putExtra("data", currentItem);
            startActivity(intent);
        }
    }

    // ページ送り, pageTextクリック
    public class PagerClickListener implements View.OnClickListener
    {
        public final ListActivity listActivity = ListActivity.this;
        /**
         * Label text shared across clicks on this listener; it is rebuilt before each use.
         */
        public String pageLabel;

        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
                case R.id.btFirstList:
                    // Returns to page 1 and rebuilds the slice the same way showPage does.
                    currentPage = 1;
                    pageLabel = "1 / " + pageCount;
                    pageText.setText(pageLabel);
                    pageItems = (results.size() < linesPerPage) ? results : new ArrayList<>(results.subList(0, linesPerPage));
                    adapter = new ScoreListAdapter(ListActivity.this, pageItems, R.layout.search_list_row, state);
                    listView.setAdapter(adapter);
                    break;

                case R.id.btPrevList:
                    // Nothing happens on page 1. Earlier pages are always full: going back to page
                    // 2 with 20 rows per page shows rows 20 to 39.
                    if (currentPage > 1)
                    {
                        currentPage--;
                        pageLabel = currentPage + " / " + pageCount;
                        pageText.setText(pageLabel);
                        pageItems = new ArrayList<>(results.subList((currentPage - 1) * linesPerPage, currentPage * linesPerPage));
                        adapter = new ScoreListAdapter(ListActivity.this, pageItems, R.layout.search_list_row, state);
                        listView.setAdapter(adapter);
                    }
                    break;

                case R.id.btNextList:
                    // The last page may be short, so its end is capped at results.size(), while
                    // other pages end at currentPage × linesPerPage.
                    if (currentPage < pageCount)
                    {
                        currentPage++;
                        pageLabel = currentPage + " / " + pageCount;
                        pageText.setText(pageLabel);
                        pageItems = currentPage == pageCount ? new ArrayList<>(results.subList((currentPage - 1) * linesPerPage, results.size())) : new ArrayList<>(results.subList((currentPage - 1) * linesPerPage, currentPage * linesPerPage));
                        adapter = new ScoreListAdapter(ListActivity.this, pageItems, R.layout.search_list_row, state);
                        listView.setAdapter(adapter);
                    }
                    break;

                case R.id.btLastList:
                    // With 45 rows and 20 per page, the last page is page 3 with rows 40 to 44.
                    currentPage = pageCount;
                    pageLabel = currentPage + " / " + pageCount;
                    pageText.setText(pageLabel);
                    pageItems = new ArrayList<>(results.subList((currentPage - 1) * linesPerPage, results.size()));
                    adapter = new ScoreListAdapter(ListActivity.this, pageItems, R.layout.search_list_row, state);
                    listView.setAdapter(adapter);
                    break;

                case R.id.tvCurrentPage:
                    // Page jump dialog: numeric input of at most four digits, with the current
                    // page as hint. PageJumpClickListener gets this listener and the EditText, and
                    // the dialog has no Cancel button.
                    final EditText edit = new EditText(ListActivity.this);
                    edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                    edit.setHint(String.valueOf(currentPage));
                    edit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    final AlertDialog.Builder page_dialog = new AlertDialog.Builder(ListActivity.this);
                    page_dialog.setTitle(R.string.page_dialog);
                    page_dialog.setView(edit);
                    final PageJumpClickListener pageJumpClickListener = new PageJumpClickListener(
                            this, edit);
                    page_dialog.setPositiveButton("OK", pageJumpClickListener);
                    page_dialog.show();
                    break;
            }
        }
    }
}
