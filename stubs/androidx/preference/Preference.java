// Stand-in for androidx.preference's Preference: one settings row read from the preference XML, with the
// obfuscated members the app uses (y key, n_2 context, s click listener, r change listener, Y summary
// provider, C enabled, J visible, T list adapter, m() notifyChanged, n() notifyDependencyChange,
// G() shouldDisableDependents, F() setSummary). Values live in the manager's SharedPreferences.
package androidx.preference;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.TypedValue;

public class Preference {
    public Context n_2;
    public String y;
    public e_2 s;
    public OnPreferenceChangeListener r;
    public SummaryProvider Y;
    public boolean C = true;
    public boolean J = true;
    public c_2 T;

    CharSequence title;
    CharSequence summary;
    CharSequence dialogTitle;
    String defaultValue;
    Intent intent;
    c.s.j manager;

    // Click listener (OnPreferenceClickListener).
    public interface e_2 {
        boolean e(Preference preference);
    }

    // The list adapter showing this preference; a(p) refreshes p's row.
    public interface c_2 {
        void a(Preference preference);
    }

    public interface OnPreferenceChangeListener {
        boolean onPreferenceChange(Preference preference, Object newValue);
    }

    public interface SummaryProvider {
        CharSequence provideSummary(Preference preference);
    }

    public Preference(Context context, AttributeSet attrs) {
        n_2 = context;
        if (attrs == null) {
            return;
        }
        CharSequence key = text(context, attrs, "key");
        y = key == null ? null : key.toString();
        title = text(context, attrs, "title");
        summary = text(context, attrs, "summary");
        dialogTitle = text(context, attrs, "dialogTitle");
        CharSequence def = text(context, attrs, "defaultValue");
        defaultValue = def == null ? null : def.toString();
        // app:isPreferenceVisible, found by name whatever namespace the compiled XML gives it.
        int visible = index(attrs, "isPreferenceVisible");
        J = visible < 0 || !"false".equals(attrs.getAttributeValue(visible));
    }

    static int index(AttributeSet attrs, String name) {
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (name.equals(attrs.getAttributeName(i))) {
                return i;
            }
        }
        return -1;
    }

    // An attribute's value as text, with a resource reference resolved.
    static CharSequence text(Context context, AttributeSet attrs, String name) {
        int i = index(attrs, name);
        if (i < 0) {
            return null;
        }
        int res = attrs.getAttributeResourceValue(i, 0);
        if (res == 0) {
            return attrs.getAttributeValue(i);
        }
        TypedValue value = new TypedValue();
        context.getResources().getValue(res, value, true);
        return value.type == TypedValue.TYPE_STRING ? value.string : value.coerceToString();
    }

    static CharSequence[] array(Context context, AttributeSet attrs, String name) {
        int i = index(attrs, name);
        int res = i < 0 ? 0 : attrs.getAttributeResourceValue(i, 0);
        return res == 0 ? null : context.getResources().getTextArray(res);
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getSummary() {
        return Y != null ? Y.provideSummary(this) : summary;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    // Called by the manager after inflation; persistent kinds apply their XML default and load their value.
    public void onAttachedToHierarchy(c.s.j manager) {
        this.manager = manager;
    }

    // The stored value, after writing the default when the key is not stored yet.
    Object initialValue(Object def) {
        if (y == null) {
            return def;
        }
        if (!manager.getSharedPreferences().contains(y) && def != null) {
            persist(def);
        }
        return manager.getSharedPreferences().getAll().get(y);
    }

    void persist(Object value) {
        if (y == null || manager == null) {
            return;
        }
        SharedPreferences.Editor editor = manager.getSharedPreferences().edit();
        if (value == null) {
            editor.remove(y);
        } else if (value instanceof Boolean) {
            editor.putBoolean(y, (Boolean) value);
        } else {
            editor.putString(y, value.toString());
        }
        editor.apply();
    }

    public boolean callChangeListener(Object newValue) {
        return r == null || r.onPreferenceChange(this, newValue);
    }

    // A row click: the kind's own action, then the click listener, then the XML <intent> if not handled.
    public void performClick() {
        if (!C) {
            return;
        }
        onClick();
        if (s != null && s.e(this)) {
            return;
        }
        if (intent != null) {
            n_2.startActivity(intent);
        }
    }

    protected void onClick() {
    }

    // notifyChanged: the row is redrawn (summary included) on the list's next layout.
    public void m() {
        if (T != null) {
            T.a(this);
        }
    }

    // notifyDependencyChange: the XML declares no dependencies, so there is nothing to update.
    public void n(boolean disableDependents) {
    }

    public boolean G() {
        return !C;
    }

    public void F(CharSequence text) {
        summary = text;
        m();
    }
}
