/*
 * Sets the artist-initial filter on QuickSearchActivity to a GLOB character class built from this
 * button's upperLetterGroups entry, then runs the search through runSearch.
 */
package app.ui;

import android.view.View;

import com.dratavik.iidxviewer.QuickSearchActivity;

public final class QuickSearchArtistUpperClickListener implements View.OnClickListener {
    public final QuickSearchActivity activity;
    public final int index;

    public QuickSearchArtistUpperClickListener(QuickSearchActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        QuickSearchActivity activity = this.activity;
        int index = this.index;

        // For an entry "ABC" the builder yields GLOB '[ABC]*', which matches values starting with
        // A, B or C. The index must lie within upperLetterGroups.
        StringBuilder sb = new StringBuilder();
        sb.append("GLOB '[");
        sb.append(activity.upperLetterGroups[index]);
        sb.append("]*'");
        activity.artistInitialGlob = sb.toString();

        // The filter is stored either way, but the stage advances only when the search finds
        // rows.
        if (activity.runSearch()) {
            activity.searchStage++;
            activity.refreshSearchPanel();
        }
    }
}
