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
        // Other filters are cleared first, so index 12 gives exactly "level = 12".
        activity.clearFilters();
        activity.levelFilter = "level = " + index;
        if (activity.hasChanged()) {
            activity.searchId++;
            activity.reloadSearch();
        }
    }
}
