/*
 * Builds a song search form and hands the chosen filters to ListActivity. onCreate looks up every
 * view, collapses each filter section, adds the first text search row, builds the version checkbox
 * grid at run time, and restores the three sort keys from preferences. One click listener class
 * does three jobs: it toggles the sections, it adds or removes text rows, and on search it packs
 * each row's text, column and match type, the checkbox states and the sort keys into Intent
 * extras. searchRowList keeps the text rows in the same order as searchRows, and the add and
 * delete buttons are re-enabled from its size after each change, which keeps the count between one
 * and five.
 */
package com.dratavik.iidxviewer;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.ToggleButton;

import app.ui.LaneData;
import app.ui.ThemedActivity;

import java.util.LinkedList;

/**
 * 曲検索アクティビティ
 */
public class SearchActivity extends ThemedActivity {


    /**
     * 並び替えに使う列
     */
    public static final String[] SORT_COLUMNS = {"sort_title", "level", "bpm", "difficulty", "clear_type",
            "score_rate", "miss_count", "dj_point", "date"};

    /**
     * 並び替えの順序
     */
    public static final String[] SORT_ORDERS = {" ASC", " DESC"};

    /**
     * 各項目を表す部品
     */
    public Button textButton, difficultyButton, levelButton, djLevelButton;
    /**
     * Each of these header buttons gets its own SearchClickListener in onCreate, and that listener
     * tells them apart only by view id.
     */
    public Button clearTypeButton, versionButton, sortButton, searchButton;

    /**
     * 各項目の内容を表す部品
     */
    public LinearLayout textLayout, sortLayout;
    /**
     * These sections start GONE in onCreate, and their header buttons switch them between GONE and
     * VISIBLE.
     */
    public TableLayout difficultyTable, levelTable, djLevelTable,
            clearTypeTable, versionTable;

    /**
     * テキスト検索の行
     */
    public LinearLayout searchRows;

    /**
     * テキスト検索の行のリンクリスト
     */
    public LinkedList<LinearLayout> searchRowList = new LinkedList<>();

    /**
     * AND検索を選ぶボタン
     */
    public RadioButton andRadio;

    /**
     * テキスト検索の行を追加、削除するボタン
     */
    public Button addButton, delButton;

    /**
     * 絞り込み条件のチェックボックス
     */
    public CheckBox beginnerBox, normalBox, hyperBox, anotherBox, leggendariaBox,
            lv1Box, lv2Box, lv3Box, lv4Box, lv5Box, lv6Box, lv7Box, lv8Box, lv9Box,
            lv10Box, lv11Box, lv12Box, djAAABox, djAABox, djABox, djBBox, djCBox,
            djDBox, djEBox, djFBox, fullComboBox, exHardBox, hardBox, clearBox, easyBox,
            assistBox, failedBox, noPlayBox;

    /**
     * 対応作品
     */
    public CheckBox[] versionBoxes;

    /**
     * Preferences are read only during onCreate. They supply play_style, play_version, and the
     * stored sort columns and directions.
     */
    public SharedPreferences prefs;
    /**
     * Each spinner's position is used as an index into SORT_COLUMNS when searching, so sort_list
     * and SORT_COLUMNS must hold the same items in the same order.
     */
    public Spinner sort1stSpinner, sort2ndSpinner, sort3rdSpinner;
    /**
     * A checked toggle means descending: it maps to SORT_ORDERS[1] when searching and is restored
     * from a stored direction of "1".
     */
    public ToggleButton sort1stToggle, sort2ndToggle, sort3rdToggle;

