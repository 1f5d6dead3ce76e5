/*
 * Handles a click on the lines-per-page dialog. A positive whole number typed into the EditText is
 * saved under "line_per_page_input" and the ListPreference is updated; any other input shows a
 * long error toast on the settings activity.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import androidx.preference.ListPreference;

import com.dratavik.iidxviewer.MyApp;
import com.dratavik.iidxviewer.SettingsActivity;

public final class LinePerPageDialogListener implements DialogInterface.OnClickListener {

    public final EditText editText;
    public final ListPreference preference;

    public LinePerPageDialogListener(EditText editText, ListPreference preference) {
        this.editText = editText;
        this.preference = preference;
    }

    @Override
    public final void onClick(DialogInterface dialog, int value) {
        String string = editText.getText().toString();
        boolean valid = false;
        if (string != null) {
            try {
                // Zero, negatives, blank text and non-numeric text all leave valid false.
                if (Integer.parseInt(string) > 0) {
                    valid = true;
                }
            } catch (NumberFormatException ignored) {
            }
        }
        if (valid) {
            // Parsing again normalises the text, so "+5" or "007" is stored as "5" or "7".
            String valueOf = String.valueOf(Integer.parseInt(string));
            MyApp.getPreferences().edit().putString("line_per_page_input", valueOf).apply();
            // Reset first so that setting "input" again is seen as a change
            preference.K("");
            preference.K("input");
            return;
        }
        Toast.makeText(SettingsActivity.activity, "無効な数値です", Toast.LENGTH_LONG).show();
    }
}
