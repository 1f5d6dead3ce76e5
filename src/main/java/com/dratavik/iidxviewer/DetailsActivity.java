/*
 * Shows one chart of one song: difficulty buttons along the top, three tabs along the bottom, and
 * the selected tab's fragment in mainFrame. It starts from the LaneData passed in the intent, then
 * reloads the row from the database when the best-play setting or the difficulty changes, or the
 * activity resumes. difficulty, tab and musicData are the shared state: the listeners change them,
 * and showFragment, updateButtonHeights and updateTextageButton redraw from them. Textage note
 * counts are requested through WebViewHelper with a DetailsScoresCallback.
 */
package com.dratavik.iidxviewer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ui.DatabaseHelper;
import app.ui.DetailsActivityCallbacks;
import app.ui.TextageFragment;
import app.ui.DetailsScoresCallback;
import app.ui.DetailsSelectClickListener;
import app.ui.KeyboardLayoutListener;
import app.ui.LaneData;
import app.ui.MusicDetailFragment;
import app.ui.PersonalBestFragment;
import app.ui.ThemedActivity;
import app.ui.WebViewHelper;

import java.util.ArrayList;

public class DetailsActivity extends ThemedActivity {

    /**
     * Tab ids that showFragment and updateButtonHeights switch on; tab starts at TAB_MAIN.
     */
    private static final int TAB_MAIN = 1;
    private static final int TAB_HISTORY = 2;
    private static final int TAB_TEXTAGE = 3;

    public SharedPreferences preferences;
    public String playStyle;
    /**
     * difficulty packs two parts. difficulty / 10 selects the query tables in loadRecord, and
     * difficulty % 10 selects the button slot from 1 to 5. So 23 means group 2, slot 3, the HYPER
     * button.
     */
    public int musicId, difficulty, revision, tab = TAB_MAIN;
    public int[] noteCounts;
    public DatabaseHelper dbHelper;
    public Button beginnerButton, normalButton, hyperButton, anotherButton, leggendariaButton, mainButton, historyButton, textageButton;
    public LinearLayout bottomTabLayout;
    public LaneData musicData;
    /**
     * Holds one TextageFragment per difficulty slot, indexed by difficulty % 10 - 1, which runs
     * from 0 to 4. Going back to the textage tab on the same slot reuses the fragment. The cache
     * ignores the group part of difficulty.
     */
    public TextageFragment[] fragmentCache = new TextageFragment[5];

