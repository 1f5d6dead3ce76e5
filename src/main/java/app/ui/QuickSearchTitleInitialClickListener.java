package app.ui;

import android.view.View;

import com.dratavik.iidxviewer.QuickSearchActivity;

public final class QuickSearchTitleInitialClickListener implements View.OnClickListener {
    public final QuickSearchActivity activity;
    public final int index;

    public QuickSearchTitleInitialClickListener(QuickSearchActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        activity.vibrateShort();
        // The title filter comes from initialGlobPatterns at this button's index. The stage
        // advances only when the search finds rows.
        activity.titleInitialGlob = activity.initialGlobPatterns[index];
        if (activity.runSearch()) {
            activity.searchStage++;
            activity.refreshSearchPanel();
        }
    }
}
