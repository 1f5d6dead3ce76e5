package app.ui;

import android.view.View;

import com.dratavik.iidxviewer.QuickSearchActivity;

public final class QuickSearchDpDifficultyClickListener implements View.OnClickListener {
    public final QuickSearchActivity activity;
    public final int index;

    public QuickSearchDpDifficultyClickListener(QuickSearchActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        // The value comes from the second row of dpDifficulties. The panel moves on only when
        // runSearch finds rows.
        activity.difficultyFilter = "difficulty = " + activity.dpDifficulties[1][index];
        if (activity.runSearch()) {
            ++activity.searchStage;
            activity.refreshSearchPanel();
        }
    }
}
