/*
 * Saves the three sort column and direction choices from six spinners into SharedPreferences when
 * a dialog button is clicked. Each selected position is stored as a decimal string under keys
 * sort1st_column through sort3rd_direction, so position 2 becomes "2".
 */
package app.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Spinner;

public final class SortPreferenceSaveListener implements DialogInterface.OnClickListener {
    public final SharedPreferences prefs;
    public final Spinner sort1stColumn;
    public final Spinner sort1stDirection;
    public final Spinner sort2ndColumn;
    public final Spinner sort2ndDirection;
    public final Spinner sort3rdColumn;
    public final Spinner sort3rdDirection;

    public SortPreferenceSaveListener(SharedPreferences sharedPreferences, Spinner spinner, Spinner spinner2, Spinner spinner3, Spinner spinner4, Spinner spinner5, Spinner spinner6) {
        this.prefs = sharedPreferences;
        this.sort1stColumn = spinner;
        this.sort1stDirection = spinner2;
        this.sort2ndColumn = spinner3;
        this.sort2ndDirection = spinner4;
        this.sort3rdColumn = spinner5;
        this.sort3rdDirection = spinner6;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        SharedPreferences sharedPreferences = this.prefs;
        Spinner spinner = this.sort1stColumn;
        Spinner spinner2 = this.sort1stDirection;
        Spinner spinner3 = this.sort2ndColumn;
        Spinner spinner4 = this.sort2ndDirection;
        Spinner spinner5 = this.sort3rdColumn;
        Spinner spinner6 = this.sort3rdDirection;
        // One editor carries all six puts, so apply stores them together. apply updates the
        // in-memory values at once and writes to disk in the background. A spinner with nothing
        // selected reports -1, which is saved as "-1".
        sharedPreferences.edit().putString("sort1st_column", String.valueOf(spinner.getSelectedItemPosition())).putString("sort1st_direction", String.valueOf(spinner2.getSelectedItemPosition())).putString("sort2nd_column", String.valueOf(spinner3.getSelectedItemPosition())).putString("sort2nd_direction", String.valueOf(spinner4.getSelectedItemPosition())).putString("sort3rd_column", String.valueOf(spinner5.getSelectedItemPosition())).putString("sort3rd_direction", String.valueOf(spinner6.getSelectedItemPosition())).apply();
    }
}
