/*
 * Sets the title-initial filter to a GLOB character class built from this button's
 * upperLetterGroups entry and runs the search.
 */
package app.ui;

import android.view.View;

import com.dratavik.iidxviewer.QuickSearchActivity;

public final class QuickSearchTitleUpperClickListener implements View.OnClickListener {
    public final QuickSearchActivity activity;
    public final int index;

    public QuickSearchTitleUpperClickListener(QuickSearchActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        // An entry "XYZ" gives GLOB '[XYZ]*', which matches values whose first character is X, Y
        // or Z.
        activity.titleInitialGlob = "GLOB '[" + activity.upperLetterGroups[index] + "]*'";
        // Moves to the next stage only when the search finds rows.
        if (activity.runSearch()) {
            activity.searchStage++;
            activity.refreshSearchPanel();
        }
    }
}
