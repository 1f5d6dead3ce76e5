package app.ui;

import android.view.View;

import com.dratavik.iidxviewer.QuickSearchActivity;

public final class QuickSearchDifficultyClickListener2 implements View.OnClickListener {
    public final QuickSearchActivity activity;
    public final int index;

    public QuickSearchDifficultyClickListener2(QuickSearchActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        // The value comes from the second row of difficultyLabels. The search reloads only when
        // hasChanged reports a change.
        activity.difficultyFilter = "difficulty = " + activity.difficultyLabels[1][index];
        if (activity.hasChanged()) {
            ++activity.searchId;
            activity.reloadSearch();
        }
    }
}
