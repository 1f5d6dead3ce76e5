package app.ui;

import android.view.View;

import com.dratavik.iidxviewer.QuickSearchActivity;

public final class QuickSearchSpDifficultyClickListener implements View.OnClickListener {
    public final QuickSearchActivity activity;
    public final int index;

    public QuickSearchSpDifficultyClickListener(QuickSearchActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        // The value comes from the second row of spDifficulties. The stage advances only when
        // runSearch finds rows, as for DP.
        activity.difficultyFilter = "difficulty = " + activity.spDifficulties[1][index];
        if (activity.runSearch()) {
            ++activity.searchStage;
            activity.refreshSearchPanel();
        }
    }
}
