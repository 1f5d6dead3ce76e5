package app.ui;

import android.view.View;

import com.dratavik.iidxviewer.QuickSearchActivity;

public final class QuickSearchGenreUpperClickListener implements View.OnClickListener {
    public final QuickSearchActivity activity;
    public final int index;

    public QuickSearchGenreUpperClickListener(QuickSearchActivity quickSearchActivity, int i) {
        this.activity = quickSearchActivity;
        this.index = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        QuickSearchActivity quickSearchActivity = this.activity;
        int i = this.index;
        quickSearchActivity.vibrateShort();
        // For upperLetterGroups[i] = "ABCD" this builds GLOB '[ABCD]*', which matches values
        // starting with any of those characters.
        StringBuilder globClause = new StringBuilder("GLOB '[");
        globClause.append(quickSearchActivity.upperLetterGroups[i]);
        globClause.append("]*'");
        quickSearchActivity.genreInitialGlob = globClause.toString();
        // Moves on only when the search finds rows; otherwise it stays on the current stage.
        if (quickSearchActivity.runSearch()) {
            quickSearchActivity.searchStage++;
            quickSearchActivity.refreshSearchPanel();
        }
    }
}
