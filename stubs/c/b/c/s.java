// Stand-in for appcompat's ActionBar (obfuscated name c.b.c.s): wraps the activity's framework action bar.
package c.b.c;

import android.app.ActionBar;

public class s {
    private final ActionBar actionBar;

    public s(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    // setDisplayOptions(options, mask); does nothing when the theme has no action bar.
    public void e(int options, int mask) {
        if (actionBar != null) {
            actionBar.setDisplayOptions(options, mask);
        }
    }
}
