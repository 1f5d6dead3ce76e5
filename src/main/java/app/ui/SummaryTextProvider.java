/*
 * Gives an edit-text preference a summary showing its current text, or "Not set" while the text is
 * null or empty.
 */
package app.ui;

import android.text.TextUtils;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

public final class SummaryTextProvider implements Preference.SummaryProvider {

	public static final SummaryTextProvider INSTANCE = new SummaryTextProvider();

	@Override
	public final CharSequence provideSummary(Preference preference) {
		// The cast fails with ClassCastException unless the preference is an EditTextPreference.
		EditTextPreference editTextPreference = (EditTextPreference) preference;
		String text = editTextPreference.getText();

		return TextUtils.isEmpty(text) ? "Not set" : text;
	}

}
