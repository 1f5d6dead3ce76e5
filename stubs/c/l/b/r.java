// Stand-in for androidx.fragment's FragmentManager under its obfuscated name c.l.b.r (what q() returns).
package c.l.b;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class r extends FragmentManager {

    public r(android.app.FragmentManager base) {
        super(base);
    }

    // findFragmentById
    public Fragment G(int id) {
        android.app.Fragment fragment = base.findFragmentById(id);
        return fragment instanceof Fragment ? (Fragment) fragment : null;
    }
}
