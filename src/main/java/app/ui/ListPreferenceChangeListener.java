/*
 * Handles changes to a list preference. Any value except "input" is accepted as chosen. For
 * "input", the change is refused and a dialog opens with a numeric field that takes up to four
 * digits. Its OK handler gets the field and the preference.
 */
package app.ui;

import android.text.InputFilter;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.dratavik.iidxviewer.MyApp;
import com.dratavik.iidxviewer.R;
import com.dratavik.iidxviewer.SettingsActivity;

import java.util.Objects;

public final class ListPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.PreferencesFragment settingsFragment;
    public final ListPreference preference;

    public ListPreferenceChangeListener(SettingsActivity.PreferencesFragment settingsFragment, ListPreference preference) {
        this.settingsFragment = settingsFragment;
        this.preference = preference;
    }

    @Override
    public final boolean onPreferenceChange(Preference changedPreference, Object newValue) {
        Objects.requireNonNull(settingsFragment);
        newValue.toString();
        boolean result = !newValue.toString().equals("input");
        if (!result) {
            EditText view = new EditText(SettingsActivity.activity);
            view.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The number class without a signed flag takes no minus sign, and the length filter
            // allows four digits, so at most 9999.
            view.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            c.b.c.f_2.a builder = new c.b.c.f_2.a(SettingsActivity.activity);
            builder.e(R.string.enter_value);
            // The default_value string is formatted with "20" as its argument.
            String message = settingsFragment.y().getString(R.string.default_value, new Object[]{"20"});
            builder.a.f = message;
            builder.a.s = view;
            LinePerPageDialogListener handler = new LinePerPageDialogListener(view, preference);
            builder.a.g = "OK";
            builder.a.h = handler;
            builder.f();
            // The layout params are read after builder.f(). They must not be null by then, or
            // setMargins throws. Only the left and right margins change, to 8 dp; top and bottom
            // stay as they are.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(MyApp.dpToPx(8), params.topMargin, MyApp.dpToPx(8), params.bottomMargin);
            view.setLayoutParams(params);
        }

        return result;
    }
}
