package app.ui;

import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import androidx.preference.EditTextPreference;

public final class TwoDigitInputFilter implements EditTextPreference.OnBindEditTextListener {
	public static final TwoDigitInputFilter INSTANCE = new TwoDigitInputFilter();

	/**
	 * Limits the preference editor to numeric input of at most two characters.
	 */
	@Override
	public final void onBindEditText(EditText editText) {
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
	}
}
