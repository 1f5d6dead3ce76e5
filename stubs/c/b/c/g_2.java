// Stand-in for appcompat's AppCompatActivity (obfuscated name c.b.c.g_2): a plain android.app.Activity
// with the fragment manager (q(), getSupportFragmentManager()), the action bar (v()) and the Up item
// calling onNavigateBack(). It declares no fields or member types, so no app name gets shadowed.
package c.b.c;

import android.app.Activity;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import c.l.b.r;

public class g_2 extends Activity {

    public r q() {
        return new r(getFragmentManager());
    }

    public FragmentManager getSupportFragmentManager() {
        return q();
    }

    public s v() {
        return new s(getActionBar());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            return onNavigateBack();
        }
        return super.onOptionsItemSelected(item);
    }

    // onSupportNavigateUp, called for the action bar's Up item: goes up (finishes) only when the
    // manifest names a parent activity; otherwise returns false and leaves the screen to the override.
    public boolean onNavigateBack() {
        if (getParentActivityIntent() == null) {
            return false;
        }
        finish();
        return true;
    }
}
