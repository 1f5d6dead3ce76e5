package app.ui;

import android.view.View;

import app.util.StringConcat;

import com.dratavik.iidxviewer.QuickSearchActivity;

public final class GlobClickListener implements View.OnClickListener {
    public final QuickSearchActivity activity;
    public final int index;

    /**
     * Sets the activity's search condition to a GLOB character class built from the chosen
     * bestPlayQueries entry.
     */
    @Override
    public final void onClick(View view) {
        QuickSearchActivity quickSearchActivity = activity;
        int queryIndex = index;
        // With an entry "AB" the condition reads GLOB '[AB]*', which matches text whose first
        // character is A or B.
        quickSearchActivity.searchCondition = StringConcat.finish(
                StringConcat.start(quickSearchActivity, "GLOB '["),
                quickSearchActivity.bestPlayQueries[queryIndex],
                "]*'"
        );
        // The page only advances and redraws when the search reports success.
        if(quickSearchActivity.executeSearch()) {
            quickSearchActivity.currentPage++;
            quickSearchActivity.showPage();
        }
    }

    public GlobClickListener(QuickSearchActivity quickSearchActivity, int queryIndex) {
        activity = quickSearchActivity;
        index = queryIndex;
    }
}
