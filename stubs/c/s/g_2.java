// Stand-in for androidx.preference's PreferenceGroupAdapter (obfuscated name c.s.g_2): the rows of a
// preference tree (visible ones only, categories as headers) for a ListView; posting h on g rebuilds them.
package c.s;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreferenceCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's adapter, a RecyclerView adapter that inflates each preference's own layout,
 * this one feeds a ListView rows built in code, and it lists a nested PreferenceScreen's children
 * inline, where the library shows a nested screen as a single row.
 */
public class g_2 extends BaseAdapter implements Preference.c_2 {
    public Handler g = new Handler(Looper.getMainLooper());
    public Runnable h = this::rebuild;
    private final PreferenceGroup root;
    private final List<Preference> rows = new ArrayList<>();

    public g_2(PreferenceGroup root) {
        this.root = root;
        rebuild();
    }

    private void rebuild() {
        rows.clear();
        root.T = this;
        collect(root, true);
        notifyDataSetChanged();
    }

    // Every preference gets this adapter as T, so making a hidden one visible can ask for a rebuild.
    private void collect(PreferenceGroup group, boolean shown) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            preference.T = this;
            boolean visible = shown && preference.J;
            if (visible) {
                rows.add(preference);
            }
            if (preference instanceof PreferenceGroup) {
                collect((PreferenceGroup) preference, visible);
            }
        }
    }

    @Override
    public void a(Preference preference) {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        Preference preference = rows.get(position);
        return preference.C && !(preference instanceof PreferenceGroup);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is built on every call and convertView is ignored, so any layout or widget
        // layout set on a preference is never used, unlike the library, which inflates them into
        // recycled view holders.
        Preference preference = rows.get(position);
        Context context = parent.getContext();
        int dp = Math.round(context.getResources().getDisplayMetrics().density);
        boolean header = preference instanceof PreferenceGroup;

        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(16 * dp, (header ? 16 : 12) * dp, 16 * dp, (header ? 4 : 12) * dp);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        TextView title = new TextView(context);
        title.setText(preference.getTitle());
        title.setTextSize(header ? 14 : 17);
        if (header) {
            title.setTypeface(Typeface.DEFAULT_BOLD);
        }
        texts.addView(title);
        CharSequence summary = preference.getSummary();
        if (!TextUtils.isEmpty(summary)) {
            TextView summaryView = new TextView(context);
            summaryView.setText(summary);
            texts.addView(summaryView);
        }
        if (preference instanceof SwitchPreferenceCompat) {
            Switch toggle = new Switch(context);
            toggle.setChecked(((SwitchPreferenceCompat) preference).isChecked());
            toggle.setClickable(false);
            toggle.setFocusable(false);
            row.addView(toggle);
        }
        row.setAlpha(preference.C ? 1f : 0.5f);
        return row;
    }
}
