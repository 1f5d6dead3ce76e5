package app.ui;

import android.view.View;

import com.dratavik.iidxviewer.QuickSearchActivity;

public final class QuickSearchGenreLowerClickListener implements View.OnClickListener {

	public final QuickSearchActivity activity;
	public final int position;

	public QuickSearchGenreLowerClickListener(QuickSearchActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public final void onClick(View view) {
		// A short vibration acknowledges the tap.
		activity.vibrateShort();
		// For example, an entry of abcd gives GLOB '[abcd]*', which matches values starting with
		// a, b, c or d.
		activity.genreInitialGlob = "GLOB '[" + activity.lowerLetterGroups[position] + "]*'";
		if (activity.runSearch()) {
			++activity.searchStage;
			activity.refreshSearchPanel();
		}
	}

}
