package app.ui;

import android.view.View;

import com.dratavik.iidxviewer.QuickSearchActivity;

public final class QuickSearchGenreUpperClickListener implements View.OnClickListener {
    public final QuickSearchActivity activity;
    public final int index;

    public QuickSearchGenreUpperClickListener(QuickSearchActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        activity.vibrateShort();
        // For upperLetterGroups[index] = "ABCD" this builds GLOB '[ABCD]*', which matches values
        // starting with any of those characters.
        StringBuilder globClause = new StringBuilder("GLOB '[");
        globClause.append(activity.upperLetterGroups[index]);
        globClause.append("]*'");
        activity.genreInitialGlob = globClause.toString();
        // Moves on only when the search finds rows; otherwise it stays on the current stage.
        if (activity.runSearch()) {
            activity.searchStage++;
            activity.refreshSearchPanel();
        }
    }
}
