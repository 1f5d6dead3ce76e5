package app.ui;

import android.view.View;

import com.dratavik.iidxviewer.QuickSearchActivity;

public final class QuickSearchSelectClickListener implements View.OnClickListener {

	public final QuickSearchActivity activity;
	public final int position;

	public QuickSearchSelectClickListener(QuickSearchActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public final void onClick(View view) {
		QuickSearchActivity activity = this.activity;
		int position = this.position;
		// Earlier conditions are cleared so that only the chosen option applies.
		activity.clearConditions();
		activity.searchOption = activity.searchOptions[position];
		// The search runs only when isSearchable allows it, and each run increments searchCount.
		if (activity.isSearchable()) {
			++activity.searchCount;
			activity.search();
		}
	}

}
