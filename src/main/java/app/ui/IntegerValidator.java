/*
 * Preference validator shared through one static instance. It accepts a new value only if its
 * string form parses as an int greater than 0. Otherwise it shows a toast on
 * SettingsActivity.activity and returns false, so the preference keeps its old value.
 */
package app.ui;

import android.widget.Toast;

import androidx.preference.Preference;

import com.dratavik.iidxviewer.SettingsActivity;

public final class IntegerValidator implements Preference.OnPreferenceChangeListener {
    public static final IntegerValidator instance = new IntegerValidator();

    @Override
    public final boolean onPreferenceChange(Preference preference, Object value) {
        boolean isUnsignedInt = false;
        try {
            // "12" passes. "0", "-3", "abc" and numbers beyond the int range fail, because the
            // parse throws or the value is not positive.
            int number = Integer.parseInt(value.toString());
            isUnsignedInt = (number > 0);
        }
        catch (NumberFormatException e) {
        }

        if (!isUnsignedInt) {
            Toast.makeText(SettingsActivity.activity, "無効な数値です", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
}
