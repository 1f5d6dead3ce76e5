// Stand-in for androidx.preference's PreferenceManager (obfuscated name c.s.j): f/g name and mode of its
// SharedPreferences (c caches them), h the shown PreferenceScreen, a(Context) the default preferences name,
// and d(...) which inflates a preference XML and writes every android:defaultValue not yet stored.
package c.s;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Xml;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayDeque;

/**
 * Only six preference tags and an intent child carrying action and data are understood here,
 * whereas the library's inflater builds any Preference class by reflection and its intent parsing
 * also reads categories, extras, MIME type and target class.
 */
public class j {
    public String f;
    public SharedPreferences c;
    public int g;
    public PreferenceScreen h;
    private final Context context;

    public j(Context context) {
        this.context = context;
        f = a(context);
        g = Context.MODE_PRIVATE;
    }

    // The same file as android.preference.PreferenceManager.getDefaultSharedPreferences.
    public static String a(Context context) {
        return context.getPackageName() + "_preferences";
    }

    public SharedPreferences getSharedPreferences() {
        if (c == null) {
            c = context.getSharedPreferences(f, g);
        }
        return c;
    }

    // inflateFromResource: the XML's preferences (under root when given), their defaults applied.
    public PreferenceScreen d(Context context, int xmlResId, PreferenceScreen root) {
        PreferenceScreen screen = root;
        ArrayDeque<Preference> open = new ArrayDeque<>();
        try (XmlResourceParser parser = context.getResources().getXml(xmlResId)) {
            AttributeSet attrs = Xml.asAttributeSet(parser);
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                String tag = parser.getName();
                if (event == XmlPullParser.END_TAG && !"intent".equals(tag)) {
                    open.pop();
                } else if (event == XmlPullParser.START_TAG && "intent".equals(tag)) {
                    Intent intent = new Intent(value(attrs, "action"));
                    String data = value(attrs, "data");
                    if (data != null) {
                        intent.setData(Uri.parse(data));
                    }
                    open.peek().setIntent(intent);
                } else if (event == XmlPullParser.START_TAG) {
                    Preference preference;
                    if (open.isEmpty() && root != null) {
                        preference = root;
                    } else {
                        // Any package prefix is stripped, so only the simple names listed in
                        // create are recognised, and a custom preference class throws.
                        preference = create(tag.substring(tag.lastIndexOf('.') + 1), context, attrs);
                        if (open.isEmpty()) {
                            screen = (PreferenceScreen) preference;
                        } else {
                            ((PreferenceGroup) open.peek()).addPreference(preference);
                        }
                        preference.onAttachedToHierarchy(this);
                    }
                    open.push(preference);
                }
            }
        } catch (Exception e) {
            // The library reports inflation failures as InflateException, but here every failure,
            // an unknown tag included, becomes IllegalStateException.
            throw new IllegalStateException("Cannot inflate preference XML " + xmlResId, e);
        }
        return screen;
    }

    private static Preference create(String tag, Context context, AttributeSet attrs) {
        switch (tag) {
            case "PreferenceScreen":
                return new PreferenceScreen(context, attrs);
            case "PreferenceCategory":
                return new PreferenceCategory(context, attrs);
            case "ListPreference":
                return new ListPreference(context, attrs);
            case "EditTextPreference":
                return new EditTextPreference(context, attrs);
            case "SwitchPreferenceCompat":
                return new SwitchPreferenceCompat(context, attrs);
            case "Preference":
                return new Preference(context, attrs);
            default:
                throw new IllegalArgumentException("Unknown preference tag " + tag);
        }
    }

    private static String value(AttributeSet attrs, String name) {
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (name.equals(attrs.getAttributeName(i))) {
                return attrs.getAttributeValue(i);
            }
        }
        return null;
    }
}
