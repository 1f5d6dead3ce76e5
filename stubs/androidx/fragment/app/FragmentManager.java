// Stand-in for androidx.fragment's FragmentManager: wraps the activity's framework FragmentManager.
package androidx.fragment.app;

public class FragmentManager {
    public final android.app.FragmentManager base;

    public FragmentManager(android.app.FragmentManager base) {
        this.base = base;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(base.beginTransaction());
    }
}
