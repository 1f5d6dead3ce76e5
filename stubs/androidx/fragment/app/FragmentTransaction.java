// Stand-in for androidx.fragment's FragmentTransaction: wraps a framework FragmentTransaction.
package androidx.fragment.app;

public class FragmentTransaction {
    private final android.app.FragmentTransaction base;

    public FragmentTransaction(android.app.FragmentTransaction base) {
        this.base = base;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        base.replace(containerViewId, fragment);
        return this;
    }

    public int commit() {
        return base.commit();
    }
}
