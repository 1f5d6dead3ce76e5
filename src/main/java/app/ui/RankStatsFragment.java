/*
 * Tallies records by rank and fills the counts, labels and colors lists inherited from
 * StatsFragment, with one entry per RANK_NAMES index. The first label reads NO SCORE. All three
 * lists are built in the same rank order and then reversed together. Index i of each list
 * therefore still refers to the same rank, now running from the last RANK_NAMES entry down to the
 * first.
 */
package app.ui;

import com.dratavik.iidxviewer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class RankStatsFragment extends StatsFragment {
    public RankStatsFragment() {
        // percentThreshold is static, so constructing this fragment sets 2.0f for every
        // StatsFragment, not just this one.
        StatsFragment.percentThreshold = 2.0f;
    }

    @Override // app.ui.StatsFragment
    public void computeCounts() {
        // getRank must stay within RANK_NAMES, or the increment throws.
        Integer[] numArr = new Integer[LaneData.RANK_NAMES.length];
        // A new Integer[] starts filled with nulls, so without this fill the first unboxing in the
        // loop would throw NullPointerException.
        Arrays.fill(numArr, 0);
        for (LaneData laneData : this.records) {
            // Example: records with ranks 0, 3 and 3 leave 1 at index 0 and 2 at index 3.
            int k = laneData.getRank();
            numArr[k] = Integer.valueOf(numArr[k].intValue() + 1);
        }
        this.counts = new ArrayList<>(Arrays.asList(numArr));
        this.labels = new ArrayList<>(Arrays.asList(LaneData.RANK_NAMES));
        // This is set before the reversal below, so NO SCORE ends up as the last label.
        this.labels.set(0, "NO SCORE");
        // Each color keeps its RGB (& 0xFFFFFF) and gets alpha 0xA0 (| 0xA0000000), so 0xFF112233
        // becomes 0xA0112233. The order must line up with RANK_NAMES, index for index.
        ArrayList<Integer> arrayList = new ArrayList<>(Arrays.asList(Integer.valueOf(y().getColor(R.color.no_score, this.activity.getTheme()) & 16777215 | -1610612736), Integer.valueOf((y().getColor(R.color.f, this.activity.getTheme()) & 16777215) | -1610612736), Integer.valueOf((y().getColor(R.color.e, this.activity.getTheme()) & 16777215) | -1610612736), Integer.valueOf((y().getColor(R.color.d, this.activity.getTheme()) & 16777215) | -1610612736), Integer.valueOf((y().getColor(R.color.c, this.activity.getTheme()) & 16777215) | -1610612736), Integer.valueOf((y().getColor(R.color.b, this.activity.getTheme()) & 16777215) | -1610612736), Integer.valueOf((y().getColor(R.color.a, this.activity.getTheme()) & 16777215) | -1610612736), Integer.valueOf((y().getColor(R.color.aa, this.activity.getTheme()) & 16777215) | -1610612736), Integer.valueOf((y().getColor(R.color.aaa, this.activity.getTheme()) & 16777215) | -1610612736), Integer.valueOf((16777215 & y().getColor(R.color.max, this.activity.getTheme())) | -1610612736)));
        this.colors = arrayList;
        Collections.reverse(this.counts);
        Collections.reverse(this.labels);
        Collections.reverse(arrayList);
    }
}