    /**
     * The order of steps matters: the layout is set first, and searchRows, addButton and delButton
     * are looked up before addSearchRow runs, because that method uses all three.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Every findViewById call below depends on this layout being set first.
        setContentView(R.layout.activity_search);

        prefs = MyApp.getPreferences();

        // 各項目の参照を取得
        textButton = (Button) findViewById(R.id.btText);
        difficultyButton = (Button) findViewById(R.id.btDifficulty);
        levelButton = (Button) findViewById(R.id.btLevel);
        djLevelButton = (Button) findViewById(R.id.btDjLevel);
        clearTypeButton = (Button) findViewById(R.id.btClearType);
        versionButton = (Button) findViewById(R.id.btVersion);
        sortButton = (Button) findViewById(R.id.btSort);
        searchButton = (Button) findViewById(R.id.btSearch);

        // 項目にリスナーをセット
        textButton.setOnClickListener(new SearchClickListener());
        // The listener instances keep no state of their own, so giving each button a separate
        // instance behaves the same as sharing one.
        difficultyButton.setOnClickListener(new SearchClickListener());
        levelButton.setOnClickListener(new SearchClickListener());
        djLevelButton.setOnClickListener(new SearchClickListener());
        clearTypeButton.setOnClickListener(new SearchClickListener());
        versionButton.setOnClickListener(new SearchClickListener());
        sortButton.setOnClickListener(new SearchClickListener());
        searchButton.setOnClickListener(new SearchClickListener());

        // 各項目の内容を表す表を取得
        textLayout = (LinearLayout) findViewById(R.id.llText);
        difficultyTable = (TableLayout) findViewById(R.id.tlDifficulty);
        levelTable = (TableLayout) findViewById(R.id.tlLevel);
        djLevelTable = (TableLayout) findViewById(R.id.tlDjLevel);
        clearTypeTable = (TableLayout) findViewById(R.id.tlClearType);
        versionTable = (TableLayout) findViewById(R.id.tlVersion);
        sortLayout = (LinearLayout) findViewById(R.id.llSort);

        // すべて非表示
        textLayout.setVisibility(View.GONE);
        // Because every section starts GONE, the first tap on a header shows its section.
        difficultyTable.setVisibility(View.GONE);
        levelTable.setVisibility(View.GONE);
        djLevelTable.setVisibility(View.GONE);
        clearTypeTable.setVisibility(View.GONE);
        versionTable.setVisibility(View.GONE);
        sortLayout.setVisibility(View.GONE);

        searchRows = (LinearLayout) findViewById(R.id.llTextSet);
        andRadio = (RadioButton) findViewById(R.id.rbAnd);
        addButton = (Button) findViewById(R.id.btAdd);
        delButton = (Button) findViewById(R.id.btDel);
        addButton.setOnClickListener(new SearchClickListener());
        delButton.setOnClickListener(new SearchClickListener());
        // This adds the single starting row, so with a size of one the add button stays enabled
        // and the delete button is disabled.
        addSearchRow();


        // 絞り込み条件のチェックボックスを取得
        beginnerBox = (CheckBox) findViewById(R.id.cbBeginner);
        // The default of 1 keeps the beginner box visible when no play style is stored. A hidden
        // box is still read when searching, so difficulty index 0 always refers to beginner.
        if (prefs.getInt("play_style", 1) == 2) {
            // プレイスタイルが2ならビギナーを消す
            beginnerBox.setVisibility(View.GONE);
        }

        normalBox = (CheckBox) findViewById(R.id.cbNormal);
        hyperBox = (CheckBox) findViewById(R.id.cbHyper);
        anotherBox = (CheckBox) findViewById(R.id.cbAnother);
        leggendariaBox = (CheckBox) findViewById(R.id.cbLeggendaria);
        lv1Box = (CheckBox) findViewById(R.id.cbLv1);
        lv2Box = (CheckBox) findViewById(R.id.cbLv2);
        lv3Box = (CheckBox) findViewById(R.id.cbLv3);
        lv4Box = (CheckBox) findViewById(R.id.cbLv4);
        lv5Box = (CheckBox) findViewById(R.id.cbLv5);
        lv6Box = (CheckBox) findViewById(R.id.cbLv6);
        lv7Box = (CheckBox) findViewById(R.id.cbLv7);
        lv8Box = (CheckBox) findViewById(R.id.cbLv8);
        lv9Box = (CheckBox) findViewById(R.id.cbLv9);
        lv10Box = (CheckBox) findViewById(R.id.cbLv10);
        lv11Box = (CheckBox) findViewById(R.id.cbLv11);
        lv12Box = (CheckBox) findViewById(R.id.cbLv12);
        djAAABox = (CheckBox) findViewById(R.id.cbDjLevelAAA);
        djAABox = (CheckBox) findViewById(R.id.cbDjLevelAA);
        djABox = (CheckBox) findViewById(R.id.cbDjLevelA);
        djBBox = (CheckBox) findViewById(R.id.cbDjLevelB);
        djCBox = (CheckBox) findViewById(R.id.cbDjLevelC);
        djDBox = (CheckBox) findViewById(R.id.cbDjLevelD);
        djEBox = (CheckBox) findViewById(R.id.cbDjLevelE);
        djFBox = (CheckBox) findViewById(R.id.cbDjLevelF);
        fullComboBox = (CheckBox) findViewById(R.id.cbFullcombo);
        exHardBox = (CheckBox) findViewById(R.id.cbExhard);
        hardBox = (CheckBox) findViewById(R.id.cbHard);
        clearBox = (CheckBox) findViewById(R.id.cbClear);
        easyBox = (CheckBox) findViewById(R.id.cbEasy);
        assistBox = (CheckBox) findViewById(R.id.cbAssist);
        failedBox = (CheckBox) findViewById(R.id.cbFailed);
        noPlayBox = (CheckBox) findViewById(R.id.cbNoPlay);


        // The checkbox count is play_version plus one, so the default "32" gives 33 boxes at
        // indices 0 to 32. LaneData.STYLE_NAMES must have at least that many entries. A stored
        // value that is not an integer makes parseInt throw here.
        int versionSize = Integer.parseInt(MyApp.getPreferences().getString("play_version", "32")) + 1;

        // Box i matches index i of the version extra, and its label comes from
        // LaneData.STYLE_NAMES[i].
        versionBoxes = new CheckBox[versionSize];

        // 対応作品に表を追加
        // 均等幅で並べる行を追加
        TableRow row = new TableRow(this);
        // A width of 0 with a weight of 1 gives each checkbox an equal share of the row, so a full
        // row of four gives each box a quarter.
        final TableRow.LayoutParams lp = new TableRow.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        lp.weight = 1.0f;
        lp.width = 0;

        for (int i = 0; i < versionBoxes.length; ++i) {

            // A row is added to the table only when the next box would be its fifth. With 33
            // boxes, rows are added at i = 4, 8, ..., 32 (eight rows), and box 32 alone is left
            // for the final row.
            if (row.getChildCount() >= 4) {
                // 4つ追加するごとに新しい行に変える
                versionTable.addView(row);
                row = new TableRow(this);
            }

            final CheckBox checkBox = new CheckBox(this);
            checkBox.setText(LaneData.STYLE_NAMES[i]);
            versionBoxes[i] = checkBox;
            row.addView(checkBox, lp);
        }

        // 行を加える
        versionTable.addView(row);

        // ソート
        sort1stSpinner = (Spinner) findViewById(R.id.spSort1st);
        sort2ndSpinner = (Spinner) findViewById(R.id.spSort2nd);
        sort3rdSpinner = (Spinner) findViewById(R.id.spSort3rd);
        sort1stToggle = (ToggleButton) findViewById(R.id.tbSort1st);
        sort2ndToggle = (ToggleButton) findViewById(R.id.tbSort2nd);
        sort3rdToggle = (ToggleButton) findViewById(R.id.tbSort3rd);

        // The defaults of "0" leave each toggle unchecked, which means ascending.
        sort1stToggle.setChecked(prefs.getString("sort1st_direction", "0").equals("1"));
        sort2ndToggle.setChecked(prefs.getString("sort2nd_direction", "0").equals("1"));
        sort3rdToggle.setChecked(prefs.getString("sort3rd_direction", "0").equals("1"));

        // One adapter serves all three spinners, so all three offer the same sort_list items.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item,
                getResources().
                        getStringArray(R.array.sort_list));

        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        sort1stSpinner.setAdapter(adapter);
        sort2ndSpinner.setAdapter(adapter);
        sort3rdSpinner.setAdapter(adapter);

        // スピナーの選択状態を戻す
        sort1stSpinner.setSelection(Integer.parseInt(prefs.getString("sort1st_column", "0")));
        sort2ndSpinner.setSelection(Integer.parseInt(prefs.getString("sort2nd_column", "0")));
        sort3rdSpinner.setSelection(Integer.parseInt(prefs.getString("sort3rd_column", "0")));

        setTitle(R.string.search_activity);
    }

    /**
     * Builds one text search row. The row's children are read by position elsewhere: child 0 is
     * the EditText, and child 1 is a layout holding the column spinner (0) and the match spinner
     * (1). Search packing and ColumnSpinnerListener both rely on this order.
     */
    public final void addSearchRow() {


        final LinearLayout innerLayout = new LinearLayout(this);
        innerLayout.setOrientation(LinearLayout.VERTICAL);

        // edittext
        final EditText editText = new EditText(this);
        // The field is single-line and sized to about ten characters wide.
        editText.setEms(10);
        editText.setSingleLine();
        innerLayout.addView(editText);

        final LinearLayout spinners = new LinearLayout(this);
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        lp.topMargin = MyApp.dpToPx(8);
        spinners.setLayoutParams(lp);

        // 列用のスピナー
        final LinearLayout.LayoutParams spLp = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        spLp.weight = 1.0f;
        // The position chosen here indexes columnType in the search handler, so column_type must
        // list memo, title, genre and artist in that order.
        final String[] strCols = getResources().getStringArray(R.array.column_type);
        final Spinner colSpinner = new Spinner(this);
        colSpinner.setLayoutParams(spLp);
        ArrayAdapter<String> colAdapter = new ArrayAdapter<>(
                this, R.layout.spinner_item, strCols);
        colAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        colSpinner.setAdapter(colAdapter);
        // When a column is selected, this listener rewrites the hint of the EditText in the same
        // row.
        colSpinner.setOnItemSelectedListener(new ColumnSpinnerListener());
        spinners.addView(colSpinner);

        // 一致設定用のスピナー
        final Spinner typeSpinner = new Spinner(this);
        typeSpinner.setLayoutParams(spLp);
        // The position chosen here indexes matchType in the search handler, so match_type must
        // follow the order Partial, Starts, Perfect, Backward.
        final String[] strTypes = getResources().getStringArray(R.array.match_type);
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(
                this, R.layout.spinner_item, strTypes);
        typeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);
        spinners.addView(typeSpinner);

