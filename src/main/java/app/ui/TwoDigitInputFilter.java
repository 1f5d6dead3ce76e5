package app.ui;

import android.text.InputFilter;
import android.widget.EditText;

import androidx.preference.EditTextPreference;

import com.dratavik.iidxviewer.SettingsActivity;

public final class TwoDigitInputFilter implements EditTextPreference.OnBindEditTextListener {
	public static final TwoDigitInputFilter INSTANCE = new TwoDigitInputFilter();

	/**
	 * Limits the preference editor to numeric input (input type 2) of at most two characters.
	 */
	@Override
	public final void onBindEditText(EditText editText) {
		int defaultIndex = SettingsActivity.PreferencesFragment.defaultIndex;
		editText.setInputType(2);
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
	}
}
