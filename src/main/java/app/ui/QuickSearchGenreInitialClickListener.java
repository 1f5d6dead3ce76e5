package app.ui;

import android.view.View;

import com.dratavik.iidxviewer.QuickSearchActivity;

public final class QuickSearchGenreInitialClickListener implements View.OnClickListener {
    public final QuickSearchActivity activity;
    public final int index;

    public QuickSearchGenreInitialClickListener(QuickSearchActivity quickSearchActivity, int i) {
        this.activity = quickSearchActivity;
        this.index = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        QuickSearchActivity quickSearchActivity = this.activity;
        int i = this.index;
        quickSearchActivity.vibrateShort();
        // This sets the genre filter from initialGlobPatterns. The stage advances only when the
        // search finds rows.
        quickSearchActivity.genreInitialGlob = quickSearchActivity.initialGlobPatterns[i];
        if (quickSearchActivity.runSearch()) {
            quickSearchActivity.searchStage++;
            quickSearchActivity.refreshSearchPanel();
        }
    }
}
