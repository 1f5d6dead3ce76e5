// Stand-in for androidx.preference's ListPreference: g0 entries, h0 entry values (Strings), i0 the value,
// K(value) setValue. A click shows a single-choice dialog; the choice goes through the change listener.
package androidx.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;

import java.util.Arrays;

public class ListPreference extends Preference {
    public CharSequence[] g0;
    public CharSequence[] h0;
    public String i0;

    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        g0 = array(context, attrs, "entries");
        h0 = array(context, attrs, "entryValues");
        if (h0 != null) {
            for (int i = 0; i < h0.length; i++) {
                h0[i] = h0[i].toString();
            }
        }
    }

    @Override
    public void onAttachedToHierarchy(c.s.j manager) {
        super.onAttachedToHierarchy(manager);
        Object value = initialValue(defaultValue);
        i0 = value == null ? null : value.toString();
    }

    // setValue: stores the value without asking the change listener.
    public void K(String value) {
        i0 = value;
        persist(value);
        m();
    }

    @Override
    protected void onClick() {
        int checked = h0 == null ? -1 : Arrays.asList(h0).indexOf(i0);
        new AlertDialog.Builder(n_2)
                .setTitle(dialogTitle != null ? dialogTitle : title)
                .setSingleChoiceItems(g0, checked, (dialog, which) -> {
                    dialog.dismiss();
                    String value = h0[which].toString();
                    if (callChangeListener(value)) {
                        K(value);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
