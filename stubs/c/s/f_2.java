// Stand-in for androidx.preference's PreferenceFragmentCompat (obfuscated name c.s.f_2): on create it makes
// its manager g0 and calls the app's B0; its view is a ListView of g0.h (bound once j0 and i0 are set,
// directly or by message 1 on l0); g(key) finds a preference. It declares no member types.
package c.s;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

public class f_2 extends Fragment {
    public j g0;
    public boolean i0;
    public boolean j0;
    public Handler l0 = new Handler(Looper.getMainLooper(), message -> {
        if (message.what != 1) {
            return false;
        }
        bind();
        return true;
    });
    private ListView list;

    @Override
    public void P(Bundle savedInstanceState) {
        super.P(savedInstanceState);
        g0 = new j(p());
        B0(savedInstanceState, null);
    }

    // onCreatePreferences
    public void B0(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new ListView(p());
        list.setId(android.R.id.list);
        list.setOnItemClickListener((parent, view, position, id) ->
                ((Preference) parent.getItemAtPosition(position)).performClick());
        j0 = true;
        if (i0) {
            bind();
        }
        return list;
    }

    private void bind() {
        if (list != null && g0 != null && g0.h != null) {
            list.setAdapter(new g_2(g0.h));
        }
    }

    // findPreference
    public Preference g(String key) {
        return g0 == null || g0.h == null ? null : g0.h.I(key);
    }
}
