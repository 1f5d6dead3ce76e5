// Stand-in for androidx.preference's SwitchPreferenceCompat: a boolean preference; a click toggles it.
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;

public class SwitchPreferenceCompat extends Preference {
    boolean checked;

    public SwitchPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onAttachedToHierarchy(c.s.j manager) {
        super.onAttachedToHierarchy(manager);
        Object value = initialValue(defaultValue == null ? null : Boolean.valueOf(defaultValue));
        checked = value != null && Boolean.parseBoolean(value.toString());
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onClick() {
        boolean value = !checked;
        if (callChangeListener(value)) {
            checked = value;
            // Unlike androidx's setChecked, no notifyDependencyChange call is made here.
            persist(value);
            m();
        }
    }
}
