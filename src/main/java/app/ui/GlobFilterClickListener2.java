package app.ui;

import android.view.View;

import com.dratavik.iidxviewer.QuickSearchActivity;

public final class GlobFilterClickListener2 implements View.OnClickListener {

	public final QuickSearchActivity activity;
	public final int position;

	public GlobFilterClickListener2(QuickSearchActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public final void onClick(View view) {
		QuickSearchActivity activity = this.activity;
		int position = this.position;
		// Earlier conditions are cleared so only this initial-character filter applies.
		activity.clearConditions();
		// For example, an entry of abc gives GLOB '[abc]*', which matches values starting with a,
		// b or c.
		activity.globCondition = "GLOB '[" + activity.initialChars[position] + "]*'";
		if (activity.isSearchable()) {
			++activity.searchCount;
			activity.search();
		}
	}

}
