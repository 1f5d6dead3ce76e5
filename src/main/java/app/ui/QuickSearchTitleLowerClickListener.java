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
        // With an entry "AB" the condition reads GLOB '[AB]*', which matches text whose first
        // character is A or B.
        activity.titleInitialGlob = "GLOB '[" + activity.lowerLetterGroups[index] + "]*'";
        // The stage only advances and redraws when the search reports success.
        if(activity.runSearch()) {
            activity.searchStage++;
            activity.refreshSearchPanel();
        }
    }

    public QuickSearchTitleLowerClickListener(QuickSearchActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }
}
