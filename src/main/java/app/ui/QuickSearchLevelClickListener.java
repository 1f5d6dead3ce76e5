/*
 * Click handler for one level button in quick search, built with that button's level index. It
 * vibrates, sets the level filter, and advances the search stage only when the search succeeds.
 */
package app.ui;

import android.view.View;

import com.dratavik.iidxviewer.QuickSearchActivity;

public final class QuickSearchLevelClickListener implements View.OnClickListener {
    public final QuickSearchActivity activity;
    public final int index;

    public QuickSearchLevelClickListener(QuickSearchActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        // A short vibration acknowledges the tap; index 12 gives exactly "level = 12".
        activity.vibrateShort();
        activity.levelFilter = "level = " + index;
        // When runSearch returns false, the filter stays set but the stage and the panel are left
        // unchanged.
        if (activity.runSearch()) {
            activity.searchStage++;
            activity.refreshSearchPanel();
        }
    }
}
