// Stand-in for androidx.fragment's FragmentTransaction under its obfuscated name c.l.b.z.
package c.l.b;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public class z extends FragmentTransaction {

    public z(android.app.FragmentTransaction base) {
        super(base);
    }

    // replace
    public z f(int containerViewId, Fragment fragment) {
        replace(containerViewId, fragment);
        return this;
    }

    // commit
    public int d() {
        return commit();
    }
}
