/*
 * Shows the details of one play record, passed as the "data" argument, in a fragment. onCreate
 * keeps the host activity, which onCreateView and the copy listener need. onCreateView binds the
 * views, walks back through earlier records to find when the score, clear lamp and miss count last
 * changed, and fills every field. The play count comes from a database query or from the record
 * itself, depending on the "best" preference. The memo is loaded only if it is missing. A long
 * click on the title, artist or genre copies that text to the clipboard.
 */
package app.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dratavik.iidxviewer.MyApp;
import com.dratavik.iidxviewer.R;

/**
 * 楽曲詳細 Fragment
 */
public class PersonalBestFragment extends Fragment {

    /**
     * The record shown by this fragment. The date loop below writes scoreDate, clearDate and
     * missCountDate into this same object.
     */
    public LaneData song;
    public TextView titleView, artistView, genreView, bpmView, notesView, levelView, versionView;
    public TextView exScoreView, scoreRateView, diffView, clearTypeView, missCountView, djPointView, playDateView;
    public TextView scoreDateView, clearDateView, missCountDateView, playCountView, optionView, memoView;
    /**
     * Set in onCreate, so it is null until then. onCreateView and CopyLongClickListener rely on
     * it.
     */
    public Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_details_personal_best, container, false);

        // 楽曲データ
        song = getArguments().getParcelable("data");

        titleView = root.findViewById(R.id.tvTitle);
        artistView = root.findViewById(R.id.tvArtist);
        genreView = root.findViewById(R.id.tvGenre);
        bpmView = root.findViewById(R.id.tvBpm);
        notesView = root.findViewById(R.id.tvNotes);
        levelView = root.findViewById(R.id.tvLevel);
        versionView = root.findViewById(R.id.tvVersion);
        exScoreView = root.findViewById(R.id.tvExScore);
        scoreRateView = root.findViewById(R.id.tvScoreRate);
        diffView = root.findViewById(R.id.tvDiff);
        clearTypeView = root.findViewById(R.id.tvClearType);
        missCountView = root.findViewById(R.id.tvMissCount);
        djPointView = root.findViewById(R.id.tvDjPoint);
        playDateView = root.findViewById(R.id.tvPlayDate);
        scoreDateView = root.findViewById(R.id.tvScoreDate);
        clearDateView = root.findViewById(R.id.tvClearDate);
        missCountDateView = root.findViewById(R.id.tvMissCountDate);
        playCountView = root.findViewById(R.id.tvPlayCount);
        optionView = root.findViewById(R.id.tvOption);
        memoView = root.findViewById(R.id.tvMemo);

        // タイトルなどコピー
        titleView.setOnLongClickListener(new CopyLongClickListener());
        artistView.setOnLongClickListener(new CopyLongClickListener());
        genreView.setOnLongClickListener(new CopyLongClickListener());

        activity.setTitle(R.string.detail_title);

        // The walk starts at the shown record itself. A date found on the first pass is therefore
        // the shown play's own date.
        LaneData record = song;

        // スコア更新日・クリア達成日・ミスカウント更新日を求める
        boolean best = MyApp.getPreferences().getBoolean("best", true);
        // Each flag stays true until its date is fixed. If the chain ends first, scoreDate and
        // clearDate keep whatever the record already carried.
        boolean isScoreDate = true, isClearDate = true, isMissCountDate = true;

        // Walks back through earlier records until one has musicId 0, stopping early once all three
        // dates are fixed. With the "best" preference it follows only the best-record chain,
        // otherwise every previous play.
        while (record.musicId != 0 && (isScoreDate || isClearDate || isMissCountDate)) {
            if (isScoreDate && record.getScoreDiff(best) > 0) {
                song.scoreDate = record.date;
                isScoreDate = false;
            }
            if (isClearDate && record.isClearImproved(best)) {
                song.clearDate = record.date;
                isClearDate = false;
            }
            // missCountDate is overwritten at each step until a record has a negative miss diff.
            // For current record A with diff 0 and previous B with diff -2, it ends as B's date.
            // If no record has a decrease, it ends as the date of the last record visited.
            if (isMissCountDate) {
                song.missCountDate = record.date;
                if (record.getMissDiff(best) < 0) {
                    isMissCountDate = false;
                }
            }
            record = best ? record.getPrevious() : record.getPreviousSameVersion();  // 一つ前へ
        }

        titleView.setText(song.title);
        artistView.setText(song.artist);
        genreView.setText(song.genre);
        bpmView.setText(String.format("BPM : %s", song.bpm));
        // A notes value of 0 is shown as "-". The rank-difference text below does the same.
        notesView.setText(String.format("Notes : %s", song.notes == 0 ? "-" : String.valueOf(song.notes)));
        levelView.setText("☆" + (song.level == 0 ? "-" : song.level));
        versionView.setText(LaneData.STYLE_NAMES[song.version]);

        // EXスコア
        exScoreView.setText(String.format("%d (%d/%d)", song.exScore, song.pgreat, song.great));
        scoreRateView.setText(song.getScoreRateText());

        // ランクとの差・クリアランプ
        diffView.setText(String.format("%s / %s",
                song.notes == 0 ? "-" : LaneData.RANK_NAMES[song.getDisplayRank() + 1] + "-" + (song.getScoreForGrade(song.getDisplayRank() + 1) - song.exScore),
                song.notes == 0 ? "-" : LaneData.RANK_NAMES[song.getDisplayRank()] + "+" + (song.exScore - song.getScoreForGrade(song.getDisplayRank()))
        ));
        clearTypeView.setText(LaneData.CLEAR_TYPE_NAMES[song.clearType]);

        // ミスカウント
        missCountView.setText(song.getMissCountText());

        // DJ POINT
        int[] clearTypePoints = {0, 0, 0, 10, 15, 20, 25, 30};
        int[] gradePoints = {0, 0, 0, 0, 0, 0, 10, 15, 20};
        djPointView.setText(String.format("%2.2f", (double) song.exScore *
                (100 + clearTypePoints[song.clearType] + gradePoints[song.getDisplayRank()]) / 10000));

        // プレー日時
        playDateView.setText(song.getDateText());
        // A date of 0 means none was found or recorded, and it is shown as "-".
        scoreDateView.setText(song.scoreDate == 0 ? "-" : LaneData.DATE_FORMAT.format(song.scoreDate));
        clearDateView.setText(song.clearDate == 0 ? "-" : LaneData.DATE_FORMAT.format(song.clearDate));
        missCountDateView.setText(song.missCountDate == 0 ? "-" : LaneData.DATE_FORMAT.format(song.missCountDate));

        // プレー回数
        int count = 0;
        // With "best" on, the count comes from a query chosen by difficulty / 10 and bound to
        // musicId, difficulty, revision and play_version (default "32"). Only the first column
        // of the first row is read, and the count stays 0 when there is no row.
        if (best) {
            // The query index comes from the tens digit of difficulty. For example, difficulty 23
            // selects entry 2.
            Cursor cursor = MyApp.getDbHelper().getReadableDatabase().rawQuery(
                    LaneData.BEST_PLAY_COUNT_QUERIES[song.difficulty / 10],
                    new String[]{String.valueOf(song.musicId), String.valueOf(song.difficulty),
                            String.valueOf(song.revision), MyApp.getPreferences().getString("play_version", "32")});
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        } else {
            count = song.playCount;
        }
        playCountView.setText(String.valueOf(count));

        // オプション
        int option = song.getOption();
        // For SP the whole option value is one arrange index. Otherwise it is read as three
        // decimal digits. For example, 213 shows ARRANGE_NAMES[2] / ARRANGE_NAMES[1] ,
        // ASSIST_NAMES[3].
        optionView.setText(song.getStyleName().equals("SP") ?
                LaneData.ARRANGE_NAMES[option] :
                LaneData.ARRANGE_NAMES[option / 100] +
                        " / " + LaneData.ARRANGE_NAMES[option % 100 / 10] + " , "
                        + LaneData.ASSIST_NAMES[option % 10]);

        // メモ
        if (song.memo == null) {
            // Loaded only when memo is null, so an empty memo is not reloaded.
            song.loadMemo();
        }
        memoView.setText(song.memo);

        return root;
    }

    /**
     * This is a non-static inner class so that it can read song and activity. It chooses what to
     * copy by the clicked view's id.
     */
    public class CopyLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            int id = v.getId();

            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

            // This label is used only in the toast message.
            String copied = "";
            if (id == R.id.tvTitle) {
                clipboard.setPrimaryClip(ClipData.newPlainText("", song.title));
                copied = "タイトル";
            } else if (id == R.id.tvArtist) {
                clipboard.setPrimaryClip(ClipData.newPlainText("", song.artist));
                copied = "アーティスト";
            } else if (id == R.id.tvGenre) {
                clipboard.setPrimaryClip(ClipData.newPlainText("", song.genre));
                copied = "ジャンル";
            } else {
                // Any other view copies nothing and shows no toast. The long click is still
                // reported as handled.
                return true;
            }
            Toast.makeText(activity, copied + "をコピーしました。", Toast.LENGTH_SHORT).show();

            // Returning true consumes the long click in every case.
            return true;
        }
    }
}
