/*
 * Builds the summary for a ListPreference. It finds the position of i0 within h0 and shows the g0
 * entry at that position. When that position is 2, it appends a space and the line_per_page_input
 * preference, which defaults to 20.
 */
package app.ui;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.dratavik.iidxviewer.MyApp;

import java.util.Arrays;

public final class LinePerPageSummaryProvider implements Preference.SummaryProvider {
    public static final LinePerPageSummaryProvider INSTANCE = new LinePerPageSummaryProvider();

    @Override // androidx.preference.Preference.SummaryProvider
    public final CharSequence provideSummary(Preference preference) {
        ListPreference listPreference = (ListPreference) preference;
        int indexOf = Arrays.asList(listPreference.h0).indexOf(listPreference.i0);
        String summary = listPreference.g0[indexOf].toString();
        if (indexOf == 2) {
            summary = summary + " " + MyApp.getPreferences().getString("line_per_page_input", "20");
        }
        return summary;
    }
}