    public static int dpToPx(float dp, Context context) {
        // アプリの密度を取得
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 35 dp at
        // density 2.0 gives 70.5, which truncates to 70, and at density 1.5 it gives 53.0, so 53.
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        preferences = MyApp.getPreferences();
        dbHelper = MyApp.getDbHelper();

        // The intent must carry a LaneData under "data". musicId, difficulty, revision and
        // playStyle are copied from it here; the reloads in this class later replace musicData but
        // leave the copied revision and playStyle as they are.
        musicData = getIntent().getParcelableExtra("data");
        musicId = musicData.musicId;
        difficulty = musicData.difficulty;
        revision = musicData.revision;
        playStyle = musicData.getStyleName();

        beginnerButton = findViewById(R.id.btBeginner);
        normalButton = findViewById(R.id.btNormal);
        hyperButton = findViewById(R.id.btHyper);
        anotherButton = findViewById(R.id.btAnother);
        leggendariaButton = findViewById(R.id.btLeggendaria);
        mainButton = findViewById(R.id.btMain);
        historyButton = findViewById(R.id.btHistory);
        textageButton = findViewById(R.id.btTextage);
        bottomTabLayout = findViewById(R.id.llBottomTab);

        beginnerButton.setOnClickListener(new DifficultyClickListener());
        normalButton.setOnClickListener(new DifficultyClickListener());
        hyperButton.setOnClickListener(new DifficultyClickListener());
        anotherButton.setOnClickListener(new DifficultyClickListener());
        leggendariaButton.setOnClickListener(new DifficultyClickListener());

        mainButton.setOnClickListener(new TabClickListener());
        historyButton.setOnClickListener(new TabClickListener());
        textageButton.setOnClickListener(new TabClickListener());

        // With no textage link the tab is disabled and its background is switched to level 1.
        if (musicData.textage == null || musicData.textage.equals("")) {
            textageButton.setEnabled(false);
            textageButton.getBackground().setLevel(1);
        }

        // 難易度ボタンの背景色を難易度ごとに変える
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The table name is built from the play style, so it is DPchart when the style is DP. The
        // music id is inlined, so every chart row of this song is read.
        String query = "SELECT * FROM " + playStyle + "chart WHERE music_id = " + musicId;

        // DP has no BEGINNER button, and GONE removes it from the row so the other four share the
        // width.
        if (playStyle.equals("DP")) {
            beginnerButton.setVisibility(View.GONE);
        }

        try {
            Cursor cursor = db.rawQuery(query, null);

            // Each chart row of the song sets its button's LevelListDrawable level to the slot
            // number, and buttons with no chart row keep their default level. Each background must
            // be a LevelListDrawable for the cast to succeed.
            while (cursor.moveToNext()) {
                switch (cursor.getInt(cursor.getColumnIndex("difficulty")) % 10) {
                    case 1:
                        ((LevelListDrawable) beginnerButton.getBackground()).setLevel(1);
                        break;
                    case 2:
                        ((LevelListDrawable) normalButton.getBackground()).setLevel(2);
                        break;
                    case 3:
                        ((LevelListDrawable) hyperButton.getBackground()).setLevel(3);
                        break;
                    case 4:
                        ((LevelListDrawable) anotherButton.getBackground()).setLevel(4);
                        break;
                    case 5:
                        ((LevelListDrawable) leggendariaButton.getBackground()).setLevel(5);
                        break;
                }
            }
            cursor.close();
        } finally {
            db.close();
        }

        // Sizes the buttons for the initial difficulty and tab, then shows the initial tab's
        // fragment.
        updateButtonHeights();

        showFragment();

        WebViewHelper webViewHelper = new WebViewHelper(musicData, new DetailsScoresCallback(this));
        // Note counts are looked up only for version 30 or later with a textage link. They are cached
        // per music id, so reopening the song skips loading the page.
        if (musicData.textage != null && !musicData.textage.equals("") && musicData.version >= 30) {
            // キャッシュがあればそれを使い、なければ WebView で読み込む
            int[] cachedNoteCounts = WebViewHelper.noteCountCache.get(musicData.musicId);
            // A cached result goes straight to the callback, synchronously on this thread.
            // Otherwise a WebView loads the textage page with JavaScript on and file access off,
            // and it reports through the same webViewHelper.
            if (cachedNoteCounts != null) {
                webViewHelper.callback.onReceiveValue(cachedNoteCounts);
            } else {
                // The WebView is built on the application context and is never added to a layout;
                // it only loads the page.
                WebView webView = new WebView(MyApp.getAppContext());
                WebSettings settings = webView.getSettings();
                settings.setAllowFileAccess(false);
                settings.setAllowFileAccessFromFileURLs(false);
                settings.setJavaScriptEnabled(true);
                webView.setWebViewClient(webViewHelper.new TextageWebViewClient());
                webView.setWebChromeClient(new WebViewHelper.ConsoleLogChromeClient());
                webView.loadUrl(webViewHelper.song.getTextageUrl());
            }
        }

        DetailsActivityCallbacks callbacks = new DetailsActivityCallbacks(this);
        View rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        // KeyboardLayoutListener runs on every global layout pass of the root view and reports
        // through DetailsActivityCallbacks.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(this, rootView, callbacks));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.details_menu, menu);

        // Menu items are addressed by their position in details_menu. Item 1 mirrors the "best"
        // preference, which defaults to true. Item 2 is shown only when more than one revision of
        // the song is included at or before the play version, which defaults to "32".
        menu.getItem(1).setChecked(preferences.getBoolean("best", true));

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String query = "SELECT COUNT(revision) FROM music WHERE included_version <= ? AND _id = ?";
        String[] selectionArgs = {preferences.getString("play_version", "32"), String.valueOf(musicId)};

        try {
            Cursor cursor = db.rawQuery(query, selectionArgs);

            if (cursor.moveToNext()) {
                if (cursor.getInt(0) > 1)
                    menu.getItem(2).setVisible(true);
            }

            cursor.close();
        } finally {
            db.close();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.detailsMenuBest:
                // The checkmark is toggled by hand and saved, then loadRecord reads from the
                // best-play or plain tables. The fragment is rebuilt even when no row is found, in
                // which case it uses the previous musicData.
                item.setChecked(!item.isChecked());
                preferences.edit().putBoolean("best", item.isChecked()).apply();

                loadRecord();
                showFragment();

                break;
            case R.id.detailsMenuOption:
                Intent intent = new Intent(this, MemoActivity.class);
                intent.putExtra("data",  musicData);
                startActivity(intent);
                break;
            case R.id.detailsMenuRevision:
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                // Lists every revision of this song included at or before the play version, oldest
                // first.
                String query = "SELECT revision, included_version, deleted_version FROM music WHERE included_version <= ? AND _id = ? ORDER BY revision ASC";
                String playVersion = preferences.getString("play_version", "32");
                String[] selectionArgs = {playVersion, String.valueOf(musicId)};

                ArrayList<String> items = new ArrayList<>();

                try {
                    Cursor cursor = db.rawQuery(query, selectionArgs);

                    while (cursor.moveToNext()) {
                        // Version numbers are 1-based indexes into STYLE_NAMES_ALT, so
                        // included_version 3 reads STYLE_NAMES_ALT[2]. A deleted_version of
                        // Integer.MAX_VALUE is shown as "現在".
                        items.add(String.format("第%s版(%s\uff5e%s)", cursor.getInt(0),
                                LaneData.STYLE_NAMES_ALT[cursor.getInt(1) - 1],
                                (cursor.getInt(2) == Integer.MAX_VALUE) ? "現在" : LaneData.STYLE_NAMES_ALT[cursor.getInt(2) - 1]));
                    }

                    cursor.close();
                } finally {
                    db.close();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The checked item is revision - 1, which matches the list position when revisions
                // are numbered from 1 with no gaps. DetailsSelectClickListener receives the
                // position that is clicked.
                builder.setTitle("リビジョンを選択してください")
                        .setSingleChoiceItems(
                                items.toArray(new String[0]),
                                revision - 1,
                                new DetailsSelectClickListener(this)
                        )
                        .show();

                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Coming back to this activity, for example from MemoActivity, reloads the row, and the
        // fragment is replaced only when a row is found.
        if (loadRecord()) {
            showFragment();
        }
    }

    /**
     * Replaces mainFrame with the fragment for tab, passing the current musicData as the "data"
     * argument. Main and history get a new fragment on every call. The textage tab reuses
     * fragmentCache[difficulty % 10 - 1], so difficulty 24 uses cache slot 3.
     */
    public final void showFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();

        Fragment fragment = null;

        switch (tab) {
            case TAB_MAIN:
                fragment = new PersonalBestFragment();
                break;
            case TAB_HISTORY:
                fragment = new MusicDetailFragment();
                break;
            case TAB_TEXTAGE:
                if (fragmentCache[(difficulty % 10) - 1] != null) {
                    fragment = fragmentCache[(difficulty % 10) - 1];
                } else {
                    fragment = fragmentCache[(difficulty % 10) - 1] = new TextageFragment();
                }
                break;
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable("data", musicData);

        fragment.setArguments(bundle);

        trans.replace(R.id.mainFrame, fragment);
        trans.commit();
    }

    /**
     * Reloads this chart's row. When a row matches the music id, difficulty and revision, it
     * replaces musicData and returns true. With no match, musicData is kept and it returns false,
     * which DifficultyClickListener uses to undo a difficulty change. The database is closed in
     * finally, even when the query throws.
     */
    public final boolean loadRecord() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // difficulty / 10 picks the table query: bestPlayJoins when the best setting is on,
        // bestPlayQueries otherwise. The result is then wrapped by the join template for the
        // stored play_style, which defaults to 1, with music as the other table.
        String tableQuery = (preferences.getBoolean("best", true)
                ? ListActivity.bestPlayJoins[difficulty / 10]
                : ListActivity.bestPlayQueries[difficulty / 10]);

        tableQuery = String.format(ListActivity.joinTemplates[preferences.getInt("play_style", 1)], "music", tableQuery);

        // dj_point is ex_score × (100 + clear bonus + level bonus) / 10000. For example, ex_score
        // 2000 with clear_type 7 (+30) and dj_level 8 (+20) gives 2000 × 150 / 10000 = 30.0.
        // dj_level comes from score_rate in ninths: 0.9 is at least 8/9, so level 8, and 0.5 is
        // below 5/9 but at least 4/9, so level 4.
        String query = String.format("SELECT *, ex_score * (100 + " +
                "CASE clear_type " +
                "WHEN 7 THEN 30 " + // FC
                "WHEN 6 THEN 25 " + // EXH
                "WHEN 5 THEN 20 " + // H-CLEAR
                "WHEN 4 THEN 15 " + // CLEAR
                "WHEN 3 THEN 10 " + // EASY CLEAR
                "ELSE 0 END " +
                "+ CASE dj_level " +
                "WHEN 8 THEN 20 " + // AAA
                "WHEN 7 THEN 15 " + // AA
                "WHEN 6 THEN 10 " + // A
                "ELSE 0 END " +
                ") / 10000.0 AS dj_point FROM ( " +
                "SELECT *, " +
                "CASE WHEN 8.0/9.0 <= score_rate THEN 8 " +
                "WHEN 7.0/9.0 <= score_rate THEN 7 " +
                "WHEN 6.0/9.0 <= score_rate THEN 6 " +
                "WHEN 5.0/9.0 <= score_rate THEN 5 " +
                "WHEN 4.0/9.0 <= score_rate THEN 4 " +
                "WHEN 3.0/9.0 <= score_rate THEN 3 " +
                "WHEN 2.0/9.0 <= score_rate THEN 2 " +
                "ELSE 1 END AS dj_level FROM (%s))", String.format(ListActivity.selectTemplates[preferences.getInt("play_style", 1)], tableQuery));

        // The id, difficulty and revision are inlined as numbers. The only bound argument is the
        // play version, so the assembled query must hold exactly one placeholder.
        query += " WHERE music_id = " + musicId + " AND difficulty = " + difficulty + " AND revision = " + revision;
        String version = preferences.getString("play_version", "32");
        String[] selectionArgs = {version};

        try {
            Cursor cursor = db.rawQuery(query, selectionArgs);

            if (cursor.moveToNext()) {
                musicData = new LaneData(cursor);

                cursor.close();

                return true;
            }

            cursor.close();
        } finally {
            db.close();
        }

        return false;
    }

    /**
     * Every difficulty button is first reset to 35 dp with top gravity, then the selected slot is
     * raised to 45 dp, centred, with a 2 dp bottom margin. The tabs get the same treatment with
     * bottom gravity, and the selected tab becomes 45 dp with a 4 dp top margin. Each group gets a
     * new LayoutParams object, because the buttons that share one object would all change when it
     * is edited.
     */
    public final void updateButtonHeights() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP;
        params.weight = 1;

        beginnerButton.setHeight(DetailsActivity.dpToPx(35, this));
        normalButton.setHeight(DetailsActivity.dpToPx(35, this));
        hyperButton.setHeight(DetailsActivity.dpToPx(35, this));
        anotherButton.setHeight(DetailsActivity.dpToPx(35, this));
        leggendariaButton.setHeight(DetailsActivity.dpToPx(35, this));

        beginnerButton.setLayoutParams(params);
        normalButton.setLayoutParams(params);
        hyperButton.setLayoutParams(params);
        anotherButton.setLayoutParams(params);
        leggendariaButton.setLayoutParams(params);

        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.weight = 1;
        params.bottomMargin = DetailsActivity.dpToPx(2, this);

        // Only the selected slot is enlarged; a slot outside 1 to 5 leaves all five buttons at 35
        // dp.
        switch (difficulty % 10) {
            case 1:
                beginnerButton.setHeight(DetailsActivity.dpToPx(45, this));
                beginnerButton.setLayoutParams(params);
                break;
            case 2:
                normalButton.setHeight(DetailsActivity.dpToPx(45, this));
                normalButton.setLayoutParams(params);
                break;
            case 3:
                hyperButton.setHeight(DetailsActivity.dpToPx(45, this));
                hyperButton.setLayoutParams(params);
                break;
            case 4:
                anotherButton.setHeight(DetailsActivity.dpToPx(45, this));
                anotherButton.setLayoutParams(params);
                break;
            case 5:
                leggendariaButton.setHeight(DetailsActivity.dpToPx(45, this));
                leggendariaButton.setLayoutParams(params);
                break;
        }

        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = 0;
        params.weight = 1;
        params.gravity = Gravity.BOTTOM;

        mainButton.setHeight(DetailsActivity.dpToPx(35, this));
        historyButton.setHeight(DetailsActivity.dpToPx(35, this));
        textageButton.setHeight(DetailsActivity.dpToPx(35, this));

        mainButton.setLayoutParams(params);
        historyButton.setLayoutParams(params);
        textageButton.setLayoutParams(params);

        LinearLayout.LayoutParams selectedTabParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        selectedTabParams.topMargin = DetailsActivity.dpToPx(4, this);
        selectedTabParams.weight = 1;

        switch (tab) {
            case TAB_MAIN:
                mainButton.setHeight(DetailsActivity.dpToPx(45, this));
                mainButton.setLayoutParams(selectedTabParams);
                break;
            case TAB_HISTORY:
                historyButton.setHeight(DetailsActivity.dpToPx(45, this));
                historyButton.setLayoutParams(selectedTabParams);
                break;
            case TAB_TEXTAGE:
                textageButton.setHeight(DetailsActivity.dpToPx(45, this));
                textageButton.setLayoutParams(selectedTabParams);
                break;
        }
    }

