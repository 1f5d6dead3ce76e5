package app.ui;

import android.view.View;

import com.dratavik.iidxviewer.QuickSearchActivity;

public final class GlobFilterClickListener implements View.OnClickListener {
    public final QuickSearchActivity activity;
    public final int index;

    public GlobFilterClickListener(QuickSearchActivity quickSearchActivity, int i) {
        this.activity = quickSearchActivity;
        this.index = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        QuickSearchActivity quickSearchActivity = this.activity;
        int i = this.index;
        quickSearchActivity.prepareSelection();
        // For initialChars[i] = "abc" this builds GLOB '[abc]*', which matches values starting
        // with any of those characters.
        StringBuilder globClause = new StringBuilder("GLOB '[");
        globClause.append(quickSearchActivity.initialChars[i]);
        globClause.append("]*'");
        quickSearchActivity.secondCondition = globClause.toString();
        // Moves on only when another step exists; otherwise it stays on the current step.
        if (quickSearchActivity.hasNextStep()) {
            quickSearchActivity.step++;
            quickSearchActivity.showStep();
        }
    }
}
