package app.ui;

import android.view.View;

import com.dratavik.iidxviewer.QuickSearchActivity;

public final class QuickSearchFilterClickListener2 implements View.OnClickListener {
    public final QuickSearchActivity activity;
    public final int index;

    public QuickSearchFilterClickListener2(QuickSearchActivity quickSearchActivity, int i) {
        this.activity = quickSearchActivity;
        this.index = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        QuickSearchActivity quickSearchActivity = this.activity;
        int i = this.index;
        quickSearchActivity.prepareSelection();
        // The first condition comes from filterValues at this button's index. The step advances
        // only when another one exists.
        quickSearchActivity.firstCondition = quickSearchActivity.filterValues[i];
        if (quickSearchActivity.hasNextStep()) {
            quickSearchActivity.step++;
            quickSearchActivity.showStep();
        }
    }
}