    /**
     * noteCounts is null until the textage note counts arrive. Its entries line up with difficulties. A
     * difficulty not found in difficulties leaves the button untouched.
     */
    public final void updateTextageButton() {
        if (noteCounts == null)
            return;

        // ボタンの難易度とtextageの難易度が一致しているか確認し
        // 一致していればtextageボタンを有効化する
        for (int i = 0; i < WebViewHelper.difficulties.length; i++) {
            if (musicData.difficulty == WebViewHelper.difficulties[i]) {
                // A chart with 0 notes enables the tab without comparing against the note count.
                textageButton.setEnabled(musicData.notes == 0
                        || noteCounts[i] == musicData.notes);
                // Stops at the first matching difficulty, so any later entry with the same value
                // is ignored.
                break;
            }
        }
    }

    /**
     * Switches to another chart in the same group when a difficulty button is pressed, and keeps
     * the old chart if the new one has no row.
     */
    public class DifficultyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            int previousDifficulty = DetailsActivity.this.difficulty;

            switch (viewId) {
                case R.id.btBeginner:
                    // The group part is kept and only the slot is replaced, so pressing ANOTHER at
                    // difficulty 23 gives 24.
                    DetailsActivity.this.difficulty = (previousDifficulty / 10 * 10) + 1;
                    break;
                case R.id.btNormal:
                    DetailsActivity.this.difficulty = (previousDifficulty / 10 * 10) + 2;
                    break;
                case R.id.btHyper:
                    DetailsActivity.this.difficulty = (previousDifficulty / 10 * 10) + 3;
                    break;
                case R.id.btAnother:
                    DetailsActivity.this.difficulty = (previousDifficulty / 10 * 10) + 4;
                    break;
                case R.id.btLeggendaria:
                    DetailsActivity.this.difficulty = (previousDifficulty / 10 * 10) + 5;
                    break;
            }

            // 難易度が変更されたかを確認
            if (previousDifficulty != DetailsActivity.this.difficulty && loadRecord()) {
                // showFragment picks the textage cache slot from the new difficulty, and
                // updateTextageButton then rechecks the note count against the reloaded musicData.
                showFragment();
                updateButtonHeights();
                updateTextageButton();
            } else {
                DetailsActivity.this.difficulty = previousDifficulty;
            }
        }
    }

    public class TabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            int previousTab = DetailsActivity.this.tab;

            switch (viewId) {
                case R.id.btMain:
                    DetailsActivity.this.tab = TAB_MAIN;
                    break;
                case R.id.btHistory:
                    DetailsActivity.this.tab = TAB_HISTORY;
                    break;
                case R.id.btTextage:
                    DetailsActivity.this.tab = TAB_TEXTAGE;
                    break;
            }
            // タブが変更されたかを確認
            if (DetailsActivity.this.tab != previousTab) {
                showFragment();
                updateButtonHeights();
            }
        }
    }

}
