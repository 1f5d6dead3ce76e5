package app.ui;

import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import androidx.preference.EditTextPreference;

public final class ThreeDigitInputFilter implements EditTextPreference.OnBindEditTextListener {
	public static final ThreeDigitInputFilter INSTANCE = new ThreeDigitInputFilter();

	@Override
	public final void onBindEditText(EditText editText) {
		// Limits the preference editor to numeric input of at most three
		// characters.
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
	}
}
