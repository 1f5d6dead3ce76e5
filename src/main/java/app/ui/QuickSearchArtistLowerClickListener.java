package app.ui;

import android.view.View;

import com.dratavik.iidxviewer.QuickSearchActivity;

public final class QuickSearchArtistLowerClickListener implements View.OnClickListener {
    public final QuickSearchActivity activity;
    public final int index;

    public QuickSearchArtistLowerClickListener(QuickSearchActivity activity, final int index) {
        this.activity = activity;
        this.index = index;
    }


    @Override
    public final void onClick(View v) {
        // 検索
        // A GLOB character class matches values that start with any character in
        // lowerLetterGroups[index].
        activity.artistInitialGlob = "GLOB '[" + activity.lowerLetterGroups[index] + "]*'";

        if (activity.runSearch()) {
            // Advanced only when the search finds rows.
            activity.searchStage++;
            activity.refreshSearchPanel();
        }
    }
}
