package app.ui;

import android.view.View;

import com.dratavik.iidxviewer.QuickSearchActivity;

public final class QuickSearchGenreInitialClickListener implements View.OnClickListener {
    public final QuickSearchActivity activity;
    public final int index;

    public QuickSearchGenreInitialClickListener(QuickSearchActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        activity.vibrateShort();
        // This sets the genre filter from initialGlobPatterns. The stage advances only when the
        // search finds rows.
        activity.genreInitialGlob = activity.initialGlobPatterns[index];
        if (activity.runSearch()) {
            activity.searchStage++;
            activity.refreshSearchPanel();
        }
    }
}
