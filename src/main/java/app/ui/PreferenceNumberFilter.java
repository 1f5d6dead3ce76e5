package app.ui;

import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import androidx.preference.EditTextPreference;

public final class PreferenceNumberFilter implements EditTextPreference.OnBindEditTextListener {
    public static final PreferenceNumberFilter INSTANCE = new PreferenceNumberFilter();

    @Override
    public final void onBindEditText(EditText editText) {
        // The input type is the numeric class, and the length filter caps entry at two digits, so 0
        // to 99.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(2)});
    }
}
