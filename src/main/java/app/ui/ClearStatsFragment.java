/*
 * Counts records by clear type and gives StatsFragment three lists, counts, labels and colors,
 * that share one index per clear type for its pie chart and legend. All three lists are reversed
 * together at the end, so they stay aligned.
 */
package app.ui;

import android.content.res.Resources;

import com.dratavik.iidxviewer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

public class ClearStatsFragment
extends StatsFragment {
    @Override
    public void computeCounts() {
        // Holds one counter per clear type name. Each record's clearType is used directly as the
        // index, so it must be between 0 and the name count minus one.
        Integer[] values = new Integer[LaneData.CLEAR_TYPE_NAMES.length];
        Arrays.fill(values, 0);

        LaneData record;
        Iterator iterator = this.records.iterator();

        while (iterator.hasNext()) {
            record = (LaneData) iterator.next();

            int index = record.clearType;
            values[index] = values[index] + 1;
        }

        this.counts = new ArrayList<Integer>(Arrays.asList(values));
        this.labels = new ArrayList<String>(Arrays.asList(LaneData.CLEAR_TYPE_NAMES));

        Resources resources = this.getResources();
        Resources.Theme theme = this.activity.getTheme();

        // Colors are in the same order as CLEAR_TYPE_NAMES, one per type, because the chart and
        // the legend match colors to counts by position.
        Integer[] colors = {
            resources.getColor(R.color.no_play, theme),
            resources.getColor(R.color.failed, theme),
            resources.getColor(R.color.assist_clear, theme),
            resources.getColor(R.color.easy_clear, theme),
            resources.getColor(R.color.clear, theme),
            resources.getColor(R.color.hard_clear, theme),
            resources.getColor(R.color.ex_hard_clear, theme),
            resources.getColor(R.color.full_combo, theme)
        };

        this.colors = new ArrayList<Integer>(Arrays.asList(colors));

        // The last clear type now comes first. Reversing only one of the lists would pair counts
        // with the wrong labels or colors.
        Collections.reverse(this.counts);
        Collections.reverse(this.labels);
        Collections.reverse(this.colors);
    }

    {
        // Sets the static threshold that every StatsFragment shares, so it changes for all of
        // them. Slices under 4 percent are then shown without a label or value.
        percentThreshold = 4;
    }
}
