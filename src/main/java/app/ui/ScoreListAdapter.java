/*
 * Turns a list of LaneData records into list rows showing the clear lamp, a score-rate bar tinted
 * by rank, the title, level, score and rank margins, score rate and miss count. The "best"
 * preference is read once, when the adapter is built. In "update" and "history" mode each row also
 * shows the clear type of the record before it and the score and miss changes. The comparison is
 * against the previous record, or the previous one from the same version when that preference is
 * false.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dratavik.iidxviewer.MyApp;
import com.dratavik.iidxviewer.R;

import java.util.List;

public class ScoreListAdapter extends BaseAdapter {
    public Context context;
    public List<LaneData> records;
    public int layoutId;
    /**
     * Only "update" and "history" turn on the comparison with the previous record; any other value
     * skips it.
     */
    public String mode;
    public boolean showBest;

    public ScoreListAdapter(Context context, List<LaneData> records, int layoutId, String mode) {
        this.context = context;
        this.records = records;
        this.layoutId = layoutId;
        this.mode = mode;
        // Make sure the database is open
        MyApp.getDbHelper().getReadableDatabase();
        showBest = MyApp.getPreferences().getBoolean("best", true);
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    @SuppressLint("Range")
    public View getView(int position, View convertView, ViewGroup parent) {
        Activity activity = (Activity) context;
        LaneData data = records.get(position);

        // Rows are reused, so every view that any mode writes is set again on each call.
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(layoutId, null);
        }

        // Update クリアーランプの更新
        ViewGroup lc = (LinearLayout)convertView.findViewById(R.id.lvIvClearLamp);
        LayerDrawable layerDrawable = (LayerDrawable)lc.getBackground();
        LevelListDrawable back = (LevelListDrawable)layerDrawable.getDrawable(0);
        back.setLevel(data.clearType);

        if(mode.equals("update") || mode.equals("history")) {
            // The previous record is read without a null check, so in these modes one must exist.
            LaneData nd = showBest ? data.getPrevious() : data.getPreviousSameVersion();
            // data.clearType - nb is just nd.clearType. For example, 5 now and 3 before gives nb 2
            // and level 3, while 0 before gives level -1. The clip level 10000/2 shows half of the
            // layer.
            int nb = data.clearType - nd.clearType;
            ClipDrawable cd = (ClipDrawable)layerDrawable.getDrawable(1);
            cd.setLevel(10000/2);
            LevelListDrawable ld = (LevelListDrawable) cd.getDrawable();
            ld.setLevel((data.clearType - nb) == 0 ? -1 : (data.clearType - nb));

        }

        // プログレスバーの更新
        double x = data.getScoreRate();
        ClipDrawable clipDrawable = (ClipDrawable)((ConstraintLayout)convertView.findViewById(R.id.lvClBackground)).getBackground();
        // ClipDrawable levels run from 0 to 10000, so a rate of 0.75 gives 7500 and shows three
        // quarters of the bar; the cast cuts off any fraction.
        clipDrawable.setLevel((int)(x*10000));
        LevelListDrawable ld = (LevelListDrawable)clipDrawable.getDrawable();
        ld.setLevel(data.getRank());

        String title = data.title + " - " + LaneData.DIFFICULTY_NAMES[data.difficulty % 10];
        TextView textView = convertView.findViewById(R.id.lvTvTitle);
        textView.setText(title);

        textView = convertView.findViewById(R.id.lvTvLevel);
        textView.setText(data.level == 0 ? "-" : String.valueOf(data.level));

        textView = convertView.findViewById(R.id.lvTvExScore);
        // The score is left-aligned and padded with spaces to four characters.
        textView.setText(String.format("%-4s", String.valueOf(data.exScore)));

        textView = convertView.findViewById(R.id.lvTvNextLevel);
        // Shows the next rank and the points still missing for it. For example, 1200 needed and a
        // score of 1150 gives "-50". With 0 notes only "-" is shown.
        textView.setText(data.notes == 0 ? "-" :
                String.format("%3s", LaneData.RANK_NAMES[data.getDisplayRank()+1]) + "-" +
                        String.format("%-3s",data.getScoreForGrade(data.getDisplayRank() + 1) - data.exScore));

        textView = convertView.findViewById(R.id.lvTvCurrentLevel);
        // Shows the current rank and how far the score is above that rank's minimum.
        textView.setText(data.notes == 0 ? "-" :
                String.format("%3s", LaneData.RANK_NAMES[data.getDisplayRank()]) + "+" +
                        String.format("%-3s",data.exScore - data.getScoreForGrade(data.getDisplayRank())) );

        textView = convertView.findViewById(R.id.lvTvScoreRate);
        textView.setText(data.getScoreRateText());

        String missString = "BP:" + data.getMissCountText();
        textView = convertView.findViewById(R.id.lvTvMissCount);
        // The text is right-aligned to six characters.
        textView.setText(String.format("%6s", missString));

        // Update
        if(mode.equals("update") || mode.equals("history")) {
            // Only a gain is shown, with a "+". Otherwise the text is cleared so that a reused row
            // does not keep an old value.
            if (data.getScoreDiff(showBest) > 0) {
                String scoreDiffText = String.format("+%d", data.getScoreDiff(showBest));
                ((TextView) convertView.findViewById(R.id.lvTvExScoreDif)).setText(scoreDiffText);
            } else {
                ((TextView) convertView.findViewById(R.id.lvTvExScoreDif)).setText("");
            }
            // Only a drop in misses is shown; %d adds the minus sign. Otherwise the text is
            // cleared.
            if (data.getMissDiff(showBest) < 0) {
                String missDiffText = String.format("%d", data.getMissDiff(showBest));
                ((TextView) convertView.findViewById(R.id.lvTvMissCountDif)).setText(missDiffText);
            } else {
                ((TextView) convertView.findViewById(R.id.lvTvMissCountDif)).setText("");
            }
        }
        return convertView;
    }
}
