package app.ui;

import android.view.View;

import com.dratavik.iidxviewer.QuickSearchActivity;

public final class QuickSearchDifficultyClickListener implements View.OnClickListener {
    public final QuickSearchActivity activity;
    public final int index;

    public QuickSearchDifficultyClickListener(QuickSearchActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        // The value comes from the second row of difficultyNames. The reload runs on every tap;
        // the result of hasChanged is not checked.
        activity.difficultyFilter = "difficulty = " + activity.difficultyNames[1][index];
        activity.hasChanged();

        ++activity.searchId;
        activity.reloadSearch();
    }
}
