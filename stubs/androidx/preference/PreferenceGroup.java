// Stand-in for androidx.preference's PreferenceGroup: a preference holding child preferences.
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class PreferenceGroup extends Preference {
    private final List<Preference> children = new ArrayList<>();

    public PreferenceGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addPreference(Preference preference) {
        children.add(preference);
    }

    public int getPreferenceCount() {
        return children.size();
    }

    public Preference getPreference(int index) {
        return children.get(index);
    }

    // findPreference, searching the whole subtree.
    public Preference I(String key) {
        // Unlike androidx, which first returns the group itself when its own key matches, this
        // stub searches only the children.
        for (Preference child : children) {
            if (key.equals(child.y)) {
                return child;
            }
            if (child instanceof PreferenceGroup) {
                Preference found = ((PreferenceGroup) child).I(key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // onDetached: the group and its children leave the list adapter.
    public void t() {
        T = null;
        for (Preference child : children) {
            if (child instanceof PreferenceGroup) {
                ((PreferenceGroup) child).t();
            } else {
                child.T = null;
            }
        }
    }
}
