package app.ui;

import android.view.View;

import com.dratavik.iidxviewer.QuickSearchActivity;

public final class QuickSearchTitleInitialClickListener implements View.OnClickListener {
    public final QuickSearchActivity activity;
    public final int index;

    public QuickSearchTitleInitialClickListener(QuickSearchActivity quickSearchActivity, int i) {
        this.activity = quickSearchActivity;
        this.index = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        QuickSearchActivity quickSearchActivity = this.activity;
        int i = this.index;
        quickSearchActivity.vibrateShort();
        // The title filter comes from initialGlobPatterns at this button's index. The stage
        // advances only when the search finds rows.
        quickSearchActivity.titleInitialGlob = quickSearchActivity.initialGlobPatterns[i];
        if (quickSearchActivity.runSearch()) {
            quickSearchActivity.searchStage++;
            quickSearchActivity.refreshSearchPanel();
        }
    }
}