        // divider
        final View divider = new View(this);
        final LinearLayout.LayoutParams  dvdLp = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        dvdLp.height = MyApp.dpToPx(1);
        dvdLp.topMargin = MyApp.dpToPx(8);
        // A thin line in the text colour separates this row from the next one.
        divider.setBackgroundColor(getColor(R.color.colorText));
        divider.setLayoutParams(dvdLp);

        innerLayout.addView(spinners);
        innerLayout.addView(divider);
        // The row is added to both the list and the view group, which keeps them in step. The
        // delete case removes it from both.
        searchRowList.add(innerLayout);
        searchRows.addView(innerLayout);

        // These limits keep between one and five rows. After the fifth add the add button turns
        // off, and at one row the delete button turns off.
        addButton.setEnabled(searchRowList.size() < 5);
        delButton.setEnabled(searchRowList.size() > 1);
    }

    /**
     * クリックリスナ
     */
    public class SearchClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // Any view id not listed below falls through the switch and does nothing.
            switch (view.getId()) {
                case R.id.btText:
                    // Only GONE counts as hidden here. INVISIBLE is treated like VISIBLE, so a tap
                    // turns it GONE.
                    if (textLayout.getVisibility() == View.GONE) {
                        textLayout.setVisibility(View.VISIBLE);
                    } else {
                        textLayout.setVisibility(View.GONE);
                    }
                    break;

                case R.id.btDifficulty:
                    if (difficultyTable.getVisibility() == View.GONE) {
                        difficultyTable.setVisibility(View.VISIBLE);
                    } else {
                        difficultyTable.setVisibility(View.GONE);
                    }
                    break;

                case R.id.btLevel:
                    if (levelTable.getVisibility() == View.GONE) {
                        levelTable.setVisibility(View.VISIBLE);
                    } else {
                        levelTable.setVisibility(View.GONE);
                    }
                    break;

                case R.id.btDjLevel:
                    if (djLevelTable.getVisibility() == View.GONE) {
                        djLevelTable.setVisibility(View.VISIBLE);
                    } else {
                        djLevelTable.setVisibility(View.GONE);
                    }
                    break;

                case R.id.btClearType:
                    if (clearTypeTable.getVisibility() == View.GONE) {
                        clearTypeTable.setVisibility(View.VISIBLE);
                    } else {
                        clearTypeTable.setVisibility(View.GONE);
                    }
                    break;

                case R.id.btVersion:
                    if (versionTable.getVisibility() == View.GONE) {
                        versionTable.setVisibility(View.VISIBLE);
                    } else {
                        versionTable.setVisibility(View.GONE);
                    }
                    break;

                case R.id.btSort:
                    if (sortLayout.getVisibility() == View.GONE) {
                        sortLayout.setVisibility(View.VISIBLE);
                    } else {
                        sortLayout.setVisibility(View.GONE);
                    }
                    break;


                case R.id.btAdd:
                    addSearchRow();
                    break;

                case R.id.btDel:
                    // pollLast removes the newest row from the list, and removeView takes the same
                    // row out of searchRows. Because the delete button is disabled at one row, the
                    // list is never empty here.
                    searchRows.removeView(searchRowList.pollLast());
                    addButton.setEnabled(searchRowList.size() < 5);
                    delButton.setEnabled(searchRowList.size() > 1);
                    break;

                case R.id.btSearch:

                    // ListActivityへ
                    final Intent intent = new Intent(SearchActivity.this, ListActivity.class);
                    // The "state" extra is set to "search" for ListActivity.
                    intent.putExtra("state", "search");

                    // text, column and match are parallel arrays, so index i of each describes
                    // text row i.
                    String[] text = new String[searchRowList.size()];
                    String[] column = new String[searchRowList.size()];
                    final String[] columnType = new String[]{"memo", "title", "genre", "artist"};
                    String[] match = new String[searchRowList.size()];
                    final String[] matchType = new String[]
                            {"Partial", "Starts", "Perfect", "Backward"};

                    for (int i = 0; i < searchRowList.size(); ++i) {
                        // テキスト検索の各行から情報を取得
                        LinearLayout row = searchRowList.get(i);
                        // These casts depend on the child order built in addSearchRow.
                        text[i] = ((EditText) row.getChildAt(0)).getText().toString();
                        LinearLayout spinners = (LinearLayout) row.getChildAt(1);
                        // The spinner position picks the column name. For example, position 1
                        // gives "title".
                        column[i] = columnType[((Spinner) spinners.getChildAt(0)).getSelectedItemPosition()];
                        // Likewise, match position 0 gives "Partial".
                        match[i] = matchType[((Spinner) spinners.getChildAt(1)).getSelectedItemPosition()];
                    }

                    intent.putExtra("text", text);
                    intent.putExtra("column", column);
                    intent.putExtra("match", match);
                    // The logical extra carries "AND" when the AND radio is checked, and "OR" in
                    // every other case.
                    intent.putExtra("logical", andRadio.isChecked() ? "AND" : "OR");

                    // Index order is beginner, normal, hyper, another, leggendaria. The beginner
                    // entry is included even when its box is hidden.
                    boolean[] difficulty = {
                            beginnerBox.isChecked(),
                            normalBox.isChecked(),
                            hyperBox.isChecked(),
                            anotherBox.isChecked(),
                            leggendariaBox.isChecked()
                    };
                    intent.putExtra("difficulty", difficulty);

                    // Index 0 is level 1, up to index 11 for level 12.
                    boolean[] levels = {
                            lv1Box.isChecked(),
                            lv2Box.isChecked(),
                            lv3Box.isChecked(),
                            lv4Box.isChecked(),
                            lv5Box.isChecked(),
                            lv6Box.isChecked(),
                            lv7Box.isChecked(),
                            lv8Box.isChecked(),
                            lv9Box.isChecked(),
                            lv10Box.isChecked(),
                            lv11Box.isChecked(),
                            lv12Box.isChecked()
                    };
                    intent.putExtra("level", levels);

                    // Index order runs from AAA at 0 down to F at 7.
                    boolean[] djLevels = {
                            djAAABox.isChecked(),
                            djAABox.isChecked(),
                            djABox.isChecked(),
                            djBBox.isChecked(),
                            djCBox.isChecked(),
                            djDBox.isChecked(),
                            djEBox.isChecked(),
                            djFBox.isChecked()
                    };
                    intent.putExtra("dj_level", djLevels);

                    // Index order runs from full combo at 0 down to no play at 7.
                    boolean[] clearType = {
                            fullComboBox.isChecked(),
                            exHardBox.isChecked(),
                            hardBox.isChecked(),
                            clearBox.isChecked(),
                            easyBox.isChecked(),
                            assistBox.isChecked(),
                            failedBox.isChecked(),
                            noPlayBox.isChecked(),
                    };
                    intent.putExtra("clear_type", clearType);

                    // This array has one entry per version checkbox, so its length is play_version
                    // plus one from onCreate.
                    boolean[] version = new boolean[versionBoxes.length];
                    for (int i = 0; i < version.length; ++i) {
                        version[i] = versionBoxes[i].isChecked();
                    }
                    intent.putExtra("version", version);

                    // The array holds three pairs of column and order. For example, a first
                    // spinner at position 1 with its toggle on gives sort[0] = "level" and sort[1]
                    // = " DESC".
                    String[] sort = new String[6];
                    sort[0] = SORT_COLUMNS[sort1stSpinner.getSelectedItemPosition()];
                    sort[1] = sort1stToggle.isChecked() ?
                            SORT_ORDERS[1] : SORT_ORDERS[0];
                    sort[2] = SORT_COLUMNS[sort2ndSpinner.getSelectedItemPosition()];
                    sort[3] = sort2ndToggle.isChecked() ?
                            SORT_ORDERS[1] : SORT_ORDERS[0];
                    sort[4] = SORT_COLUMNS[sort3rdSpinner.getSelectedItemPosition()];
                    sort[5] = sort3rdToggle.isChecked() ?
                            SORT_ORDERS[1] : SORT_ORDERS[0];
                    intent.putExtra("sort", sort);

                    // The search only opens ListActivity. This form stays in place underneath with
                    // its values intact.
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * This is a static class holding no activity reference, so it finds the target EditText
     * through the view tree. The spinner's parent is the row's spinners layout, that layout's
     * parent is the row itself, and child 0 of the row is the EditText.
     */
    public static class ColumnSpinnerListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            LinearLayout topLayout = (LinearLayout) parent.getParent().getParent();
            EditText editText = (EditText) topLayout.getChildAt(0);
            Spinner spinner = (Spinner) parent;

            // The hint is built from the selected column's label from column_type.
            editText.setHint("検索する" + spinner.getSelectedItem().toString() + "を入力");
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }
}
