package app.ui;

import android.view.View;

import com.dratavik.iidxviewer.QuickSearchActivity;

public final class QuickSearchSortClickListener implements View.OnClickListener {
    public final QuickSearchActivity activity;
    public final int index;

    public QuickSearchSortClickListener(QuickSearchActivity quickSearchActivity, int i) {
        this.activity = quickSearchActivity;
        this.index = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        QuickSearchActivity quickSearchActivity = this.activity;
        int i = this.index;
        quickSearchActivity.prepareSelection();
        // Unlike the filter button, this sets the second condition from filterValues. The step
        // advances only when another one exists.
        quickSearchActivity.secondCondition = quickSearchActivity.filterValues[i];
        if (quickSearchActivity.hasNextStep()) {
            quickSearchActivity.step++;
            quickSearchActivity.showStep();
        }
    }
}
