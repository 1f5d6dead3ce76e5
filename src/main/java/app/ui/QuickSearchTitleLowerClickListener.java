package app.ui;

import android.view.View;

import com.dratavik.iidxviewer.QuickSearchActivity;

public final class QuickSearchTitleLowerClickListener implements View.OnClickListener {
    public final QuickSearchActivity activity;
    public final int index;

    /**
     * Sets the activity's title filter to a GLOB character class built from the chosen
     * lowerLetterGroups entry.
     */
    @Override
    public final void onClick(View view) {
        QuickSearchActivity quickSearchActivity = activity;
        int queryIndex = index;
        // With an entry "AB" the condition reads GLOB '[AB]*', which matches text whose first
        // character is A or B.
        quickSearchActivity.titleInitialGlob = "GLOB '[" + quickSearchActivity.lowerLetterGroups[queryIndex] + "]*'";
        // The stage only advances and redraws when the search reports success.
        if(quickSearchActivity.runSearch()) {
            quickSearchActivity.searchStage++;
            quickSearchActivity.refreshSearchPanel();
        }
    }

    public QuickSearchTitleLowerClickListener(QuickSearchActivity quickSearchActivity, int queryIndex) {
        activity = quickSearchActivity;
        index = queryIndex;
    }
}
