/*
 * Shows a chart's title, memo and option spinners, then writes them back to the style's play_memo
 * table. onCreate reads the LaneData extra, fills the spinners through setItems and decodes the
 * stored option into them; the save button calls save, which re-encodes the selections, stores one
 * row and finishes the screen.
 */
package com.dratavik.iidxviewer;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.LaneData;
import app.ui.ThemedActivity;

/**
 * Edits the memo and the play option of the chart passed as "data". SP stores one ARRANGE_NAMES
 * index; DP stores left * 100 + right * 10 + assist, the form PersonalBestFragment decodes.
 */
public class MemoActivity extends ThemedActivity {
    public LaneData musicData;
    public EditText memoText;
    public Spinner leftOption, rightOption, assistOption;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memo);
        setTitle("メモ・オプション");

        // The intent must carry a LaneData under "data"; without it the extra is null and the next
        // line throws.
        musicData = getIntent().getParcelableExtra("data");
        int option = musicData.getOption();

        ((TextView) findViewById(R.id.tvTitle)).setText(musicData.title + " - " + LaneData.DIFFICULTY_NAMES[musicData.difficulty % 10]);
        memoText = findViewById(R.id.etMemo);
        memoText.setText(musicData.memo);
        leftOption = findViewById(R.id.spOption1);
        rightOption = findViewById(R.id.spOption2);
        assistOption = findViewById(R.id.spAssist);
        setItems(leftOption, LaneData.ARRANGE_NAMES);
        setItems(rightOption, LaneData.ARRANGE_NAMES);
        setItems(assistOption, LaneData.ASSIST_NAMES);

        if (musicData.getStyleName().equals("SP")) {
            // SPは1つの配置オプションのみ
            leftOption.setSelection(option);
            rightOption.setVisibility(View.GONE);
            assistOption.setVisibility(View.GONE);
        } else {
            // DP decoding, e.g. option 123: 123 / 100 = 1 left, 123 % 100 / 10 = 2 right, 123 % 10
            // = 3 assist.
            leftOption.setSelection(option / 100);
            rightOption.setSelection(option % 100 / 10);
            assistOption.setSelection(option % 10);
        }

        findViewById(R.id.btSave).setOnClickListener(v -> save());
    }

    /**
     * Binds a fixed string array to a spinner, using the item layout for the closed view and the
     * dropdown layout for the open list.
     */
    public final void setItems(Spinner spinner, String[] items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, items);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    // メモとオプションを保存して詳細画面に戻る
    public final void save() {
        int option = leftOption.getSelectedItemPosition();
        if (!musicData.getStyleName().equals("SP")) {
            // Reverses onCreate's decoding: left 1, right 2, assist 3 gives 123. Right and assist
            // positions must stay below 10, or their digits run into the neighbouring field.
            option = option * 100 + rightOption.getSelectedItemPosition() * 10 + assistOption.getSelectedItemPosition();
        }
        SQLiteDatabase db = MyApp.getDbHelper().getWritableDatabase();
        // The database is closed in finally, so it is released even if compiling or inserting
        // throws; in that case the toast and finish never run.
        try {
            // 空のメモは NULL ではなく "" で保存する（読み出し側が equals("") で判定するため）
            SQLiteStatement statement = db.compileStatement("INSERT OR REPLACE INTO " + musicData.getStyleName()
                    + "play_memo (music_id, difficulty, memo, option) VALUES (?, ?, ?, ?)");
            // Binding order follows the column list: id, difficulty, memo text, encoded option.
            statement.bindLong(1, musicData.musicId);
            statement.bindLong(2, musicData.difficulty);
            statement.bindString(3, memoText.getText().toString());
            statement.bindLong(4, option);
            statement.executeInsert();
        } finally {
            db.close();
        }
        Toast.makeText(this, "保存しました。", Toast.LENGTH_SHORT).show();
        finish();
    }
}
