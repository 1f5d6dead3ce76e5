// Stand-in for androidx.fragment's Fragment: a framework android.app.Fragment with the obfuscated members
// the app uses (P = onCreate hook, r = arguments, u0 = setArguments, m/p = host context, y = resources,
// A0 = startActivity). It declares no member types and no fields but r, so app imports stay visible.
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

public class Fragment extends android.app.Fragment {
    // The arguments, kept equal to getArguments().
    public Bundle r;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        P(savedInstanceState);
    }

    // The obfuscated onCreate, run from onCreate.
    public void P(Bundle savedInstanceState) {
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        r = args;
    }

    public void u0(Bundle args) {
        setArguments(args);
    }

    // getContext(): the host activity, or null before attach.
    public Context m() {
        return getActivity();
    }

    // requireContext()
    public Context p() {
        Context context = getActivity();
        if (context == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return context;
    }

    public Resources y() {
        return p().getResources();
    }

    public void A0(Intent intent) {
        startActivity(intent);
    }
}
