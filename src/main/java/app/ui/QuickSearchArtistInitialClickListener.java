package app.ui;

import android.view.View;

import com.dratavik.iidxviewer.QuickSearchActivity;

public final class QuickSearchArtistInitialClickListener implements View.OnClickListener {

	public final QuickSearchActivity activity;
	public final int position;

	public QuickSearchArtistInitialClickListener(QuickSearchActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public final void onClick(View view) {
		// A short vibration acknowledges the tap.
		activity.vibrateShort();
		activity.artistInitialGlob = activity.initialGlobPatterns[position];
		// The stage advances only when the search finds rows.
		if (activity.runSearch()) {
			++activity.searchStage;
			activity.refreshSearchPanel();
		}
	}

}
